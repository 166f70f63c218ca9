/*
 * Drives a map screen that draws vehicle and person markers in a web-based map, shows the selected
 * device's status, and offers capture, live video, preview, track, playback, detail, text and
 * push-to-talk actions. Once the map reports it has loaded, loadDeviceInMap adds markers for
 * devices with valid GPS, online ones first. A 10-second timer posts to the main-thread handler,
 * which calls requestDeviceStatus, and each response updates the app's stored statuses and redraws
 * the selected device. The shared state on these paths is mMapDevIndex, the selected position in
 * mVehicleList, and mMapDevLocations, the markers currently drawn, which is capped by the app's
 * map count and evicted oldest first. Service calls go through getNetBind, and a camera lock taken
 * before capture or live video is released in onTabActivityResult.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.api.NetStream;
import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.BitmapUtil;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.common.util.StringUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.DeviceStatusLite;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.map.GeoPoint;
import net.renvonia.gdispatch.map.MapWebView;
import net.renvonia.gdispatch.service.TtxDogService;
import net.renvonia.gdispatch.util.GpsUtil;
import net.renvonia.gdispatch.widget.AudioRecordButton;
import net.renvonia.gdispatch.widget.AudioRecordStrategy;
import net.renvonia.gdispatch.widget.WaitDialog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图
 * 
 */
