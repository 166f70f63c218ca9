/*
 * Shows and edits the app's settings: it reads current values from a private SharedPreferences
 * file and from the GDispatchApp application object, writes them into the layout's views, and
 * routes taps on rows and toggles to methods that open single-choice dialogs or flip booleans. A
 * chosen value goes through a doChange method, which commits it to preferences, in some cases
 * pushes it to the app object or to the app's net binder, and then calls an update method or
 * showVideoEncodeParam. These re-read preferences to refresh the text, so preferences stay the
 * source of what is displayed. Logout and the remote control parameters also send HTTP requests
 * through AsyncHttpClient.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.List;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.http.AsyncResponseListener;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.MapTypeBean;
import net.renvonia.gdispatch.cmsv6.push.jiguang.JiGuangPushAlarmApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dialog is kept in a field so that its own item handler can dismiss it. The field is
 * overwritten every time that dialog is opened, so it always holds the most recently created one.
 */
public class SettingActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger();

	private GDispatchApp mDispatchApp;
	private SettingClickListener mSettingClickListener;
	private SharedPreferences mPreferences;
	/**
	 * Taken from the app once in onCreate. showMapType uses list positions as dialog item indexes,
	 * so the order of the list decides which entry each choice maps to.
	 */
	private List<MapTypeBean> mLMapType;
	
	private TextView mTvAccount;
	private TextView mTvServer;
	private TextView mTvVersion;
	private TextView mTvMapType;
	private TextView mTvMapDevCount;
	private ToggleButton mBtnMapServer;
	// 退出登录
	private LinearLayout mLyLogout;
	// 查看文本信息
	private LinearLayout mLyTtsLog;
	// 查看图片
	private LinearLayout mLyPicture;
	// 查看录像
	private LinearLayout mLyRecord;
	// 通道数量
	private LinearLayout mLyChnCount;
	// GPS间隔
	private LinearLayout mLyGpsInterval;
	// 画面方向
	private LinearLayout mLyVideoOrientation;
	// 前后摄像头选择
	private LinearLayout mLyCameraSwitch;
	private ToggleButton mBtnUsedCamera;
	private ToggleButton mBtnPushAlarm;
	private ToggleButton mBtnEcho;
	private ToggleButton mBtnVideoEncode;
	private ToggleButton mBtnAudioSamples16K;
	private LinearLayout mLyMapType;
	// 设置主视频码流
	private LinearLayout mLyBitrate;
	private LinearLayout mLyFrameRate;
	private LinearLayout mLyResolution;
	// 设置子视频码流
	private LinearLayout mLySubBitrate;
	private LinearLayout mLySubFrameRate;
	private LinearLayout mLySubResolution;

	private LinearLayout mLyModifyPwd;
	private LinearLayout mLyPrivacy;
	private LinearLayout mLLayoutpushChannel;
	// 远程控制参数类型
	private LinearLayout mLyControlParamType;
	// 远程控制参数---时长
	private LinearLayout mLyDuration;
	// 远程控制参数---接近关闭
	private LinearLayout mLyApproach;
	// 远程控制参数---提示时长
	private LinearLayout mLyPromptDuration;

	// 远程控制参数类型
	private TextView mTvControlParamType;
	// 远程控制参数---时长
	private TextView mTvControlParamDuration;
	// 远程控制参数---接近关闭
	private TextView mTvControlParamApproach;
	// 远程控制参数---提示时长
	private TextView mTvControlParamPromptDuration;
	// 推送通道
	private TextView mTvPushChannelValue;

	// 通道数量 对话框
	private AlertDialog mDlgChnCount;
	// GPS间隔 对话框
	private AlertDialog mDlgGpsInterval;
	// Map设备数量 对话框
	private AlertDialog mDlgMapDevCount;
	// 视频方向 对话框
	private AlertDialog mDlgVideoOrientation;
	// 帧率 对话框
	private AlertDialog mDlgFrameRate;
	// 画面质量 对话框
	private AlertDialog mDlgResolution;
	// 分辨率 对话框
	private AlertDialog mDlgQuality;
	// 摄像头切换 对话框
	private AlertDialog mDlgCameraSwitch;
	// 地图类型 对话框
	private AlertDialog mDlgMapType;
	// 远程控制参数类型 对话框
	private AlertDialog mDlgControlParamType;
	// 远程控制参数 对话框
	private AlertDialog mDlgControlParam;
	// 推送通道 对话框
	private AlertDialog mDlgPushChannel;

	private boolean mUserType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		
		mDispatchApp = (GDispatchApp) getApplication();
		// Every key read or written in this class lives in this one file. signOut opens the same
		// file again by name to clear auto_login.
		mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		mLMapType = mDispatchApp.getMapTypeList();
		mUserType = mDispatchApp.getUserType();
		
		mTvAccount = (TextView) findViewById(R.id.lySetting_tvAccount);
		mTvAccount.setText(mDispatchApp.getAccount());
		mTvServer = (TextView) findViewById(R.id.lySetting_tvServer);
		mTvServer.setText(mDispatchApp.getServer());
		
		mLyLogout = (LinearLayout) findViewById(R.id.lySetting_lyLogout);
		mLyTtsLog = (LinearLayout) findViewById(R.id.lySetting_lyTtsLog);
		mLyPicture = (LinearLayout) findViewById(R.id.lySetting_lyPicture);
		mLyRecord = (LinearLayout) findViewById(R.id.lySetting_lyRecord);
		mLyChnCount = (LinearLayout) findViewById(R.id.lySetting_lyChnCount);
		mLyGpsInterval = (LinearLayout) findViewById(R.id.lySetting_lyGpsInterval);
		mLyVideoOrientation = (LinearLayout) findViewById(R.id.lySetting_lyVideoOrientation);
		// The orientation row starts hidden. Its click handler is still attached below, so making
		// the row visible is enough for showVideoOrientation to be reachable.
		mLyVideoOrientation.setVisibility(View.GONE);
		mLyCameraSwitch = (LinearLayout) findViewById(R.id.lySetting_lyCameraSwitch);
		mLyMapType = (LinearLayout) findViewById(R.id.lySetting_lySetMapType);
		mTvMapType = (TextView) findViewById(R.id.lySetting_tvMapType);
		mBtnUsedCamera = (ToggleButton)findViewById(R.id.lySetting_btnUsedCamera);
		mBtnVideoEncode = (ToggleButton)findViewById(R.id.lySetting_btnVideoEncode);
		mBtnPushAlarm = (ToggleButton)findViewById(R.id.lySetting_btnPushAlarm);
		mBtnAudioSamples16K = (ToggleButton)findViewById(R.id.lySetting_btnAudioSamples16K);
		mBtnEcho = (ToggleButton) findViewById(R.id.lySetting_btnEcho);

		mLyBitrate = (LinearLayout) findViewById(R.id.lySetting_lyQuality);
		mLyFrameRate = (LinearLayout) findViewById(R.id.lySetting_lyFrameRate);
		mLyResolution = (LinearLayout) findViewById(R.id.lySetting_lyResolution);

		mLySubBitrate = (LinearLayout) findViewById(R.id.lySetting_lySubQuality);
		mLySubFrameRate = (LinearLayout) findViewById(R.id.lySetting_lySubFrameRate);
		mLySubResolution = (LinearLayout) findViewById(R.id.lySetting_lySubResolution);

		mLyControlParamType =(LinearLayout) findViewById(R.id.lySetting_lyControlParamType);
		mLyDuration = (LinearLayout) findViewById(R.id.lySetting_ly_Duration);
		mTvControlParamType = (TextView) findViewById(R.id.lySetting_tvControlParamType);
		mTvControlParamDuration = (TextView) findViewById(R.id.lySetting_tvDuration);
		mLyApproach = (LinearLayout) findViewById(R.id.lySetting_ly_Approach);
		mTvControlParamApproach = (TextView) findViewById(R.id.lySetting_tvApproach);
		mLyPromptDuration =(LinearLayout) findViewById(R.id.lySetting_ly_PromptDuration);
		mTvControlParamPromptDuration = (TextView) findViewById(R.id.lySetting_tvPromptDuration);
		
		mLyModifyPwd = (LinearLayout) findViewById(R.id.lySetting_lyModifyPwd);
		mBtnMapServer = (ToggleButton)findViewById(R.id.lySetting_btnMapServer);
		mLyPrivacy = (LinearLayout) findViewById(R.id.lySetting_ly_Privacy);
		mTvVersion = (TextView) findViewById(R.id.lySetting_tvVersion);

		// If the package lookup fails, the exception is only printed and the version text stays
		// empty.
		String appVersion = "";
		try {
			PackageInfo packMgr = getPackageManager().getPackageInfo(GDispatchApp.APP_PACKAGE_NAME, 0);
			appVersion = packMgr.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTvVersion.setText(appVersion);

		mTvMapDevCount = (TextView)findViewById(R.id.setting_dev_value);
		LinearLayout lyRecv = (LinearLayout)findViewById(R.id.setting_layout_devcount);
		// This row gets its own listener instead of the shared SettingClickListener.
		lyRecv.setOnClickListener(new MapDevCountClickListener());

		mTvPushChannelValue = (TextView)findViewById(R.id.setting_push_channel_value);
		mLLayoutpushChannel = (LinearLayout)findViewById(R.id.setting_layout_pushchannel);

		// One listener instance serves every row and toggle. It tells them apart by comparing the
		// clicked view against these fields.
		mSettingClickListener = new SettingClickListener();

		mLyLogout.setOnClickListener(mSettingClickListener);
		mLyTtsLog.setOnClickListener(mSettingClickListener);
		mLyPicture.setOnClickListener(mSettingClickListener);
		mLyRecord.setOnClickListener(mSettingClickListener);
		mLyChnCount.setOnClickListener(mSettingClickListener);
		mLyGpsInterval.setOnClickListener(mSettingClickListener);
		mLyVideoOrientation.setOnClickListener(mSettingClickListener);
		mBtnUsedCamera.setOnClickListener(mSettingClickListener);
		mBtnVideoEncode.setOnClickListener(mSettingClickListener);
		mBtnPushAlarm.setOnClickListener(mSettingClickListener);
		mBtnAudioSamples16K.setOnClickListener(mSettingClickListener);
		mBtnEcho.setOnClickListener(mSettingClickListener);
		mLLayoutpushChannel.setOnClickListener(mSettingClickListener);
		mLyCameraSwitch.setOnClickListener(mSettingClickListener);

		// Hiding the map type row does not detach its listener; it only keeps the row from being
		// tapped while it is gone.
		if (mDispatchApp.getIsHideMap()) {
			mLyMapType.setVisibility(View.GONE);
		} else {
			mLyMapType.setVisibility(View.VISIBLE);
		}

		mLyMapType.setOnClickListener(mSettingClickListener);
		mLyResolution.setOnClickListener(mSettingClickListener);
		mLyFrameRate.setOnClickListener(mSettingClickListener);
		mLyBitrate.setOnClickListener(mSettingClickListener);
		mLySubResolution.setOnClickListener(mSettingClickListener);
		mLySubFrameRate.setOnClickListener(mSettingClickListener);
		mLySubBitrate.setOnClickListener(mSettingClickListener);
		
		mBtnMapServer.setOnClickListener(mSettingClickListener);
		mLyControlParamType.setOnClickListener(mSettingClickListener);
		mLyDuration.setOnClickListener(mSettingClickListener);		
		mLyPromptDuration.setOnClickListener(mSettingClickListener);		
		mLyApproach.setOnClickListener(mSettingClickListener);
		mLyModifyPwd.setOnClickListener(mSettingClickListener);
		mLyPrivacy.setOnClickListener(mSettingClickListener);

		// Stream index 0 drives the main stream rows and index 1 the sub stream rows.
		showVideoEncodeParam(0);
		showVideoEncodeParam(1);

		updateChnCount();
		updateMapDevCount();
		updateGpsInterval();
		updateUsedCamera();
		updateVideoEncode();
		updateVideoOrientation();
		// Besides setting the label, this writes the stored camera choice back into the app
		// object.
		updateCameraFrontBack();
		updateMapType();
		// When the stored push_alarm is false, this also stops the push alarm service, so merely
		// opening this screen has that effect.
		updatePushAlarm();
		updateServerMap();
		// updateControlParamType already calls updateControlParam for the current type, so the
		// next call redraws the same values a second time.
		updateControlParamType();
		updateControlParam(mDispatchApp.getControlParamType());
		updateEcho();
		updateAudioSamples16K();
		updatePushChannel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logger.debug("SettingActivity onDestroy");
	}

	/**
	 * Returns the outer Activity so that inner listener classes can use it as a Context.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Compares the clicked view against each field in turn, and the first match wins. A view that
	 * matches none does nothing. The three control parameter rows and the parameter type row only
	 * open their dialogs while mDispatchApp.getUserType() returns true; otherwise the tap is
	 * ignored.
	 */
	final class SettingClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.equals(mLyLogout)) {
				signOut();
			} else if (v.equals(mLyTtsLog)) {
				showTtsLog();
			} else if (v.equals(mLyPicture)) {
				showPicture();
			} else if (v.equals(mLyRecord)) {
				logger.debug("SettingActivity SettingClickListener");
				showRecord();
			} else if (v.equals(mLyFrameRate)) {
				showFrameRate(0);
			} else if (v.equals(mLyBitrate)) {
				showQuality(0);
			} else if (v.equals(mLyResolution)) {
				showResolution(0);
			} else if (v.equals(mLySubFrameRate)) {
				showFrameRate(1);
			} else if (v.equals(mLySubBitrate)) {
				showQuality(1);
			} else if (v.equals(mLySubResolution)) {
				showResolution(1);
			} else if (v.equals(mLyChnCount)) {
				showChnCount();
			} else if (v.equals(mLyGpsInterval)) {
				showGpsInterval();
			} else if (v.equals(mLyVideoOrientation)) {
				showVideoOrientation();
			} else if (v.equals(mBtnUsedCamera)) {
				doChangeUsedCamera();
			} else if (v.equals(mBtnVideoEncode)) {
				doChangeVideoEncode();
			} else if (v.equals(mLyCameraSwitch)) {
				showCameraSwitch();
			} else if (v.equals(mLyMapType)) {
				showMapType();
			} else if (v.equals(mBtnPushAlarm)) {
				doChangePushAlarm();
			} else if (v.equals(mBtnAudioSamples16K)) {
				doChangeAudioSamples16K();
			} else if (v.equals(mBtnMapServer)) {
				doChangeServerMap();
			} else if (v.equals(mLyDuration) || v.equals(mLyPromptDuration) || v.equals(mLyApproach)) {
				if (mDispatchApp.getUserType()) {
					showControlParam();
				}
			} else if (v.equals(mLyControlParamType)) {
				if (mDispatchApp.getUserType()) {
					showControlParamType();
				}
			} else if (v.equals(mBtnEcho)) {
				doChangeEcho();
			} else if (v.equals(mLyModifyPwd)) {
				// Started for a result with request code 3005; the privacy statement below uses
				// 3007.
				Intent it = new Intent();
				it.setClass(getActivity(), ModifyPwdActivityBk.class);
				startActivityForResult(it, 3005);
			} else if (v.equals(mLyPrivacy)){
                Intent it = new Intent();
                it.setClass(getActivity(), PriStatementActivity.class);
                startActivityForResult(it, 3007);
            }
            else if (v.equals(mLLayoutpushChannel)){setupPushChannel();}
		}
	}

	//Setup for the map of the number of devices to display
	private void setupMapDevCount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.map_dev_count);

		// The same strings serve as labels and as values: parsing the chosen label gives the new
		// count.
		final String[] items = {"1","4","8","16","32","48","64"};

		// If the current count is not in the list, the first item stays checked. For example, a
		// stored 12 opens the dialog with "1" selected.
		int checkedItem = 0;
		String devCountValue = String.format("%d", mDispatchApp.getMapDevCount());

		for (int i = 0; i < items.length; i++)
		{
			String tmp = items[i];

			if(tmp.equals(devCountValue))
			{
				checkedItem = i;
				break;
			}
		}

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int newDevCount = Integer.parseInt(items[which]);
				// The value is saved only when it differs. The app object is updated first, and
				// the preference is written from it, so the two agree.
				if(newDevCount != mDispatchApp.getMapDevCount())
				{
					mDispatchApp.setMapDevCount(newDevCount);

					SharedPreferences.Editor e = mPreferences.edit();
					e.putInt("map_dev_count", mDispatchApp.getMapDevCount());
					e.commit();

					updateMapDevCount();
				}
				// The dialog is dismissed even when the same count is picked again.
				mDlgMapDevCount.dismiss();
			}
		});
		mDlgMapDevCount = builder.create();
		mDlgMapDevCount.show();
	}

	protected void updateMapDevCount(){
		String mapDevCont = String.format("%d", mDispatchApp.getMapDevCount());
		mTvMapDevCount.setText(mapDevCont);
	}

	//Push channel settings Start
	private void setupPushChannel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.setting_push_channel));

		final String[] items = {getString(R.string.setting_push_channel1),
				getString(R.string.setting_push_channel2),
		        getString(R.string.setting_push_channel3),};
		// Only push channel numbers 1 and 2 map to their own index. Any other stored value, such
		// as 0 or 5, opens the dialog with the first item checked.
		int currenItem = (mDispatchApp.getPushChannelNum() == 1 || mDispatchApp.getPushChannelNum() == 2) ? mDispatchApp.getPushChannelNum() : 0;

		builder.setSingleChoiceItems(items, currenItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dialog position 0, 1 or 2 becomes channel number 0, 1 or 2. The number is stored
				// in the app object first and then persisted from it.
				if(which == 0)
				{
					mDispatchApp.setPushChannelNum(0);
				}
				else if( 1 == which)
				{
					mDispatchApp.setPushChannelNum(1);
				}
				else{
					mDispatchApp.setPushChannelNum(2);
				}
				SharedPreferences.Editor e = mPreferences.edit();
				e.putInt("push_channel_num", mDispatchApp.getPushChannelNum());
				e.commit();

				updatePushChannel();
				mDlgPushChannel.dismiss();
			}
		});
		mDlgPushChannel = builder.create();
		mDlgPushChannel.show();
		// The toast appears as soon as the dialog opens, before any choice is made.
		ToastUtil.showToast(this, R.string.setting_prompt);
	}
	//Push channel settings End

	protected void signOut() {

		// Turning auto_login off before going to LoginActivity keeps the next start from logging
		// in by itself; the intent extra passes the same flag.
		SharedPreferences mContext = getSharedPreferences("net.renvonia.gdispatch_cmsv9",MODE_PRIVATE);
		SharedPreferences.Editor editor = mContext.edit();
		editor.putBoolean("auto_login", false);
		editor.commit();

		String url;
		// With alarm push on, the logout URL also carries the push registration id and type=2, and
		// the push alarm service is stopped here. Without alarm push, only the bare logout action
		// is called.
		if (mDispatchApp.getAlarmPush()) {
			url = mDispatchApp.getServerAddress() + "LoginAction_logout.action?isApp=1&register=" + mDispatchApp.getmPushAlarmRid() + "&type=2";
			JiGuangPushAlarmApi.stopPushAlarm(getApplicationContext());
		}
		else{
			url = mDispatchApp.getServerAddress() + "LoginAction_logout.action";
		}
		// The request is asynchronous, and the rest of signOut runs without waiting for it.
		// LogoutResponseListener only logs the reply.
		AsyncHttpClient.sendRequest(this, url,null,new LogoutResponseListener());

		// These flags are set on the app object before LoginActivity is started, so it can see
		// them.
		mDispatchApp.setLogout(true);
		mDispatchApp.setChangeAccount(true);

		Intent it = new Intent();
		it.putExtra("auto_login", false);
		it.setClass(this, LoginActivity.class);
		this.startActivity(it);

		// After the login screen is launched, the main activity is closed, the vehicle list is
		// cleared, and this screen returns RESULT_OK and finishes.
		mDispatchApp.getMainActivity().exit();

		mDispatchApp.clearAllVehicle();
		setResult(RESULT_OK);
		finish();
	}

	protected void showTtsLog() {
		Intent it = new Intent();
		it.setClass(this, TtsMessageActivity.class);
		startActivity(it);
	}

	protected void showPicture() {
		Intent it = new Intent();
		// FileSearchActivity receives the file suffix to match and the folder to search;
		// showRecord passes ".grec" and the record path instead.
		it.putExtra("fileSuffix", ".jpg");
		it.putExtra("searchPath", mDispatchApp.getPicturePath());
		it.setClass(this, FileSearchActivity.class);
		startActivity(it);
	}

	protected void showRecord() {
		Intent it = new Intent();
		it.putExtra("fileSuffix", ".grec");
		it.putExtra("searchPath", mDispatchApp.getRecordPath());
		it.setClass(this, FileSearchActivity.class);
		startActivity(it);
	}

	/**
	 * The array position is the resolution code stored in preferences. It is also the row index
	 * into GDispatchApp.PREFERENCES_quality_items.
	 */
	private String[] str_resolution_items = {
		"CIF(320 X 240)",
		"D1(640 X 480)",
		"720P(1280 X 720)",
		"1080P(1920 X 1080)",
	};

	/**
	 * Reads frame rate, resolution and quality level for one stream from keys with the channel
	 * fixed at 0, for example "video_framerate_chn0_stream1" when streamInfo is 1. It fills the
	 * main or sub text views depending on streamInfo.
	 */
	protected void showVideoEncodeParam(int streamInfo) {
		int frame_rate = mPreferences.getInt(String.format("video_framerate_chn%d_stream%d", 0, streamInfo), GDispatchApp.PREFERENCES_DEFAULT_VIDEO_FRAMERATE[streamInfo]);
		TextView tvFrameRate = null;
		if (streamInfo == 0) {
			tvFrameRate = (TextView)findViewById(R.id.lySetting_tvFrameRate);
		}
		else {
			tvFrameRate = (TextView)findViewById(R.id.lySetting_tvSubFrameRate);
		}
		tvFrameRate.setText(String.format("%d", frame_rate));

		int resolution = mPreferences.getInt(String.format("video_resolution_chn%d_stream%d", 0, streamInfo),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_RESOLUTION[streamInfo]);
		// A stored resolution outside 0..3 is shown as index 1. The same clamped value picks the
		// bitrate row below.
		if(resolution < 0 || resolution >= str_resolution_items.length) resolution = 1;
		TextView tvResolution = null;
		if (streamInfo == 0) {
			tvResolution = (TextView) findViewById(R.id.lySetting_tvResolution);
		}
		else {
			tvResolution = (TextView) findViewById(R.id.lySetting_tvSubResolution);
		}
		tvResolution.setText(str_resolution_items[resolution]);

		int quality_level = mPreferences.getInt(String.format("video_quality_chn%d_stream%d", 0, streamInfo),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_QUALITY[streamInfo]);
		// Levels outside 0..3 fall back to 2.
		if(quality_level < 0 || quality_level >= 4) {
			quality_level = 2;
		}
		// The bitrate comes from the table at [resolution][level]. The level is shown one-based,
		// so a stored level 2 reads as "3 (Nkbps)", where N is the table entry.
		int bitrate = GDispatchApp.PREFERENCES_quality_items[resolution][quality_level];
		TextView tvQuality = null;
		if (streamInfo == 0) {
			tvQuality = (TextView)findViewById(R.id.lySetting_tvQuality);
		}
		else {
			tvQuality = (TextView)findViewById(R.id.lySetting_tvSubQuality);
		}
		tvQuality.setText(String.format("%d (%dkbps)", quality_level+1,bitrate));
	}

	protected void showFrameRate(final int streamInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_frame_rate);

		final int frameRate = mPreferences.getInt(String.format("video_framerate_chn%d_stream%d", 0,streamInfo), GDispatchApp.PREFERENCES_DEFAULT_VIDEO_FRAMERATE[streamInfo]);
		// Offers frame rates 1 through 25, with the label and the value for position i both equal
		// to i+1.
		final int[] item_seconds = new int[25];
		String[] items = new String[25];
		for (int i = 0; i < 25; i++) {
			item_seconds[i] = i + 1;
			items[i] = String.format("%d", i+1);
		}
		// A stored rate outside 1..25 leaves the first item, rate 1, checked.
		int checkedItem = 0;
		for (int i = 0; i < item_seconds.length; i++)
		{
			if(item_seconds[i] == frameRate)
			{
				checkedItem = i;
				break;
			}
		}

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int newFrameRate = item_seconds[which];
				// Picking the current rate again changes nothing; the dialog is closed either way.
				if(newFrameRate != frameRate)
				{
					doChangeFrameRate(streamInfo,newFrameRate);
				}
				mDlgFrameRate.dismiss();
			}
		});
		mDlgFrameRate = builder.create();
		mDlgFrameRate.show();
	}

	/**
	 * Commits the rate, redraws the stream's values, then forwards the change for channel 0 to the
	 * net binder if the app has one. A RemoteException is only printed, and the preference keeps
	 * the new value.
	 */
	protected void doChangeFrameRate(int streamInfo,int frameRate) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt(String.format("video_framerate_chn%d_stream%d", 0,streamInfo), frameRate);
		e.commit();

		showVideoEncodeParam(streamInfo);

		if(mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().doChangeFrameRate(0,streamInfo, frameRate);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The stored resolution code picks the checked row, and the labels come from
	 * str_resolution_items. The dialog is kept in the mDlgQuality field, which its handler
	 * dismisses.
	 */
	protected void showResolution(final int streamInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_resolution);

		final int resolution = mPreferences.getInt(String.format("video_resolution_chn%d_stream%d", 0, streamInfo),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_RESOLUTION[streamInfo]);

		// Position and resolution code are the same here, so which can be stored directly.
		final int[] item_resolutions = { 0,1,2,3 };
		int checkedItem = 0;
		for (int i = 0; i < item_resolutions.length; i++)
		{
			if(item_resolutions[i] == resolution) {
				checkedItem = i;
				break;
			}
		}

		builder.setSingleChoiceItems(str_resolution_items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int newResolution = item_resolutions[which];
				if(newResolution != resolution) {
					doChangeResolution(streamInfo,newResolution);
				}
				mDlgQuality.dismiss();
			}
		});
		mDlgQuality = builder.create();
		mDlgQuality.show();
	}
	protected void doChangeResolution(int streamInfo, int resolution) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt(String.format("video_resolution_chn%d_stream%d", 0,streamInfo), resolution);
		e.commit();

		showVideoEncodeParam(streamInfo);

		if(mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().doChangeResolution(0,streamInfo,resolution);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Builds one label per quality level, using the number of levels in row 0 of the table and
	 * bitrates from the row of the stored resolution. Both stored values are used exactly as read
	 * from preferences. The dialog is kept in mDlgResolution.
	 */
	protected void showQuality(final int streamInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_picture_quality);

		final int quality_level = mPreferences.getInt(String.format("video_quality_chn%d_stream%d", 0, streamInfo),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_QUALITY[streamInfo]);
		final int resolution = mPreferences.getInt(String.format("video_resolution_chn%d_stream%d", 0, streamInfo),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_RESOLUTION[streamInfo]);

		String[] items = new String[GDispatchApp.PREFERENCES_quality_items[0].length];
		for (int i = 0; i < GDispatchApp.PREFERENCES_quality_items[0].length; i++) {
			items[i] = String.format("%d (%dkbps)", i+1, GDispatchApp.PREFERENCES_quality_items[resolution][i]);
		}

		builder.setSingleChoiceItems(items, quality_level, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the other dialogs, this one calls doChangeQuality even when the same
				// level is picked again.
				doChangeQuality(streamInfo,resolution,which);
				mDlgResolution.dismiss();
			}
		});
		mDlgResolution = builder.create();
		mDlgResolution.show();
	}

	/**
	 * Preferences keep the level index, not the bitrate. The net binder receives the bitrate
	 * looked up from the table for the resolution that was read when the dialog opened.
	 */
	protected void doChangeQuality(int streamInfo,int resolution,int item) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt(String.format("video_quality_chn%d_stream%d", 0,streamInfo), item);
		e.commit();

		showVideoEncodeParam(streamInfo);
		int bitrate = GDispatchApp.PREFERENCES_quality_items[resolution][item];
		if(mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().doChangeBitrate(0,streamInfo, bitrate);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}

	protected void showChnCount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_channel_num);

		// A missing chn_count counts as 1, both here and in updateChnCount.
		final int chnCount = mPreferences.getInt("chn_count", 1);

		final int[] item_chn_counts = {1,2,3,4,5,6,7,8};
		String[] items = new String[8];
		// The loop rewrites the same values 1..8 the array already holds, and builds the matching
		// labels.
		for (int i = 0; i < 8; i++) {
			item_chn_counts[i] = i+1;
			items[i] = String.format("%d", i+1);
		}
		int checkedItem = 0;
		for (int i = 0; i < item_chn_counts.length; i++)
		{
			if(item_chn_counts[i] == chnCount)
			{
				checkedItem = i;
				break;
			}
		}

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int newChnCount = item_chn_counts[which];
				if(newChnCount != chnCount)
				{
					doChangeChnCount(newChnCount);
				}
				mDlgChnCount.dismiss();
			}
		});
		mDlgChnCount = builder.create();
		mDlgChnCount.show();
	}
	/**
	 * Commits the count, forwards it to the net binder if one exists, and then refreshes the label
	 * from preferences.
	 */
	protected void doChangeChnCount(int newChnCount) {

		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt("chn_count", newChnCount);
		e.commit();

		if(mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().setChnCount(newChnCount);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}

		updateChnCount();
	}
	protected void updateChnCount() {

		int chnCount = mPreferences.getInt("chn_count", 1);

		final TextView tvVideoCount = (TextView)findViewById(R.id.lySetting_tvChnCount);
		tvVideoCount.setText(String.format("%d", chnCount));
	}

	protected void showGpsInterval() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_gps_interval);

		// A missing gps_interval counts as 10, both here and in updateGpsInterval.
		final int gpsInterval = mPreferences.getInt("gps_interval", 10);

		// These nine values are the only intervals offered. A stored value not among them leaves 5
		// checked.
		final int[] item_gps_intervals = {5,10,15,20,25,30,45,60,120};
		String[] items = new String[9];
		for (int i = 0; i < item_gps_intervals.length; i++) {
			items[i] = String.format("%d", item_gps_intervals[i]);
		}
		int checkedItem = 0;
		for (int i = 0; i < item_gps_intervals.length; i++)
		{
			if(item_gps_intervals[i] == gpsInterval)
			{
				checkedItem = i;
				break;
			}
		}

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int newInterval = item_gps_intervals[which];
				if(newInterval != gpsInterval)
				{
					doChangeGpsInterval(newInterval);
				}
				mDlgGpsInterval.dismiss();
			}
		});
		mDlgGpsInterval = builder.create();
		mDlgGpsInterval.show();
	}
	/**
	 * Same order as the channel count: commit, forward to the binder when present, then redraw the
	 * label.
	 */
	protected void doChangeGpsInterval(int newInterval) {

		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt("gps_interval", newInterval);
		e.commit();

		if(mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().setGpsInterval(newInterval);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}

		updateGpsInterval();
	}
	protected void updateGpsInterval() {

		int gpsInterval = mPreferences.getInt("gps_interval", 10);

		final TextView tvGpsInterval = (TextView)findViewById(R.id.lySetting_tvGpsInterval);
		tvGpsInterval.setText(String.format("%d", gpsInterval));
	}

	protected void showVideoOrientation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_image_direction);

		final int videoOrientation = mPreferences.getInt("video_orientation", 0);

		// Position 0 stores orientation 0 and position 1 stores 1. updateVideoOrientation shows
		// the first label for 0 and the second for any other value.
		final int[] item_video_orientation = {0,1};
		String[] items = new String[2];
		items[0] = getString(R.string.set_direction_level);
		items[1] = getString(R.string.set_direction_vertical);
		int checkedItem = 0;
		for (int i = 0; i < item_video_orientation.length; i++)
		{
			if(item_video_orientation[i] == videoOrientation)
			{
				checkedItem = i;
				break;
			}
		}

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int newVideoOrientation = item_video_orientation[which];
				if(newVideoOrientation != videoOrientation)
				{
					doChangeVideoOrientation(newVideoOrientation);
				}
				mDlgVideoOrientation.dismiss();
			}
		});
		mDlgVideoOrientation = builder.create();
		mDlgVideoOrientation.show();
	}

	/**
	 * Orientation is only persisted and redrawn; nothing is sent to the net binder.
	 */
	protected void doChangeVideoOrientation(int newVideoOrientation) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt("video_orientation", newVideoOrientation);
		e.commit();

		updateVideoOrientation();
	}

	protected void updateVideoOrientation() {
		int videoOrientation = mPreferences.getInt("video_orientation", 0);

		final TextView tvVideoOrientation = (TextView)findViewById(R.id.lySetting_tvVideoOrientation);
		if(videoOrientation == 0) {
			tvVideoOrientation.setText(getString(R.string.set_direction_level));
		}
		else {
			tvVideoOrientation.setText(getString(R.string.set_direction_vertical));
		}
	}

	protected void showCameraSwitch() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_camera_switch);

		// Only the front constant opens with the first item checked; any other camera type checks
		// the second.
		int currentItem = mDispatchApp.getCameraType() != GDispatchApp.Camera_UNIT_Front ? 1 : 0;
		final String[] items = {
				getString(R.string.camera_unit_front),
				getString(R.string.camera_unit_back) };

		builder.setSingleChoiceItems(items, currentItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if( which == 0) {
					mDispatchApp.setCameraType(GDispatchApp.Camera_UNIT_Front);
				} else {
					mDispatchApp.setCameraType(GDispatchApp.Camera_UNIT_Back);
				}

				// The choice is written to the app object first, because doChangeCameraSwitch
				// persists whatever getCameraType() returns.
				doChangeCameraSwitch();
				mDlgCameraSwitch.dismiss();
			}
		});
		mDlgCameraSwitch = builder.create();
		mDlgCameraSwitch.show();
	}

	protected void doChangeCameraSwitch() {

		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt("Camera_Switch", mDispatchApp.getCameraType());
		e.commit();

		updateCameraFrontBack();
	}

	/**
	 * A missing Camera_Switch counts as 1. A stored 0 selects the front constant, and every other
	 * value selects the back constant. Both branches also set the app's camera type, so the app
	 * object follows preferences.
	 */
	protected void updateCameraFrontBack() {
		int iSwith = mPreferences.getInt("Camera_Switch", 1);

		final TextView tvGpsInterval = (TextView)findViewById(R.id.lySetting_tvCameraSwitch);
		if( iSwith == 0) {
			mDispatchApp.setCameraType(GDispatchApp.Camera_UNIT_Front);
			tvGpsInterval.setText(getString(R.string.camera_unit_front));
		} else {
			mDispatchApp.setCameraType(GDispatchApp.Camera_UNIT_Back);
			tvGpsInterval.setText(getString(R.string.camera_unit_back));
		}
	}
	protected void showMapType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_map_type);

		// An entry gets a label only when its getnBit() equals its list position. The checked item
		// is the last entry whose map type equals the app's current type, and it stays 0 when none
		// matches.
		int len = mLMapType.size();
		String[] items = new String[len];
		int currentItem =0;
		for (int i = 0; i < len; i++) {

			if(i==mLMapType.get(i).getnBit()){
				items[i] = mLMapType.get(i).getMapStr();
			}
			if(mDispatchApp.getMapType() == mLMapType.get(i).getMapType())
			{
				currentItem = i;
			}
		}

		builder.setSingleChoiceItems(items, currentItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int nMapType = mDispatchApp.getMapType();
				// The app's map type changes only when the chosen entry's getnBit() equals the
				// chosen position. Comparing against the type saved beforehand decides whether
				// anything is persisted.
				if(mLMapType.get(which).getnBit() == which){
					mDispatchApp.setMapType(mLMapType.get(which).getMapType());
				}
				
				if(nMapType != mDispatchApp.getMapType())
				{
					doChangeMapType();
					// 当设置地图类型发生变化时必须清除经纬度信息，重新获取新地图对应的经纬度数据
					mDispatchApp.setIsClearGpsInfo(true);
					ToastUtil.showToast(SettingActivity.this, R.string.map_change_tip);
				}
				mDlgMapType.dismiss();
			}
		});
		mDlgMapType = builder.create();
		mDlgMapType.show();
	}

	/**
	 * Persists the map type taken from the app object and redraws its label.
	 */
	protected void doChangeMapType() {

		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt("map_type", mDispatchApp.getMapType());
		e.commit();

		updateMapType();
	}

	protected void updateMapType() {
		String mapTypeValue = getString(R.string.map_baidu);

		// Codes 1, 3, 4, 10 and 11 each select their own label. Every other code keeps the default
		// label set above.
		if(mDispatchApp.getMapType() == 1){
			mapTypeValue = getString(R.string.map_google);
		}else if(mDispatchApp.getMapType() == 3){
			mapTypeValue = getString(R.string.map_bing);
		}else if(mDispatchApp.getMapType() == 4){
			mapTypeValue = getString(R.string.map_gaoDe);
		}else if(mDispatchApp.getMapType() == 10){
			mapTypeValue = getString(R.string.map_OSM);
		}else if(mDispatchApp.getMapType() == 11){
			mapTypeValue = getString(R.string.map_GoogleTitles);
		}

		mTvMapType.setText(mapTypeValue);
	}

	protected void showControlParamType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_control_param_type);

		int tmpType = mDispatchApp.getControlParamType();
		// Types above 3 open the dialog with the first item checked.
		int currentItem = tmpType > 3 ? 0 : tmpType;
		final String[] items = {
				getString(R.string.setting_control_param_type_close_video),
				getString(R.string.setting_control_param_type_close_video_no_operation),
				getString(R.string.setting_control_param_type_close_talkback_monitor) };

		builder.setSingleChoiceItems(items, currentItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dialog position 0, 1 or 2 becomes type 0, 1 or 2 in the app object, and
				// doChangeControlParamType then persists that value.
				if( which == 0) {
					mDispatchApp.setControlParamType(0);
				} else if(1 == which){
					mDispatchApp.setControlParamType(1);
				} else{
					mDispatchApp.setControlParamType(2);
				}

				doChangeControlParamType();
				mDlgControlParamType.dismiss();
			}
		});
		mDlgControlParamType = builder.create();
		mDlgControlParamType.show();
	}

	protected void doChangeControlParamType() {

		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt("control_param_type", mDispatchApp.getControlParamType());
		e.commit();

		updateControlParamType();
	}

	/**
	 * Type 1 and type 2 have their own labels; any other type shows the first label. The parameter
	 * rows are redrawn for the same type.
	 */
	protected void updateControlParamType() {
		String typeValue = getString(R.string.setting_control_param_type_close_video);

		if(mDispatchApp.getControlParamType() == 1){
			typeValue = getString(R.string.setting_control_param_type_close_video_no_operation);
		}else if(mDispatchApp.getControlParamType() == 2){
			typeValue = getString(R.string.setting_control_param_type_close_talkback_monitor);
		}

		updateControlParam(mDispatchApp.getControlParamType());
		mTvControlParamType.setText(typeValue);
	}

	/**
	 * Each parameter uses a key with the type appended, for example "control_param_duration2" for
	 * type 2. The defaults come from arrays indexed by the same type, so the type must be a valid
	 * index into them.
	 */
	protected void updateControlParam(int controlType) {

		int durationValue = mPreferences.getInt(String.format("control_param_duration%d", controlType),
				GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_DURATION[controlType]);

		boolean approachValue = mPreferences.getBoolean(String.format("control_param_approach%d", controlType),
				GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_APPROACH[controlType]);

		int promptDurationValue = mPreferences.getInt(String.format("control_param_promptduration%d", controlType),
				GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_PROMPTDURATION[controlType]);

		mTvControlParamDuration.setText(String.valueOf(durationValue));

		// The prompt duration row is shown and filled only when approach is on; otherwise it is
		// hidden and keeps its old text.
		if (approachValue == true) {
			mLyPromptDuration.setVisibility(View.VISIBLE);
			mTvControlParamApproach.setText(getString(R.string.setting_control_param_remind_close));
			mTvControlParamPromptDuration.setText(String.valueOf(promptDurationValue));
		} else {
			mLyPromptDuration.setVisibility(View.GONE);
			mTvControlParamApproach.setText(getString(R.string.setting_control_param_auto_close));
		}
	}

	/**
	 * Opens an editor for the three parameters of the app's current control type, filled from
	 * preferences with the same keys and defaults as updateControlParam. The type is captured when
	 * the dialog opens, so saving always writes to that type's keys.
	 */
	protected void showControlParam() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View tableLayout = factory.inflate(R.layout.edit_text_control_param, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(tableLayout);

		final int controlParamType = mDispatchApp.getControlParamType();

		final int duration = mPreferences.getInt(String.format("control_param_duration%d", controlParamType),
				GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_DURATION[controlParamType]);

		final boolean approach = mPreferences.getBoolean(String.format("control_param_approach%d", controlParamType),
				GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_APPROACH[controlParamType]);

		final int promptDuration = mPreferences.getInt(String.format("control_param_promptduration%d", controlParamType),
				GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_PROMPTDURATION[controlParamType]);

		final EditText duration_edit = (EditText) tableLayout.findViewById(R.id.editTextDuration);
		final ToggleButton approach_tgb = (ToggleButton) tableLayout.findViewById(R.id.toggleButtonApproach);
		final EditText promptDuration_edit = (EditText) tableLayout.findViewById(R.id.editTextPromptDuration);
		final TableRow promptDuration_edit_pow = (TableRow) tableLayout.findViewById(R.id.tableRowPromptDuration);

		duration_edit.setText(String.valueOf(duration));

		approach_tgb.setChecked(approach);

		// Toggling approach on shows the prompt row and resets its text to the stored value;
		// toggling it off only hides the row.
		approach_tgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean value = approach_tgb.isChecked();

				if (value == true) {
					promptDuration_edit_pow.setVisibility(View.VISIBLE);
					promptDuration_edit.setText(String.valueOf(promptDuration));
				} else {
					promptDuration_edit_pow.setVisibility(View.GONE);
				}
			}
		});

		if (approach == true) {
			promptDuration_edit_pow.setVisibility(View.VISIBLE);
			promptDuration_edit.setText(String.valueOf(promptDuration));
		} else {
			promptDuration_edit_pow.setVisibility(View.GONE);
		}

        builder.setTitle(R.string.setting_control_param_title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				final boolean approachResult = approach_tgb.isChecked();

				String PromptDuration = promptDuration_edit.getText().toString();
				// Empty prompt text counts as 0. With approach on, a prompt over 30 shows a
				// warning and returns before anything is saved or sent. For example, 31 is refused
				// and 30 is accepted.
				int promptDurationInt = 0;
				if( null == PromptDuration || PromptDuration.equals("")){

				} else{
					promptDurationInt = Integer.valueOf(PromptDuration);
					if(approachResult == true && promptDurationInt > 30){
						Toast.makeText(getActivity().getApplicationContext(),getString(R.string.setting_control_param_remind),	Toast.LENGTH_LONG).show();
						return ;
					}
				}
				// An empty duration also ends the handler before anything is saved or sent.
				if (duration_edit.getText().toString().equals("")) {
					return;
				}
				// The server's type number is the stored type plus one, so type 0 is sent as "1".
				String typeParam = String.valueOf(controlParamType+1);

				SharedPreferences.Editor e = mPreferences.edit();
				e.putInt(String.format("control_param_duration%d", controlParamType), Integer.valueOf(duration_edit.getText().toString()));
				e.putBoolean(String.format("control_param_approach%d", controlParamType), approach_tgb.isChecked());

				// The prompt duration is stored only when approach is on. Turning approach off
				// keeps the old stored prompt value.
				if (approachResult == true) {
					e.putInt(String.format("control_param_promptduration%d", controlParamType), promptDurationInt);
				}
				e.commit();

				// p2 is 1 or 0 depending on the approach toggle. p3 always carries the prompt
				// field's text, even when its row is hidden.
				String inputUrl = (approachResult == true) ?
						mDispatchApp.getServerAddress() + "StandardUserAction_setParamInfo.action" + "?type=" + typeParam + "&p1=" + duration_edit.getText().toString() + "&p2=1" + "&p3=" + promptDuration_edit.getText().toString() :
						mDispatchApp.getServerAddress() + "StandardUserAction_setParamInfo.action" + "?type=" + typeParam + "&p1=" + duration_edit.getText().toString() + "&p2=0" + "&p3=" + promptDuration_edit.getText().toString();

				final String url = inputUrl;
				AsyncHttpClient.sendRequest(SettingActivity.this,url,null,new ControlParamResponseListener());

				// Redraws the settings rows from the values just committed. The HTTP reply does
				// not affect them.
				updateControlParam(controlParamType);

				mDlgControlParam.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDlgControlParam.dismiss();
			}
		});

		mDlgControlParam = builder.create();
		mDlgControlParam.show();
	}

	/**
	 * The reply handler has an empty body, so the server's answer to a parameter change is not
	 * examined.
	 */
	private final class ControlParamResponseListener extends AbstractAsyncResponseListener implements AsyncResponseListener {
		@Override
		public void onResponseReceived(Throwable error) {
		}
	}

	/**
	 * Reads the stored flag, inverts it, commits it, and sets the toggle from preferences. The
	 * other boolean toggles below follow the same pattern with their own keys and defaults:
	 * video_encode and push_alarm default to true, audio_samples_16k and map_server to false.
	 */
	protected void doChangeUsedCamera() {
		boolean usedCamera = mPreferences.getBoolean("used_camera", GDispatchApp.PREFERENCES_DEFAULT_USED_CAMERA);

		usedCamera = !usedCamera;
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean("used_camera", usedCamera);
		e.commit();

		updateUsedCamera();
	}

	protected void updateUsedCamera() {
		boolean usedCamera = mPreferences.getBoolean("used_camera", GDispatchApp.PREFERENCES_DEFAULT_USED_CAMERA);
		mBtnUsedCamera.setChecked(usedCamera);
	}

	protected void doChangeVideoEncode() {
		boolean isVideoEncode = mPreferences.getBoolean("video_encode", true);

		isVideoEncode = !isVideoEncode;
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean("video_encode", isVideoEncode);
		e.commit();

		updateVideoEncode();
	}

	protected void updateVideoEncode() {
		boolean isVideoEncode = mPreferences.getBoolean("video_encode", true);
		mBtnVideoEncode.setChecked(isVideoEncode);
	}

	protected void doChangePushAlarm() {
		boolean pushAlarm = mPreferences.getBoolean("push_alarm", true);

		pushAlarm = !pushAlarm;
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean("push_alarm", pushAlarm);
		e.commit();

		// The toast is shown before the refresh. When the new value is false, updatePushAlarm also
		// stops the push alarm service.
		ToastUtil.showToast(this, R.string.alarmpush_change_tip);
		updatePushAlarm();
	}

	protected void updatePushAlarm() {
		boolean pushAlarm = mPreferences.getBoolean("push_alarm", true);
		mBtnPushAlarm.setChecked(pushAlarm);
		if (!pushAlarm) {
			JiGuangPushAlarmApi.stopPushAlarm(getApplicationContext());
		}
	}

	protected void doChangeAudioSamples16K() {
		boolean isAudioSamples16K = mPreferences.getBoolean("audio_samples_16k", false);

		isAudioSamples16K = !isAudioSamples16K;
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean("audio_samples_16k", isAudioSamples16K);
		e.commit();

		ToastUtil.showToastEx(this, this.getString(R.string.audioSamples16K_change_tip));
		updateAudioSamples16K();
	}

	protected void updateAudioSamples16K() {
		boolean isAudioSamples16K = mPreferences.getBoolean("audio_samples_16k", false);
		mBtnAudioSamples16K.setChecked(isAudioSamples16K);
	}

	/**
	 * Channel numbers 1 and 2 have their own labels. Any other number shows the first label, which
	 * matches the first item that setupPushChannel checks.
	 */
	protected void updatePushChannel(){
		String strPushChannel = getString(R.string.setting_push_channel1);

		if(mDispatchApp.getPushChannelNum()==1){
			strPushChannel = getString(R.string.setting_push_channel2);
		} else if(mDispatchApp.getPushChannelNum()==2){
			strPushChannel = getString(R.string.setting_push_channel3);
		}
		mTvPushChannelValue.setText(strPushChannel);
	}

	protected void doChangeEcho() {
		boolean isEcho = mPreferences.getBoolean("used_echo", GDispatchApp.PREFERENCES_IS_USER_ECHO);

		isEcho = !isEcho;
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean("used_echo", isEcho);
		e.commit();

		ToastUtil.showToast(this, R.string.echo_change_tip);
		updateEcho();
	}

	protected void updateEcho() {
		boolean isEcho = mPreferences.getBoolean("used_echo", GDispatchApp.PREFERENCES_IS_USER_ECHO);
		mBtnEcho.setChecked(isEcho);
	}

	/**
	 * Unlike the other toggles, this one also stores the new flag in the app object before
	 * committing it.
	 */
	protected void doChangeServerMap() {
		boolean mapServer = mPreferences.getBoolean("map_server", false);

		mapServer = !mapServer;
		mDispatchApp.setServerMap(mapServer);
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean("map_server", mapServer);
		e.commit();

		ToastUtil.showToast(this, R.string.map_change_tip);
		updateServerMap();
	}

	protected void updateServerMap() {
		boolean mapServer = mPreferences.getBoolean("map_server", false);
		mBtnMapServer.setChecked(mapServer);
	}

	 /**
	  * Handles the logout reply by logging it. The response is logged only while the activity is
	  * not finishing.
	  */
	 final class LogoutResponseListener extends AbstractAsyncResponseListener implements AsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject response) {

			if (!isFinishing()) {
				logger.log(Level.INFO, "LogoutResponseListener "+ response.toString());
			}
			try {
				// Reading "result" throws JSONException when the key is missing, and that
				// exception is caught and logged below.
				int result = response.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
				logger.log(Level.INFO, "LogoutResponseListener faile @@@ JSONException "+ e.getMessage());
			}
		}

		@Override
		protected void onFailure(Throwable error) {
			logger.log(Level.INFO, "DeviceResponseListener onFailure "+ error.toString());

			isFinishing();
		}
	}
	/**
	 * Opens the map device count dialog for the row wired up in onCreate.
	 */
	final class MapDevCountClickListener implements View.OnClickListener {
		public void onClick(View v) {
			
			setupMapDevCount();
		}
	}
}