public class MonitorActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger();
	private static String[] MONITOR_PERMISSIONS_STORAGE = { "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };

	/**
	 * Intent extra key carrying a vehicle IDNO; getDevIdnoIntent reads and removes it, and
	 * ButtonClickListener sets it on the intents it launches so each screen opens on exactly one
	 * vehicle.
	 */
	public static final String DEV_INDO = "devIdno";
	
	private GDispatchApp mDispatchApp;

	private boolean mIsUserType;// 1标识普通用户，0表示管理员
	private MessageReceiver mMessageReceiver;

	private List<VehicleInfo> mVehicleList;// 车辆信息
	private WebView mWebView;
	private MapWebView mMapView;

	/**
	 * Name of the vehicle whose terminal last started a talk, set by doPttTalk and shown in the
	 * talk and file-playback banner; while it is null the start broadcasts are ignored.
	 */
	private String mCurrentTalkId, mCurrentDevAddress;
	/**
	 * Map coordinates used to build a fallback address text when the vehicle has no address.
	 */
	private String mJingDu, mWeiDu;
	private TextView mCurrentDevName;
	private TextView mDevName, mDevOnline, mDevTime, mDevAddr, mDevNetWork;
	private LinearLayout mLayoutDevfunction, mLayoutDevPtt;
	private LinearLayout mLayoutDevPttStatus, mLayoutDevStatus1, mLayoutDevPosition;

	private Button mBtnCapture, mBtnLive, mBtnPlay, mBtnLocation;
	private Button mBtnPrevDevice, mBtnNextDevice, mBtnMemberInfo, mBtnTrack, mBtnPlayBack;
	private Button mMapDel, mBtnStatusTalkPlay, mBtnMemberTts, mBtnGroupTts;
	private AudioRecordButton mBtnPttSound;
	private View mViewRecordSound;
	private AudioRecordButton mBtnRecordAudioFile;

	/**
	 * Passed to the service through SetPicCaptureType after the photo returns in
	 * onTabActivityResult.
	 */
	private int mPicType;// 1标识抓拍，2标识人脸识别
	private AlertDialog mDlgCapture, mDlgText;

	private WaitDialog mWaitDialog;

	private PttAudioRecorder mPttRecordSound;
	private PttAudioRecorder mPttAudioFile;

	private Timer mTimer;
	/**
	 * Period and initial delay, in milliseconds, of the StatusTask timer.
	 */
	private int DELAY_TIMER_STATUS = 10000;
	private final static int MESSAGE_SHOW_TOAST = 1;
	private final static int MESSAGE_STATUS = 3;
	private final static int MESSAGE_STATUS_PEOPLE = 4;
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity,
	 * the main thread; timer tasks post here so that UI and network calls happen on that thread.
	 */
	private MyHandler mHandler = new MyHandler();

	/**
	 * Position in mVehicleList of the device whose details are shown; MAP_DEV_INDEX_NULL means
	 * none selected yet. Changed by inputDeviceInMap and loadDeviceInMap.
	 */
	private int mMapDevIndex = MAP_DEV_INDEX_NULL;// 默认没选中
	private final static int MAP_DEV_INDEX_NULL = -1;
	/**
	 * addDeviceOverlay stamps each GeoPoint's time on insertion and evicts the smallest times
	 * first once the app's getMapDevCount limit is reached.
	 */
	private Map<String, GeoPoint> mMapDevLocations = new HashMap<String, GeoPoint>();// 保存地图上加载的点，key为vehiIdno

	/**
	 * Set by loadDeviceInMap so that markers load only once per activity; MyHandler also skips
	 * periodic status requests until it is true.
	 */
	private Boolean mIsLoadDevInMap = false;// 设备是否加载到地图上
	/**
	 * True between onPause and onResume; showTipGpsUnvalid shows no toast while it is set.
	 */
	private Boolean mIsPause = false;
	private Timer mTimerPeople;
	/**
	 * Period and initial delay, in milliseconds, of the StatusTaskPeople timer that triggers
	 * requestDeviceStatus.
	 */
	private int DELAY_PEOPLE_TIMER_STATUS = 10000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDispatchApp = (GDispatchApp) getApplication();

		setContentView(R.layout.map);

		// The app's list is used directly, and a null list is replaced by an empty one so later
		// size checks and loops need no null test.
		mVehicleList = mDispatchApp.getVehiList();
		if (mVehicleList == null) {
			mVehicleList = new ArrayList<VehicleInfo>();
		}

		mBtnCapture = (Button) findViewById(R.id.map_btn_capture);
		mBtnLive = (Button) findViewById(R.id.map_btn_live);
		mBtnPlay = (Button) findViewById(R.id.map_btn_play_device);// 视频预览
		mBtnLocation = (Button) findViewById(R.id.map_btn_location);
		mBtnTrack = (Button) findViewById(R.id.map_btn_track_device);
		mBtnPlayBack = (Button) findViewById(R.id.map_btn_playback_device);
		mBtnMemberInfo = (Button) findViewById(R.id.map_btn_memberinfo_device);
		mBtnMemberTts = (Button) findViewById(R.id.map_btn_tts_device);
		mBtnGroupTts = (Button) findViewById(R.id.map_btn_group_tts);
		mBtnStatusTalkPlay = (Button) findViewById(R.id.map_status_talkplay);
		mCurrentDevName = (TextView) findViewById(R.id.map_textview_title11);
		mBtnPttSound = (AudioRecordButton) findViewById(R.id.map_btn_ptt);
		// Live mode: pressing the button requests a talk slot instead of recording a file, see
		// PttAudioRecorder.start.
		mPttRecordSound = new PttAudioRecorder(false);
		mBtnPttSound.setAudioRecord(mPttRecordSound);
		mBtnPttSound.setCancelTip(getString(R.string.Release_finger_cancel_speak),
				getString(R.string.Swipe_up_cancel_speak));

		mViewRecordSound = (View) findViewById(R.id.line_recordaudiofile);
		mBtnRecordAudioFile = (AudioRecordButton) findViewById(R.id.map_btn_audiofile);
		// File mode: the same widget type drives PttRecordAudio instead of a talk request.
		mPttAudioFile = new PttAudioRecorder(true);
		mBtnRecordAudioFile.setAudioRecord(mPttAudioFile);
		mBtnRecordAudioFile
				.setCancelTip(getString(R.string.Release_finger_cancel_soundrecord),
						getString(R.string.Swipe_up_cancel_soundrecord));

		ButtonClickListener clickListener = new ButtonClickListener();
		mBtnCapture.setOnClickListener(clickListener);
		mBtnLive.setOnClickListener(clickListener);
		mBtnPlay.setOnClickListener(clickListener);
		mBtnTrack.setOnClickListener(clickListener);
		mBtnPlayBack.setOnClickListener(clickListener);
		mBtnLocation.setOnClickListener(clickListener);
		mBtnGroupTts.setOnClickListener(clickListener);
		mBtnMemberInfo.setOnClickListener(clickListener);
		mBtnMemberTts.setOnClickListener(clickListener);

		mBtnPrevDevice = (Button) findViewById(R.id.map_btn_prev_device);
		mBtnNextDevice = (Button) findViewById(R.id.map_btn_next_device);
		mMapDel = (Button) findViewById(R.id.map_btn_del);
		mMapDel.setOnClickListener(clickListener);

		mLayoutDevfunction = (LinearLayout) findViewById(R.id.map_layout_dev_function);
		mLayoutDevPtt = (LinearLayout) findViewById(R.id.map_layout_dev_ptt);
		mDevName = (TextView) findViewById(R.id.map_textview_dev_name);
		mDevOnline = (TextView) findViewById(R.id.map_textview_dev_online);
		mDevTime = (TextView) findViewById(R.id.map_textview_dev_time_value);
		mDevAddr = (TextView) findViewById(R.id.map_textview_dev_addr_value);
		mDevNetWork = (TextView) findViewById(R.id.map_textview_dev_network_value);

		mLayoutDevPttStatus = (LinearLayout) findViewById(R.id.map_layout_ptt_status);

		mLayoutDevStatus1 = (LinearLayout) findViewById(R.id.map_layout_status1);
		mLayoutDevPosition = (LinearLayout) findViewById(R.id.map_layout_position_status);

		mIsUserType = mDispatchApp.getUserType();
		mIsUserType = false;
		mLayoutDevStatus1.setVisibility(View.GONE);

		mLayoutDevfunction.setVisibility(View.GONE);
		// Initial visibility depends on mIsUserType and client mode; selectDevice, the location
		// button and the prev/next listener hide the PTT layouts again when the device bar opens,
		// and the close button restores them.
		if (mIsUserType) {
			// 本地普通用户权限
			mLayoutDevPtt.setVisibility(View.VISIBLE);
			mLayoutDevPttStatus.setVisibility(View.VISIBLE);
		} else {
			if (!GDispatchApp.PREFERENCES_IS_CLIENT_MODE) {
				mBtnPrevDevice.setVisibility(View.GONE);
				mBtnNextDevice.setVisibility(View.GONE);
			}
			mLayoutDevPttStatus.setVisibility(View.GONE);
			mLayoutDevPosition.setVisibility(View.GONE);
		}

		// Prev/next buttons get listeners only in client mode.
		if (GDispatchApp.PREFERENCES_IS_CLIENT_MODE) {
			DeviceMoveClickListener listener = new DeviceMoveClickListener();
			mBtnPrevDevice.setOnClickListener(listener);
			mBtnNextDevice.setOnClickListener(listener);
		}

		// With the map disabled, mWebView and mMapView stay null and no status timer starts.
		if (!GDispatchApp.PREFERENCES_NO_BAIDU_MAP) {
			// Polling starts only when there is at least one vehicle; the first request fires
			// after DELAY_PEOPLE_TIMER_STATUS and does nothing until the map has loaded its
			// markers.
			if (mVehicleList != null && mVehicleList.size() > 0 && mDispatchApp.isHasVehicle()) {
				// 请求车辆位置
				runTimerPelopeStatus();
			}
	
			// 百度地图
			mWebView = (WebView) findViewById(R.id.webview);
			// MyMapViewListener.onLoadMapSuc calls loadDeviceInMap when the page has loaded, which
			// is what sets mIsLoadDevInMap.
			mMapView = new MapWebView(mWebView, this, new MyMapViewListener());
			mMapView.setupWebView();
		}

		if (mIsUserType) {
			// 注册本地车辆状态查询定时器
			runTimerStatus();
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		
		mDispatchApp.geoAllVehiAddress();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		logger.info("MonitorActivity onDestroy ");
		
		// 撤销系统消息监听器
		unregisterMessageReceiver();

		// 关闭定时器
		cancelTimerStatus();
		// Both timers are cancelled so that no task posts to mHandler after destruction; each
		// helper skips a null timer.
		cancelTimerPelopeStatus();
		
		logger.info("MonitorActivity onDestroy cancelTimerStatus");
		
		if(GDispatchApp.PREFERENCES_EXIST_DEAMON_SERVICE){
				// 停止进程守候服务
			stopService(new Intent(this, TtxDogService.class));
			logger.info("MonitorActivity onDestroy stop dog service ");
		}
		
		logger.info("MonitorActivity onDestroy end");
	}

	@Override
	protected void onPause() {
		mIsPause = true;
		// The receiver is removed while paused, so the talk and playback banners react only to
		// broadcasts received in the foreground; onResume registers a fresh one.
		if (mMessageReceiver != null) {
			getApplicationContext().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		mIsPause = false;
		// An explicit extra from the launching intent wins; otherwise the device chosen elsewhere
		// in the app is taken and cleared, so each selection is applied on one resume only.
		String devIdno = getDevIdnoIntent();
		if (devIdno.equals("")) {
			devIdno = mDispatchApp.getSelectDevIdno();
			mDispatchApp.setSelectDevIdno("");
		}

		if (!devIdno.equals("")) {
			selectDevice(devIdno);
		}
		registerMessageReceiver();
		super.onResume();

	}

	// 注册广播
	private void registerMessageReceiver() {
		// The null check prevents a second registration if onResume runs while a receiver is still
		// registered.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			// Priority matters only for ordered broadcasts; all six actions are handled in
			// MessageReceiver.onReceive.
			filter.setPriority(1000);
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_PTT_TALK_ACTION");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_START");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_END");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_START");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_END");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_CURRENT_STATUS_ACTION");
			// Registered on the application context, so onPause and unregisterMessageReceiver
			// unregister it from that same context.
			getApplicationContext().registerReceiver(mMessageReceiver, filter);
		}
	}

	// 取消注册广播
	protected void unregisterMessageReceiver() {
		if (mMessageReceiver != null) {
			getApplicationContext().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
	}

	// 取得从列表选择传递过来的车辆(单次传)
	protected String getDevIdnoIntent() {
		String devIdno = "";

		Intent intent = getIntent();

		// 判断是否传入了设备号
		if (intent.hasExtra(DEV_INDO)) {
			devIdno = intent.getStringExtra(DEV_INDO);
			// Removing the extra keeps a later onResume, which sees the same intent, from
			// selecting the device again.
			intent.removeExtra(DEV_INDO);
		}

		// Returns an empty string when the extra is absent.
		return devIdno;
	}

	private void runTimerStatus() {
		// Any previous timer is cancelled first, so repeated calls never leave two timers posting.
		cancelTimerStatus();
		mTimer = new Timer();
		// StatusTask only posts MESSAGE_STATUS, and MyHandler does nothing with that message.
		mTimer.schedule(new StatusTask(), DELAY_TIMER_STATUS, DELAY_TIMER_STATUS);
	}

	// 关闭定时器
	private void cancelTimerStatus() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
	}
	
	private void runTimerPelopeStatus() {
		cancelTimerPelopeStatus();
		mTimerPeople = new Timer();
		// First run after one full period, then every DELAY_PEOPLE_TIMER_STATUS ms; TimerTask runs
		// on the timer's own thread, so the task only posts a message.
		mTimerPeople.schedule(new StatusTaskPeople(), DELAY_PEOPLE_TIMER_STATUS, DELAY_PEOPLE_TIMER_STATUS);
	}

	// 关闭定时器
	private void cancelTimerPelopeStatus() {
		if (mTimerPeople != null) {
			mTimerPeople.cancel();
		}
		mTimerPeople = null;
	}

	// 选择设备
	protected void selectDevice(String devIdno) {
		if (devIdno.equals("")) {
			return;
		}

		// Linear search by vehicle IDNO; if nothing matches, the selection and map stay unchanged
		// but the function bar is still shown.
		int nFindIndex = -1;
		for (int i = 0; i < mVehicleList.size(); i++) {
			if (mVehicleList.get(i).getVehiIDNO().equals(devIdno)) {
				nFindIndex = i;
				break;
			}
		}

		if (nFindIndex != -1) {
			inputDeviceInMap(nFindIndex);
		}

		mLayoutDevfunction.setVisibility(View.VISIBLE);
		// 普通用户，不需要显示对讲
		if (mIsUserType) {
			mLayoutDevPtt.setVisibility(View.GONE);
			mLayoutDevPttStatus.setVisibility(View.GONE);
		}
	}

	// 响应对讲
	public void doPttTalk(int nGroupId, int nTerminalId) {
		// Negative ids are ignored, and an unknown terminal leaves mCurrentTalkId at its previous
		// value.
		if (nGroupId < 0 || nTerminalId < 0) {
			return;
		}

		Map<Integer, VehicleInfo> mapVehiInfoWithTerminalId = mDispatchApp
				.getMapVehiInfoWithTerminalId();
		if (mapVehiInfoWithTerminalId != null) {
			VehicleInfo vehicle = mapVehiInfoWithTerminalId.get(nTerminalId);
			if (vehicle != null) {
				mCurrentTalkId = vehicle.getVehiName();
			}
		}
	}

	// 用户切换
	public void switchUser() {
		// The login screen is started with auto_login set to false, and this activity finishes so
		// it leaves the back stack.
		Intent intent = new Intent();
		intent.putExtra("auto_login", false);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// 加载对话框取消回调
	public boolean onWaitCancel() {
		AsyncHttpClient.cancelRequest(this);
		return false;
	}

	// 显示等待对话框
	protected void showLoading() {
		// The dialog is created once and reused across calls.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, (WaitDialog.WaitCancelListener) this);
		}

		mWaitDialog.show();
	}

	// 取消执行登录
	protected void cancelLogin() {
		AsyncHttpClient.cancelRequest(this);
		hideWaitDialog();
	}

	// 隐藏等待对话框
	protected void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	// 显示Toast提示(线程方式)
	protected void showToast(String text) {
		// Posting to mHandler lets callers on background threads show a toast, because the handler
		// runs on the main thread.
		Message msg = new Message();
		msg.what = MESSAGE_SHOW_TOAST;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	private String getCaptureFile() {
		// Fixed temporary path that the camera writes and that onTabActivityResult reads back for
		// request 1000; each capture overwrites it.
		String file = Environment.getExternalStorageDirectory() + "/gdispatch/";
		return file + "capture_temp.jpg";
	}

	private void snapshotPicture() {
		String[] items = new String[] { getString(R.string.preview_toolbar_capture),
				getString(R.string.Monitor_menu_face_recognition) };
		mPicType = 0;

		// This dialog, and the camera and live requests below, are built on the parent activity
		// returned by getParent.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity().getParent());
		builder.setTitle(getString(R.string.Monitor_menu_pic_type));
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPicType = 1 + which; // 1标识抓拍，2标识人脸识别
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 锁定抓拍界面
				if (mDispatchApp.getNetBind() != null && intent.resolveActivity(getPackageManager()) != null) {
					try {
						mDispatchApp.getNetBind().AppCreateCamera(0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				Uri uri = Uri.fromFile(new File(getCaptureFile()));

				if (intent.resolveActivity(getPackageManager()) != null) {
					// 开启照相
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 设置可写
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
					// Request code 1000 is the one onTabActivityResult treats as a finished
					// capture.
					getParent().startActivityForResult(intent, 1000);
				}

				mDlgCapture.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDlgCapture.dismiss();
			}
		});
		mDlgCapture = builder.create();
		mDlgCapture.show();
	}

	private Bitmap compressBitmap(String filePath) {

		// 使用BitmapFactory的方法获得高宽,主要是inJustDecodeBounds这个属性,设为true只获取高宽不获取像素
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// 计算采样比例,短边大于100像素时按短边/200采样,否则采样比例为2
		int sampleSize = 2;
		// Example: a 3000x4000 photo has a short side of 3000, giving 3000 / 200 = 15; a short
		// side of 150 gives 0, which BitmapFactory treats as 1 (full size); a short side of 100 or
		// less keeps 2.
		int imgSize = Math.min(options.outHeight, options.outWidth);
		if (imgSize > 100) {
			sampleSize = (int) (imgSize / 200.0f);

		}
		// 按采样比例解码整张图片
		options.inJustDecodeBounds = false;

		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		return bitmap;
	}

	/**
	 * autoLive is passed as the autolive extra, and the camera lock taken here is released when
	 * request 1101 returns.
	 */
	private void liveVideo(boolean autoLive) {
		if (mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().AppCreateCamera(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent(getActivity(), LiveActivity.class);
		intent.putExtra("autolive", autoLive);
		getParent().startActivityForResult(intent, 1101);
	}

	// 向设备发送短信
	private void uploadTextInfo(final boolean bIsGroupTts, final int nTerminlId, final int nGroupId) {
		// Input is limited to 128 characters.
		final EditText TextContent = new EditText(getParent());
		TextContent.setInputType(InputType.TYPE_CLASS_TEXT);
		TextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });

		mDlgText = new AlertDialog.Builder(getParent())
				.setTitle(R.string.map_list_text_send_text)
				.setView(TextContent)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String inputStr = TextContent.getText().toString();
								// Empty input only shows a prompt toast; the dialog still closes
								// because this is the positive button.
								if (inputStr.equals("")) {
									Toast.makeText(
											MonitorActivity.this,
											getString(R.string.map_list_text_send_text_content)
													+ inputStr, Toast.LENGTH_LONG).show();
								} else {
									try {
										// Group mode records an alarm entry through the service
										// and then sends the text with the group and terminal ids;
										// single mode sends it with group id 0 to the terminal
										// alone.
										if(bIsGroupTts){
											mDispatchApp.getNetBind().AddAlarmInfo(113, 99, 1, 0, 0, 0, 0, 0, 0, 0,0,inputStr);
											NetStream.PttSendTts(nGroupId, nTerminlId, 1, inputStr);
										}else{
											NetStream.PttSendTts(0, nTerminlId, 0, inputStr);
										}

									} catch (RemoteException e) {
										e.printStackTrace();
									}
									logger.info("MonitorActivity uploadtTextInfo input:" + inputStr);
									// The waiting toast is shown even when a RemoteException was
									// caught above.
									Toast.makeText(MonitorActivity.this,
											getString(R.string.map_list_text_send_text_waitting),
											Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null).create();
		mDlgText.show();
	}

	private String getPopDevIdno() {
		String devIdno = "";

		// Returns an empty string when nothing is selected (index -1) or the index is beyond the
		// list.
		if (mMapDevIndex >= 0 && mMapDevIndex < mVehicleList.size()) {
			devIdno = mVehicleList.get(mMapDevIndex).getVehiIDNO();
		}

		return devIdno;
	}

	// 显示前一台设备
	private void showPrevDevice() {
		if (mVehicleList.size() > 0) {
			// Wraps around: from index 0, or from -1 when nothing is selected, it moves to the
			// last device, so a list of 5 gives index 4.
			int nIndex = mMapDevIndex - 1;
			if (nIndex < 0) {
				nIndex = mVehicleList.size() - 1;
			}
			inputDeviceInMap(nIndex);
		}
	}

	// 显示后一台设备
	private void showNextDevice() {
		if (mVehicleList.size() > 0) {
			// Wraps to 0 past the end; with nothing selected (-1), the next device is index 0.
			int nIndex = mMapDevIndex + 1;
			if (nIndex >= mVehicleList.size()) {
				nIndex = 0;
			}
			inputDeviceInMap(nIndex);
		}
	}

	// 让车辆在地图上显示(指定车辆)
	private void inputDeviceInMap(int nDevIndex) {
		// 放到屏幕中心
		if (nDevIndex != MAP_DEV_INDEX_NULL) {
			// Picking a different device recenters the map and refreshes the details; picking the
			// same one again only reselects it and redisplays its status.
			if (mMapDevIndex != nDevIndex) {
				mMapDevIndex = nDevIndex;
				// 更新车辆并居中
				updateDeviceInMap(false, true);
			} else {
				// 显示当前设备
				showCurrentDevice();
			}
		} else {
			// 显示当前设备
			showCurrentDevice();
		}
	}

	// 显示当前设备的所有信息
	private void showCurrentDevice() {
		// The GPS-invalid toast appears whenever the device has no marker in mMapDevLocations,
		// including when it was evicted or never loaded.
		if (mMapDevIndex != MAP_DEV_INDEX_NULL) {
			VehicleInfo vehicle = mVehicleList.get(mMapDevIndex);
			GeoPoint location = mMapDevLocations.get(vehicle.getVehiIDNO());
			if (location != null) {
				mMapView.selectVehicle(vehicle.getVehiIDNO());
			} else {
				showTipGpsUnvalid(vehicle);
			}

			// 显示车辆状态
			showCurrentDeviceStatus(vehicle, location);
		}
	}

	// 显示车辆状态信息
	private void showCurrentDeviceStatus(VehicleInfo vehicle, GeoPoint location) {
		if (vehicle == null) {
			return;
		}

		DeviceStatusInfo status = (DeviceStatusInfo) vehicle.getStatus();

		mDevName.setText(vehicle.getPname());
		if (status != null) {
			// A null online flag leaves the previous text in place.
			if (status.getOnline() != null) {
				if (status.getOnline() == 1) {
					mDevOnline.setText(getString(R.string.map_list_text_Online));
				} else {
					mDevOnline.setText(getString(R.string.map_list_text_offline));
				}
			}

			String networkText = "";
			if (status.getStatus1() != null) {
				// status1 的第10~12位为SIM卡网络状态
				int nSimNetWorkFlag = ((status.getStatus1()) >> 10) & 7;
				if (nSimNetWorkFlag == 0) {
					networkText = getString(R.string.netSimNoExist);
				} else if (nSimNetWorkFlag == 1) {
					networkText = getString(R.string.netPoor);
				} else if (nSimNetWorkFlag == 2) {
					networkText = getString(R.string.netPoor);
				} else if (nSimNetWorkFlag == 3) {
					networkText = getString(R.string.netNormal);
				} else if (nSimNetWorkFlag == 4) {
					networkText = getString(R.string.netGood);
				} else if (nSimNetWorkFlag == 5) {
					networkText = getString(R.string.netExcellent);
				} else if (nSimNetWorkFlag == 6) {
					networkText = getString(R.string.netNoExist);
				} else if (nSimNetWorkFlag == 7) {
					networkText = getString(R.string.netClose);
				}
			}

			mDevNetWork.setText(networkText);
			mDevTime.setText(status.getGpsTime());
			mCurrentDevAddress = vehicle.getAddress();
			// Without an address, the text becomes mJingDu + "," + mWeiDu; if either is missing
			// both are blanked, so only "," is shown.
			if (mCurrentDevAddress == null) {
				mJingDu = status.getMapJingDu();
				mWeiDu = status.getMapWeiDu();
				if (mJingDu == null || mWeiDu == null) {
					mJingDu = "";
					mWeiDu = "";
				}
				mCurrentDevAddress = mJingDu + "," + mWeiDu;
			}
			mDevAddr.setText(mCurrentDevAddress);
		}
	}

	// 更新车辆信息到地图上(当前车辆)
	private void updateDeviceInMap(boolean bIsOnlyUpdate, boolean bIsCenter) {
		// An empty list returns here, because loadDeviceInMap falls back to index 0.
		if (mMapDevIndex >= mVehicleList.size()) {
			return;
		}

		VehicleInfo vehicle = mVehicleList.get(mMapDevIndex);
		DeviceStatusInfo status = (DeviceStatusInfo) vehicle.getStatus();
		GeoPoint location = mMapDevLocations.get(vehicle.getVehiIDNO());

		// Three cases: a drawn marker gets a new icon and status when bIsOnlyUpdate is set and is
		// centred when bIsCenter is set; an undrawn device with valid GPS gets a new marker;
		// otherwise a GPS-invalid toast is shown.
		if (location != null) {
			if (bIsOnlyUpdate) {
				Integer icon = GpsUtil.parseStatusImage(getApplication(), vehicle, vehicle.getIcon(), true,
						true);
				mMapView.updateVehicle(vehicle.getVehiIDNO(), icon, status, bIsCenter,
						vehicle.isPerson(), vehicle.getStatusVel());
			}

			if (bIsCenter) {
				mMapView.selectVehicle(vehicle.getVehiIDNO());
			}
		} else if (vehicle.isGpsValid()) {
			addDeviceOverlay(vehicle, bIsCenter);
		} else {
			showTipGpsUnvalid(vehicle);
		}

		// 显示车辆状态
		showCurrentDeviceStatus(vehicle, location);
	}

	// 添加设备覆盖物
	private void addDeviceOverlay(VehicleInfo vehicle, boolean bIsCenter) {
		DeviceStatusInfo status = (DeviceStatusInfo) vehicle.getStatus();
		GeoPoint location = mMapView.getGeoPoint(status);

		// 当前账号自身的设备使用专用图标
		if (vehicle.getVehiIDNO().equals(mDispatchApp.getAccount()) && mIsUserType) {
			// Icon 27 is applied only to the logged-in account's own device, and only when
			// mIsUserType is true.
			vehicle.setIcon(27);
		}

		// Person devices are labelled with their person name when it differs from the vehicle
		// name; all others use the vehicle name.
		if (vehicle.isPerson() == false) {
			mMapView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getVehiName(), vehicle.getIcon());
		} else {
			if ((vehicle.getPname() != null && !vehicle.getPname().equals(vehicle.getVehiName()))) {
				mMapView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getPname(), vehicle.getIcon());
			} else {
				mMapView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getVehiName(), vehicle.getIcon());
			}

		}

		Integer icon = GpsUtil.parseStatusImage(getApplication(), vehicle, vehicle.getIcon(), true, true);
		mMapView.updateVehicle(vehicle.getVehiIDNO(), icon, status, bIsCenter, vehicle.isPerson(),
				vehicle.getStatusVel());

		// 判断地图上加载的点要控制在客户端地图点数限制以内
		if (mMapDevLocations.size() >= mDispatchApp.getMapDevCount()) {
			int nFreeCount = mMapDevLocations.size() + 1 - mDispatchApp.getMapDevCount();

			String devIdnoMin;

			for (int i = 0; i < nFreeCount; i++) {
				long nMinTime = 0;// 最销毁最早
				devIdnoMin = "";

				for (Map.Entry<String, GeoPoint> entry : mMapDevLocations.entrySet()) {
					GeoPoint tmpLocation = entry.getValue();

					// nMinTime 0 means no candidate yet, so the first entry seeds the minimum;
					// each pass removes the earliest-inserted entry from both the map and the web
					// view.
					if (nMinTime == 0) {
						nMinTime = tmpLocation.time;
						devIdnoMin = entry.getKey();
					} else {
						if (tmpLocation.time < nMinTime) {
							nMinTime = tmpLocation.time;
							devIdnoMin = entry.getKey();
						}
					}
				}

				if (!devIdnoMin.isEmpty()) {
					mMapDevLocations.remove(devIdnoMin);
					mMapView.deleteVehicle(devIdnoMin);
				}
			}
		}

		// This insertion time is what the eviction above compares.
		location.time = System.currentTimeMillis();
		mMapDevLocations.put(vehicle.getVehiIDNO(), location);
	}

	// 加载设备到地图上(产生百度车辆覆盖物)
	private void loadDeviceInMap() {
		// Runs once per activity; later load callbacks do not add markers again.
		if (mIsLoadDevInMap) {
			return;
		}

		mIsLoadDevInMap = true;

		int nSize = mVehicleList.size();
		int j = 0;
		int nInitDevIndex = -1;// 默认没有车辆
		// 先取第一台在线的
		for (int i = 0; i < nSize; ++i) {
			// Both passes share counter j, so at most getMapDevCount markers are added in total:
			// online devices with valid GPS first, then offline ones.
			if (j >= mDispatchApp.getMapDevCount()) {
				break;
			}

			VehicleInfo vehicle = mVehicleList.get(i);

			if (vehicle.isOnline()) {
				if (vehicle.isGpsValid()) {
					if (nInitDevIndex == -1) {
						nInitDevIndex = i;// 取第一个在线且GPS有效的设备
					}
					addDeviceOverlay(vehicle, false);
					j++;
				}
			}
		}

		// 在线的加载完后加载下线
		for (int i = 0; i < nSize; ++i) {
			if (j >= mDispatchApp.getMapDevCount()) {
				break;
			}

			VehicleInfo vehicle = mVehicleList.get(i);
			if (vehicle.isOnline() == false) {
				if (vehicle.isGpsValid()) {
					if (nInitDevIndex == -1) {
						nInitDevIndex = i;// 取第一个GPS有效的设备
					}
					addDeviceOverlay(vehicle, false);
					j++;
				}
			}
		}

		// A selection made before the map loaded, for example from onResume, is kept; otherwise
		// the first loaded device is chosen, or index 0 when no device had valid GPS.
		mMapDevIndex = (mMapDevIndex != MAP_DEV_INDEX_NULL) ? mMapDevIndex : nInitDevIndex;// 选中当前显示设备
		if (mMapDevIndex == MAP_DEV_INDEX_NULL) {
			mMapDevIndex = 0;// 默认为第一个选中
		}

		// 定位到当前车辆
		updateDeviceInMap(false, true);
	}

	// 提示GPS信息无效
	protected void showTipGpsUnvalid(VehicleInfo vehicle) {
		// Person devices are named by person name and others by vehicle name; the toast is centred
		// on screen.
		if (mIsPause == false) {
			String devName;
			if (vehicle.isPerson()) {
				devName = vehicle.getPname();
			} else {
				devName = vehicle.getVehiName();
			}

			Toast toast = Toast.makeText(getApplicationContext(), devName + "  "
					+ getText(R.string.gpsUnvalid), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	// 请求车辆当前状态
	private void requestDeviceStatus() {
		// 构造请求地址
		String url = mDispatchApp.getServerAddress() + "StandardPositionAction_statusEx.action?toMap="
				+ mDispatchApp.getMapType();

		// 构造参数
		UrlEncodedFormEntity body = null;
		try {
			JSONObject json = new JSONObject();
			// The app's device IDs are joined with commas, or an empty string is sent when the app
			// has none.
			json.put("devIdnos", mDispatchApp.getDevIdnos() != null ? StringUtil.joinStringArray(
					mDispatchApp.getDevIdnos(), ",") : "");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("json", json.toString()));
			body = new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (JSONException e) {
			logger.trace("requestDeviceStatus JSONException " + e.getMessage());
			// On an encoding error, the request below is still sent, with no body.
			body = null;
		} catch (UnsupportedEncodingException e) {
			logger.trace("requestDeviceStatus UnsupportedEncodingException " + e.getMessage());
			body = null;
		}

		// loadAll=1 is appended to the toMap query built above.
		AsyncHttpClient.sendRequest(this, url + "&loadAll=1", body, new StatusResponseListener());
	}

	/*
	 * 功能：处理车辆状态返回
	 */
	final class StatusResponseListener extends AbstractAsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject data) {
			// Responses that arrive after finish are dropped.
			if (isFinishing()) {
				return;
			}

			try {
				int result = data.getInt("result");
				// Only result 0 is processed; any exception stops handling of the remaining
				// entries and is only printed.
				if (result == 0) {
					
					// 更新当个车的状态
					VehicleInfo vehicleCur = mVehicleList.get(mMapDevIndex);
					JSONArray status = data.getJSONArray("status");
					for (int i = 0; i < status.length(); ++i) {
						JSONObject obj = status.getJSONObject(i);
						DeviceStatusInfo deviceStatus = null;
						// 808-server responses are parsed as DeviceStatusLite and converted by
						// SplashActivity.copyStatusLite; other servers give DeviceStatusInfo
						// directly.
						if (mDispatchApp.is808Server()) {
							DeviceStatusLite fromStatusLite = (DeviceStatusLite) JsonUtil
									.fromJsonToJava(MonitorActivity.this, obj,
											DeviceStatusLite.class);
							deviceStatus = SplashActivity.copyStatusLite(fromStatusLite);
						} else {
							deviceStatus = (DeviceStatusInfo) JsonUtil.fromJsonToJava(
									MonitorActivity.this, obj, DeviceStatusInfo.class);
						}

						VehicleInfo vehicle = mDispatchApp.findVehicleWithDevIdno(deviceStatus.getDevIdno());// 位置报警时到期查询

						// A status is skipped when the app's getmVelExpireRemind setting is 0 and
						// the vehicle's getDevAdt flag is set.
						if (mDispatchApp.getmVelExpireRemind() == 0 && vehicle != null && vehicle.getDevAdt()) {// 车辆到期
							continue;
						}

						deviceStatus.formatGpsTime();		//格式化时间
						mDispatchApp.setVehicleStatus(deviceStatus);//添加到状态中	
						// Only a status that belongs to the selected vehicle triggers a redraw,
						// and that redraw does not recenter.
						if (vehicleCur.hasDevice(deviceStatus.getDevIdno())) {
							updateDeviceInMap(true, false);//本地地图更新设备图标
						}
						
						// Addresses are requested only for statuses with valid GPS and a known
						// vehicle.
						if (deviceStatus.isGpsValid() && vehicle != null) {
							mDispatchApp.geoVehiAddress(vehicle.getVehiIDNO(), vehicle.isOnline());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(Throwable error) {
			if (isFinishing()) {
				return;
			}
		}
	}

	/**
	 * One listener serves all action buttons and dispatches on the clicked view.
	 */
	final class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.equals(mBtnCapture)) {
				logger.info("mBtnCapture");
				// 单次抓拍
				snapshotPicture();
			} else if (v.equals(mBtnLive)) {
				logger.info("liveVideo");
				liveVideo(false);
			} else if (v.equals(mBtnLocation)) {
				// Selects the logged-in account's own device; the visibility updates repeat what
				// selectDevice already does.
				String devAccount = mDispatchApp.getAccount();
				if (devAccount != null) {
					selectDevice(devAccount);

					mLayoutDevfunction.setVisibility(View.VISIBLE);
					// 普通用户，不需要显示对讲
					if (mIsUserType) {
						mLayoutDevPtt.setVisibility(View.GONE);
						mLayoutDevPttStatus.setVisibility(View.GONE);
					}
				}
			} else if (v.equals(mBtnGroupTts)) {
				logger.info("mBtnGroupTts");
				// A group text needs a current member; without one, the group-idle message is
				// shown.
				MemberInfo curMemberInfo = mDispatchApp.getCurrentMemberInfo();
				if (curMemberInfo != null) {
					int nGroupId = curMemberInfo.getDisId();
					int nTerminalId = curMemberInfo.getId();
					uploadTextInfo(true, nTerminalId, nGroupId);
				} else {
					Toast.makeText(MonitorActivity.this.getActivity(),
							getString(R.string.ptt_err_group_idle), Toast.LENGTH_LONG).show();
				}
			} else if (v.equals(mBtnPlay) || v.equals(mBtnTrack) || v.equals(mBtnMemberInfo) || v.equals(mBtnPlayBack) || v.equals(mBtnMemberTts)) {
				// These five actions all target the device at mMapDevIndex; the empty IDNO from
				// getPopDevIdno leaves vehicle null.
				String devIdno = getPopDevIdno();

				// 根据IDNO取得车辆
				VehicleInfo vehicle = mDispatchApp.findVehicleWithVehiIdno(devIdno);

				// Preview and text are refused for the account's own device, and a positive
				// getStatusVel blocks all five actions.
				if ((v.equals(mBtnPlay) || v.equals(mBtnMemberTts))
						&& devIdno.equals(mDispatchApp.getAccount())) {
					// 不允许操作自身设备
					Toast.makeText(
							MonitorActivity.this.getActivity(),
							getString(R.string.map_list_text_current_user) + ","
									+ getString(R.string.map_list_text_no_operation_permission),
							Toast.LENGTH_LONG).show();
				} else if (vehicle != null && vehicle.getStatusVel() != null && vehicle.getStatusVel() > 0) {
					Toast.makeText(MonitorActivity.this.getActivity(),
							getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// 要保证只操作一个车辆
					intent.putExtra(DEV_INDO, devIdno);
					// Request codes 2000 to 2003 identify which screen was opened.
					if (v.equals(mBtnPlay)) {
						intent.setClass(MonitorActivity.this.getActivity(), PreviewActivity.class);
						MonitorActivity.this.startActivityForResult(intent, 2000);
						logger.info("mBtnPlay");
					} else if (v.equals(mBtnTrack)) {
						intent.setClass(MonitorActivity.this.getActivity(), TrackPlayActivity.class);
						MonitorActivity.this.startActivityForResult(intent, 2001);
						logger.info("mBtnPlayTrack");
					} else if (v.equals(mBtnMemberInfo)) {
						intent.setClass(MonitorActivity.this.getActivity(), VehiDetailActivity.class);
						MonitorActivity.this.startActivityForResult(intent, 2002);
						logger.info("mBtnMemberInfo");
					} else if (v.equals(mBtnPlayBack)) {
						intent.setClass(MonitorActivity.this.getActivity(), PlaybackListActivity.class);
						MonitorActivity.this.startActivityForResult(intent, 2003);
						logger.info("mBtnPlayBack");
					} else if (v.equals(mBtnMemberTts)) {
						// A single text needs the vehicle's terminal id, so no dialog opens when
						// the vehicle is unknown.
						if (vehicle != null) {
							int nGroupId = 0;
							int nTerminalId = vehicle.getTerminalId();
							uploadTextInfo(false, nTerminalId, nGroupId);
						}
						logger.info("mBtnMemberTts");
					}
				}
			} else if (v.equals(mMapDel)) {
				logger.info("mMapDel");
				// Closing the function bar restores the PTT layouts when mIsUserType is true.
				mLayoutDevfunction.setVisibility(View.GONE);
				// 普通用户，恢复显示对讲
				if (mIsUserType) {
					mLayoutDevPtt.setVisibility(View.VISIBLE);
					mLayoutDevPttStatus.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public final class MyMapViewListener implements MapWebView.MapViewListener {
		@Override
		public void onLoadMapSuc() {
			// Markers are loaded only after this callback arrives.
			loadDeviceInMap();
		}

		@Override
		public void MonitorOnclick(java.lang.String value) {
			ToastUtil.showToast(MonitorActivity.this, "MonitorActivity hello world");
		}
	}

	/**
	 * Prev/next handler, registered only in client mode; each move also opens the function bar.
	 */
	final class DeviceMoveClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.equals(mBtnPrevDevice)) {
				showPrevDevice();

				mLayoutDevfunction.setVisibility(View.VISIBLE);
				// 普通用户，不需要显示对讲
				if (mIsUserType) {
					mLayoutDevPtt.setVisibility(View.GONE);
					mLayoutDevPttStatus.setVisibility(View.GONE);
				}
			} else if (v.equals(mBtnNextDevice)) {
				showNextDevice();

				mLayoutDevfunction.setVisibility(View.VISIBLE);
				// 普通用户，不需要显示对讲
				if (mIsUserType) {
					mLayoutDevPtt.setVisibility(View.GONE);
					mLayoutDevPttStatus.setVisibility(View.GONE);
				}
			}
		}
	}

	// 系统消息接收器
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched by string, and the refresh-status action only logs.
			if ("net.renvonia.MESSAGE_RECEIVED_PTT_TALK_ACTION".equals(intent.getAction())) {
				// getInt returns 0 for a missing id, so doPttTalk then looks up terminal 0.
				int nGroupId = intent.getExtras().getInt("groupId");
				int nTerminalId = intent.getExtras().getInt("terminalId");
				doPttTalk(nGroupId, nTerminalId);
				logger.info("MessageReceiver MESSAGE_RECEIVED_PTT_TALK_ACTION");
			} else if ("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_START".equals(intent.getAction())) {
				// Start banners need a talker name from an earlier talk broadcast; end broadcasts
				// hide the banner unconditionally.
				if (mCurrentTalkId == null) {
					return;
				}

				mBtnStatusTalkPlay.setVisibility(View.VISIBLE);
				mCurrentDevName.setVisibility(View.VISIBLE);
				String text = mCurrentTalkId + getString(R.string.map_list_text_talk);
				mCurrentDevName.setText(text);
			} else if ("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_END".equals(intent.getAction())) {
				mBtnStatusTalkPlay.setVisibility(View.GONE);
				mCurrentDevName.setVisibility(View.GONE);
			} else if ("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_START".equals(intent.getAction())) {
				if (mCurrentTalkId == null) {
					return;
				}
				mBtnStatusTalkPlay.setVisibility(View.VISIBLE);
				mCurrentDevName.setVisibility(View.VISIBLE);
				String text = mCurrentTalkId + getString(R.string.map_list_text_record_play);
				mCurrentDevName.setText(text);
			} else if ("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_END".equals(intent.getAction())) {
				mBtnStatusTalkPlay.setVisibility(View.GONE);
				mCurrentDevName.setVisibility(View.GONE);
				logger.info("MessageReceiver MESSAGE_RECEIVED_FLAYFILE_END_ACTION");
			} else if ("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_CURRENT_STATUS_ACTION".equals(intent
					.getAction())) {
				logger.info("MessageReceiver MESSAGE_RECEIVED_PTT_IS_REFRESH_CURRENT_STATUS_ACTION");
			}
		}
	}

	/**
	 * Runs on the main thread; MESSAGE_STATUS has no body here.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_SHOW_TOAST) {
				String text = (String) msg.obj;
				Toast.makeText(MonitorActivity.this, text, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MESSAGE_STATUS) {
			} else if (msg.what == MESSAGE_STATUS_PEOPLE) {
				// Status requests are skipped until markers are loaded, so ticks that arrive
				// before the map is ready are dropped.
				if (mIsLoadDevInMap) {
					requestDeviceStatus();// 请求车辆位置
				}
			}
		}
	}

	final class StatusTask extends TimerTask { // 定时发送状态消息
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MESSAGE_STATUS;
			mHandler.sendMessage(msg);
		}
	}

	final class StatusTaskPeople extends TimerTask { // 定时请求车辆状态
		@Override
		public void run() {
			// Runs on the Timer thread; only the message crosses to the main thread.
			Message msg = new Message();
			msg.what = MESSAGE_STATUS_PEOPLE;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Links the recording buttons to the service: live mode asks for a talk slot and file mode
	 * records audio, and both start service-side sound capture once the request succeeds.
	 */
	private class PttAudioRecorder implements AudioRecordStrategy {
		public boolean mFileMode;

		public PttAudioRecorder(boolean bFileMode) {
			mFileMode = bFileMode;
		}

		@Override
		public boolean ready() {
			return true;
		}

		@Override
		public boolean start() {
			boolean bRet = false;
			logger.debug("PttAudioRecorder start begin");

			if (!mFileMode) {
				try {
					// A nonzero result is a PTT error code shown by ShowPttError, and start then
					// returns false.
					int nResult = mDispatchApp.getNetBind().PttRequireTalk(1);
					if (nResult != 0) {
						ShowPttError(nResult);
					} else {
						bRet = true;
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRequireTalk exception=" + e1.getMessage());
				}
			} else {
				try {
					// 调用服务
					int nResult = mDispatchApp.getNetBind().PttRecordAudio(1, false);
					if (nResult != 0) {
						ShowPttError(nResult);
					} else {
						bRet = true;
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRecordAudio exception=" + e1.getMessage());
				}
			}

			// Sound capture starts only after the talk or record request has succeeded.
			if (bRet) {
				try {
					// 调用服务
					mDispatchApp.getNetBind().StartRecordSound();
				} catch (RemoteException e1) {
					e1.printStackTrace();
					logger.debug("PttAudioRecorder stop StartRecordSound exception=" + e1.getMessage());
				}
			}

			logger.debug("PttAudioRecorder start ret=" + bRet);

			return bRet;
		}

		@Override
		public void stop(boolean bSaveFile) {
			logger.debug("PttAudioRecorder stop begin");
			// 告诉服务，停止录音
			if (!mFileMode) {
				try {
					mDispatchApp.getNetBind().PttRequireTalk(0);
				} catch (RemoteException e) {
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRequireTalk exception=" + e.getMessage());
				}
			} else {
				try {
					mDispatchApp.getNetBind().PttRecordAudio(0, bSaveFile);
				} catch (RemoteException e) {
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRecordAudio exception=" + e.getMessage());
				}
			}
			try {
				mDispatchApp.getNetBind().StopRecordSound();
			} catch (RemoteException e1) {
				e1.printStackTrace();
				logger.debug("PttAudioRecorder stop StopRecordSound exception=" + e1.getMessage());
			}
			logger.debug("PttAudioRecorder stop");
		}

		@Override
		public double getAmplitude() {
			// Returns 0 when the service call fails.
			double dbAmplitude = 0;
			try {
				dbAmplitude = mDispatchApp.getNetBind().GetAudioRecorderAmplitude();
			} catch (RemoteException e) {
				logger.debug("PttAudioRecorder getAmplitude exception=" + e.getMessage());
				e.printStackTrace();
			}
			return dbAmplitude;
		}
	}

	// 显示Ptt错误
	private String ShowPttError(int nErrorCode) {
		String strError = "";
		// Codes 198 to 216 map to messages; any other code shows an empty toast and returns an
		// empty string.
		switch (nErrorCode) {
		case 200:
			strError = getString(R.string.ptt_err_password);
			break;

		case 201:
			strError = getString(R.string.ptt_err_already_login);
			break;

		case 202:
			strError = getString(R.string.ptt_err_network);
			break;

		case 203:
			strError = getString(R.string.ptt_err_no_talk_right);
			break;

		case 204:
			strError = getString(R.string.ptt_err_other_talk);
			break;

		case 205:
			strError = getString(R.string.ptt_err_group_idle);
			break;

		case 206:
			strError = getString(R.string.ptt_err_group_no_exist);
			break;

		case 207:
			strError = getString(R.string.ptt_err_no_group_member);
			break;

		case 208:
			strError = getString(R.string.ptt_err_temp_group_exist);
			break;

		case 209:
			strError = getString(R.string.ptt_err_no_temp_group);
			break;

		case 210:
			strError = getString(R.string.ptt_err_no_right);
			break;

		case 211:
			strError = getString(R.string.ptt_err_database);
			break;

		case 212:
			strError = getString(R.string.ptt_err_unkonow);
			break;

		case 213:
			strError = getString(R.string.ptt_err_offline);
			break;

		case 214:
			strError = getString(R.string.ptt_err_terminal_no_exist);
			break;

		case 215:
			strError = getString(R.string.ptt_err_terminal_offline);
			break;

		case 216:
			strError = getString(R.string.ptt_err_terminal_talk);
			break;

		case 198:
			strError = getString(R.string.ptt_err_play_record);
			break;

		case 199:
			strError = getString(R.string.ptt_err_due_talk);
			break;
		}
		Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
		return strError;
	}

	// activity的子activity返回
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1000 (capture) and 1101 (live) both hold a camera lock taken before launch, and
		// every result code releases it.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1000) {
				// 解锁图像界面
				if (mDispatchApp.getNetBind() != null) {
					try {
						mDispatchApp.getNetBind().AppReleaseCamera(0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				// Without mounted external storage, the captured file is not read and nothing is
				// uploaded.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, getString(R.string.map_list_text_no_store_picture),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The full photo at the temporary path is downsampled by compressBitmap before it
				// is saved.
				Bitmap bitmap = compressBitmap(getCaptureFile());

				// The name is the current time formatted as yyyyMMdd_HHmmss from a CHINA-locale
				// calendar, plus .jpg.
				String filename = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))
						+ ".jpg";

				// 保存图片
				String filepath = BitmapUtil.saveBitmap2File(bitmap, Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/gdispatch/image/", filename);

				if (mDispatchApp.getNetBind() != null) {
					try {
						// The capture type chosen in snapshotPicture is set before upload; an
						// upload result of 0 shows the waiting toast, and any other result shows
						// the failure toast.
						mDispatchApp.getNetBind().SetPicCaptureType(mPicType);

						if (mDispatchApp.getNetBind().uploadJpegFile(0, filepath) == 0) {
							Toast.makeText(this,
									getString(R.string.map_list_text_upload_picture_waitting),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this,
									getString(R.string.map_list_text_upload_picture_fail),
									Toast.LENGTH_LONG).show();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			if (requestCode == 1101) {
				// 解锁图像界面
				if (mDispatchApp.getNetBind() != null) {
					try {
						mDispatchApp.getNetBind().AppReleaseCamera(0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (requestCode == 1000 || requestCode == 1101) {
				if (mDispatchApp.getNetBind() != null) {
					try {
						mDispatchApp.getNetBind().AppReleaseCamera(0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Gives inner listeners a direct reference to this activity.
	 */
	public Activity getActivity() {
		return MonitorActivity.this;
	}

}
