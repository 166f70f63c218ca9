/*
 * Shows the dispatch app's member group list in a RecyclerView and drives push-to-talk, audio file
 * recording, group text-to-speech, live video and snapshot upload for the current member.
 * onCreateView inflates the layout once, and InitDate wires up the adapter, the floating buttons
 * and two PttAudioRecorder instances, then registers MessageReceiver for push broadcasts. The
 * floating buttons and the recorders' ready check first require a current MemberInfo whose status
 * is 1, then work through the app's net binder. Camera 0 is created before a capture or live
 * session and released when the result comes back through onTabActivityResult. Broadcasts redraw
 * the list and show talk or file-playback status using the name that doPttTalk recorded.
 */
package net.renvonia.gdispatch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ddz.floatingactionbutton.FloatingActionButton;
import com.ddz.floatingactionbutton.FloatingActionMenu;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.renvonia.adapter.MemberListAdapter;
import net.renvonia.api.NetStream;
import net.renvonia.common.util.BitmapUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.view.LiveActivity;
import net.renvonia.gdispatch.widget.AudioRecordButton;
import net.renvonia.gdispatch.widget.AudioRecordFlButton;
import net.renvonia.gdispatch.widget.AudioRecordStrategy;
import net.renvonia.gdispatch.widget.RecyclerViewSpacesItemDecoration;
import net.renvonia.gdispatch.widget.TextDeliveryDialogLayout;

public class MemberListFragment extends Fragment {
	
	private static final Logger logger = LoggerFactory.getLogger();
	private Activity mActivity;
	private View mMemListView;
	private RecyclerView mRecyclerView;
	private MemberListAdapter mAdapter;
	private GDispatchApp mDispatchApp;
	private Context mContext;
	
	private FloatingActionMenu mFabMenu;
	private FloatingActionButton mFlGroupTts;
	private FloatingActionButton mFlCapture;
	private FloatingActionButton mFlLive;
	
	private AlertDialog mDlgText;
	private AlertDialog mDlgCapture;
	private SharedPreferences mPreferences;
	private TextDeliveryDialogLayout mDialog;
	
	/**
	 * Capture type sent with the next uploaded snapshot. It is reset to 0 each time the type
	 * dialog opens and set to the chosen index plus one. Leaving the preselected first item
	 * untouched sends 0, while tapping it sends 1.
	 */
	private int mPicType;

	/**
	 * Group list taken from GDispatchApp in InitDate and handed to the adapter; the broadcasts
	 * only redraw it, they never reload it here.
	 */
	private List<MemberGroup> mGroupList;

	private AudioRecordButton mBtnPttSound;

	/**
	 * Two recorders share one strategy class: this one (file mode false) requests live talk, while
	 * mPttAudioFile records an audio file.
	 */
	private PttAudioRecorder mPttRecordSound;
	private View mViewRecordSound;

	private AudioRecordFlButton mFlBtnRecordAudioFile;
	private PttAudioRecorder mPttAudioFile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so the layout and InitDate run only on the first call;
		// later calls return the same view with its adapter and listeners already attached.
		if (mMemListView == null) {
			mMemListView = inflater.inflate(R.layout.member_list_fragment, container, false);
			isInit = true;
			InitDate();
		}
		return mMemListView;
	}

	private void InitDate() {

		// InitDate proceeds only after onCreateView has set isInit, and isLoadOver makes it a
		// one-time setup, so listeners and the receiver are never registered twice.
		if (!isInit)
			return;

		if (isLoadOver)
			return;
		isLoadOver = true;
		mActivity = getActivity();//获取Activity
		mContext = getActivity();
		mDispatchApp = (GDispatchApp) mActivity.getApplication();
		mGroupList = mDispatchApp.getGroupList();
		// Private preferences that are handed to TextDeliveryDialogLayout when the group TTS
		// button is pressed.
		mPreferences = mActivity.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		mRecyclerView = mMemListView.findViewById(R.id.member_recyclerView);
		
		mAdapter = new MemberListAdapter(mContext, mDispatchApp);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(3,0,3,3));
		
		// The screen is redrawn from this data only when MessageReceiver calls
		// notifyDataSetChanged.
		mAdapter.setData(mGroupList);

		mFabMenu = mMemListView.findViewById(R.id.fab1);
		mFlCapture = mMemListView.findViewById(R.id.fl_capture);
		mFlLive = mMemListView.findViewById(R.id.fl_live);
		mFlGroupTts = mMemListView.findViewById(R.id.fl_tts);

		ButtonClickListener listener = new ButtonClickListener();
		mFlCapture.setOnClickListener(listener);
		mFlLive.setOnClickListener(listener);
		mFlGroupTts.setOnClickListener(listener);

		mBtnPttSound = mMemListView.findViewById(R.id.member_btn_ptt);
		mPttRecordSound = new PttAudioRecorder(false);
		mBtnPttSound.setAudioRecord(mPttRecordSound);
		mBtnPttSound.setCancelTip(getString(R.string.Release_finger_cancel_speak),
				getString(R.string.Swipe_up_cancel_speak));

		mFlBtnRecordAudioFile = mMemListView.findViewById(R.id.lf_audio_file);
		mPttAudioFile = new PttAudioRecorder(true);
		mFlBtnRecordAudioFile.setAudioRecord(mPttAudioFile);
		mFlBtnRecordAudioFile.setCancelTip(getString(R.string.Release_finger_cancel_soundrecord),
				getString(R.string.Swipe_up_cancel_soundrecord));

		// 使用空的VmPolicy，允许通过file:// Uri传递拍照文件
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// Registered against the activity context, which onDestroy also uses to unregister.
		registerMessageReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mMessageReceiver != null) {
			// Uses the same context as registerMessageReceiver; clearing the field lets a later
			// registerMessageReceiver call register again.
			mContext.unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	// 按键响应监听
		final class ButtonClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				// Every button needs a current member whose status value is 1; a missing member
				// and any other status both give the same group-idle toast.
				MemberInfo currentMember = mDispatchApp.getCurrentMemberInfo();
				if(currentMember == null)
				{
					ToastUtil.showToastEx(mContext, getString(R.string.ptt_err_group_idle));
					return;
				}
				
				if(currentMember.getStatus().intValue() != 1)
				{
					ToastUtil.showToastEx(mContext, getString(R.string.ptt_err_group_idle));
					return;
				}
				
				if (v.equals(mFlCapture))
				{
					snapshotPicture();
				}
				else if (v.equals(mFlLive))
				{
					liveVideo(false);
				}
				else if (v.equals(mFlGroupTts))
				{
					// A new dialog is built on every press from the member's name, the preferences
					// and the app.
					mDialog = new TextDeliveryDialogLayout(mActivity, mPreferences,currentMember.getName(),mDispatchApp);
					mDialog.show();
				}
			}
		}

private MessageReceiver mMessageReceiver;

	/**
	 * Display name from the last talk request, set by doPttTalk; while it is null, the talk-start
	 * and file-playback-start broadcasts show nothing.
	 */
	private String mCurrentTalkId;
	private String mTalkStatus;
	private String mPlayFileStatus;
	/**
	 * Kept so that PLAYFILE_END can cancel the long playback toast before it times out.
	 */
	private Toast mPlayFileToast;
	private boolean isVisible = false;
	private boolean isInit = false;
	private boolean isLoadOver = false;


	// push处理实现
	public void registerMessageReceiver() {
		if(mMessageReceiver == null)
		{
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			// Priority only orders delivery of ordered broadcasts. On API 33 and later the
			// receiver is registered as not exported, so broadcasts sent by other apps are not
			// delivered to it.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_PTT_TALK_ACTION");					// 对讲请求
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_START");					// 对讲开始
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_END");						// 对讲结束
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_START");					// 文件广播开始
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_END");						// 文件广播结束
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");			// 刷新列表
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_CURRENT_STATUS_ACTION");	// 刷新状态
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION");			// 刷新状态
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mMessageReceiver, filter);
			}
		}
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The three refresh actions all do the same thing: they redraw every row from the
			// adapter's current data without reloading it.
			if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION".equals(intent.getAction()))
			{
				mAdapter.notifyDataSetChanged();
				return;
			}
			else if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_CURRENT_STATUS_ACTION".equals(intent.getAction()))
			{
				mAdapter.notifyDataSetChanged();
				return;
			}
			else if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION".equals(intent.getAction()))
			{
				mAdapter.notifyDataSetChanged();
				return;
			}
			else if("net.renvonia.MESSAGE_RECEIVED_PTT_TALK_ACTION".equals(intent.getAction()))
			{
				// Missing extras default to 0, which doPttTalk accepts; it ignores only negative
				// ids.
				int groupId = intent.getIntExtra("groupId", 0);
				int terminalId = intent.getIntExtra("terminalId", 0);
				
				// 对讲请求
				doPttTalk(groupId, terminalId);
				return;
			}else if("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_START".equals(intent.getAction()))
			{
				if(mCurrentTalkId == null)
				{
					return;
				}

				// 对讲开始
				mTalkStatus = (mCurrentTalkId + getString(R.string.map_list_text_talk));
				ToastUtil.showToastLongEx(mContext,mTalkStatus);
				return;
			}
			else if("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_END".equals(intent.getAction()))
			{
				// 对讲结束
				return;
			}
			else if("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_START".equals(intent.getAction()))
			{
				if(mCurrentTalkId == null)
				{
					return;
				}
				
				// 文件广播开始
				mPlayFileStatus = (mCurrentTalkId + getString(R.string.map_list_text_record_play));
				mPlayFileToast = Toast.makeText(mContext, mPlayFileStatus, Toast.LENGTH_LONG);
				mPlayFileToast.show();
								
				return;
			}
			else if("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_END".equals(intent.getAction()))
			{
				// 文件广播结束
				if (mPlayFileToast != null)
				{
					mPlayFileToast.cancel();
				}
				
				return;
			}
		}
	}

	// 文本下发
	private void uploadTextInfo(boolean bIsGroupTts, int nTerminlId, int nGroupId)
	{
		final EditText TextContent = new EditText(mContext);
		TextContent.setInputType(InputType.TYPE_CLASS_TEXT);
		InputFilter[] filter = new InputFilter[1];
		// Limits the typed text to 128 characters before it is sent as TTS.
		filter[0] = new InputFilter.LengthFilter(128);
		TextContent.setFilters(filter);
		mDlgText = new AlertDialog.Builder(mContext).setTitle(R.string.map_list_text_send_text).setView(TextContent)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String inputString = TextContent.getText().toString();
						// Empty input shows the content prompt toast and sends nothing; the dialog
						// still closes, as a positive button does by default.
						if (inputString.equals("")) {
							Toast.makeText(mContext, getString(R.string.map_list_text_send_text_content) + inputString, Toast.LENGTH_LONG)
									.show();
						} else {
							try {
								// Group TTS first adds an alarm record through the binder, then
								// sends to the given group and terminal with flag 1; a
								// single-terminal send uses group 0 and flag 0.
								if(bIsGroupTts)
								{
									mDispatchApp.getNetBind().AddAlarmInfo(113, 99, 1, 0, 0, 0, 0, 0, 0, 0, 0, inputString);
									NetStream.PttSendTts(nGroupId, nTerminlId, 1, inputString);
								}
								else
								{
									NetStream.PttSendTts(0, nTerminlId, 0, inputString);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
								return;
							}
							logger.info("MonitorActivity uploadtTextInfo input:" + inputString);
							// The waiting toast shows for non-empty input only when the send did
							// not throw a RemoteException.
							Toast.makeText(mContext, getString(R.string.map_list_text_send_text_waitting), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null).create();
		mDlgText.show();
	}
	
	// 视频监控-->实时视频
	private void liveVideo(boolean bGroup)
	{
		// Camera 0 is created on the service side before LiveActivity starts. onTabActivityResult
		// releases it for request 1101 whatever the result, provided the host activity forwards
		// that result.
		if (mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().AppCreateCamera(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent(getActivity(), LiveActivity.class);
		// bGroup becomes the autolive extra; the live button always passes false.
		intent.putExtra("autolive", bGroup);
		mActivity.startActivityForResult(intent, 1101);
	}
	
	// 视频监控——>拍照
	private void snapshotPicture()
	{
		final String[] items = {
				getString(R.string.preview_toolbar_capture),
				getString(R.string.Monitor_menu_face_recognition)
		};
		mPicType=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
	    builder.setTitle(getString(R.string.Monitor_menu_pic_type));   
	    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {  
	  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {
	        	// which is the 0-based item index, so tapping the second item gives type 2.
	        	mPicType = which + 1;
	        }  
	    }); 
	    
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (mDispatchApp.getNetBind() != null) {
					try {
						mDispatchApp.getNetBind().AppCreateCamera(0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Uri imageUri = Uri.fromFile(new File(getCaptureFile()));
				Intent intentcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// If no app handles image capture, the camera created above is released at once
				// and nothing is launched.
				if (intentcamera.resolveActivity(mActivity.getPackageManager()) != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intentcamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						
					}
					else
					{
						intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					}
					try {
						// The capture is started from the parent activity, so its result reaches
						// this fragment only if that activity forwards it to onTabActivityResult.
						// A launch exception is logged and camera 0 is released.
						mActivity.getParent().startActivityForResult(intentcamera, 1000);
					} catch (Exception e) {
						logger.info("snapshotPicture startActivityForResult error+ "+e.getMessage());
						releaseCaptureCamera();
					}
				}
				else
				{
					releaseCaptureCamera();
				}

				mDlgCapture.dismiss();
			}
	    	
	    });
	    
	    
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDlgCapture.dismiss();
			}
	    	
	    });
		mDlgCapture = builder.create();
		mDlgCapture.show();
	}
	
	private String getCaptureFile()
	{
		// Every capture overwrites the same capture_temp.jpg in a gdispatch folder on external
		// storage; onTabActivityResult reads it back from this path.
		String filePath = Environment.getExternalStorageDirectory()
				+ "/gdispatch/";

		return filePath + "capture_temp.jpg";
	}

	private void releaseCaptureCamera()
	{
		if (mDispatchApp.getNetBind() != null) {
			try {
				mDispatchApp.getNetBind().AppReleaseCamera(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private Bitmap compressBitmap(String path)
	{
		// 对于图片的二次采样,主要得到图片的宽与高
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不真正的去生成一个图片，而是去得到图片的一些信息，返回值为null
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);
		int dstmin = 200;
		int h = options.outHeight;
		int w = options.outWidth;
		int min = Math.min(h, w);
		// Sample size derivation: for a 3000x4000 photo the shorter side gives 3000 / 200 = 15,
		// which the decoder rounds down to the power of two 8. A shorter side of 100 or less keeps
		// the factor 2. A shorter side from 101 to 199 gives 0, which the decoder treats as 1, so
		// there is no subsampling.
		int be = 2;
		if (min > 100)
		{
			be = (int) (min / (float) dstmin);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Receives camera and live-video results forwarded by the host activity. When the binder is
	 * present, each path for request codes 1000 and 1101 releases camera 0, matching the
	 * AppCreateCamera call made before each launch.
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 拍照完成回调：

		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 1000)
			{
				if (mDispatchApp.getNetBind() != null)
				{
        			try {
        				mDispatchApp.getNetBind().AppReleaseCamera(0);
        			} catch (RemoteException e) {
        				e.printStackTrace();
        			}
				}
				// The camera is already released at this point, so returning here for unmounted
				// storage leaves no camera held.
				if (!Environment.getExternalStorageState().equals("mounted"))
				{
					Toast.makeText(mContext, getString(R.string.map_list_text_no_store_picture), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Downsampled read of the temp capture. It is saved under gdispatch/image with a
				// timestamp name in the form yyyyMMdd_HHmmss.jpg.
				Bitmap photo = compressBitmap(getCaptureFile());
		
				String time = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				String strFileName = BitmapUtil.saveBitmap2File(photo,
						Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdispatch/image/", time);
				
				if (mDispatchApp.getNetBind() != null)
				{
					try
					{
						int nRet = -1;
						// The type chosen in snapshotPicture is set on the binder before the
						// upload call. A return of 0 from uploadJpegFile shows the waiting toast,
						// and any other value shows the failure toast.
						mDispatchApp.getNetBind().SetPicCaptureType(mPicType);
						nRet = mDispatchApp.getNetBind().uploadJpegFile(0, strFileName);
						if(nRet == 0)
						{
							Toast.makeText(mContext, getString(R.string.map_list_text_upload_picture_waitting), Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(mContext, getString(R.string.map_list_text_upload_picture_fail), Toast.LENGTH_LONG).show();
						}
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}

			if (requestCode == 1101)
			{
				if (mDispatchApp.getNetBind() != null)
				{
        			try {
        				mDispatchApp.getNetBind().AppReleaseCamera(0);
        			} catch (RemoteException e) {
        				e.printStackTrace();
        			}
				}
			}
		}
		else
		{
			if (requestCode == 1000 || requestCode == 1101)
			{
				if (mDispatchApp.getNetBind() != null)
				{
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
	 * Maps a server result code to its localized message and shows it as a short toast; a code
	 * with no case leaves the text empty and still shows that empty toast.
	 */
	private String ShowPttError(int nError)
	{
		String strErr = "";
		switch(nError)
		{
		case 0xC6:
			strErr = getString(R.string.ptt_err_play_record);
			break;
		case 0xC7:
			strErr = getString(R.string.ptt_err_due_talk);
			break;
		case 0xC8:// 用户名或密码错误
			strErr = getString(R.string.ptt_err_password);
			break;
		case 0xC9:// 用户已经登录
			strErr = getString(R.string.ptt_err_already_login);
			break;
		case 0xCA:// 登录超时或者网络故障
			strErr = getString(R.string.ptt_err_network);
			break;
		case 0xCB:// 操作权限不足
			strErr = getString(R.string.ptt_err_no_talk_right);
			break;
		case 0xCC:// 其他人正在对讲
			strErr = getString(R.string.ptt_err_other_talk);
			break;
		case 0xCD:// 对讲组状态错误
			strErr = getString(R.string.ptt_err_group_idle);
			break;
		case 0xCE:// 对讲组不存在
			strErr = getString(R.string.ptt_err_group_no_exist);
			break;
		case 0xCF:// 对讲组下无成员
			strErr = getString(R.string.ptt_err_no_group_member);
			break;
		case 0xD0:// 临时组已存在
			strErr = getString(R.string.ptt_err_temp_group_exist);
			break;
		case 0xD1:// 临时组不存在
			strErr = getString(R.string.ptt_err_no_temp_group);
			break;
		case 0xD2:// 操作权限错误
			strErr = getString(R.string.ptt_err_no_right);
			break;
		case 0xD3:// 数据库错误
			strErr = getString(R.string.ptt_err_database);
			break;
		case 0xD4:// 未知错误
			strErr = getString(R.string.ptt_err_unkonow);
			break;
		case 0xD5:// 用户不在线
			strErr = getString(R.string.ptt_err_offline);
			break;
		case 0xD6:// 终端不存在
			strErr = getString(R.string.ptt_err_terminal_no_exist);
			break;
		case 0xD7:// 终端不在线
			strErr = getString(R.string.ptt_err_terminal_offline);
			break;
		case 0xD8:// 其他终端正在对讲
			strErr = getString(R.string.ptt_err_terminal_talk);
			break;
		default:
			break;
		}

		Toast.makeText(mContext, strErr, Toast.LENGTH_SHORT).show();

		return strErr;
	}

	/**
	 * Only records who is talking: the terminal id is looked up in the app's terminal-keyed
	 * vehicle map and that vehicle's name is stored in mCurrentTalkId. GroupId is checked only for
	 * being negative, and if no vehicle matches, the previous name stays.
	 */
	public void doPttTalk(int GroupId, int Id)
	{
		if(GroupId < 0|| Id <0)
		{
			return;
		}
		Map<Integer,VehicleInfo> mapGroupVehi= mDispatchApp.getMapOrgVehiInfoWithTerminalId();
		VehicleInfo vehicle = null;
		if(mapGroupVehi!= null)
		{
			vehicle = mapGroupVehi.get(Id);
			if(vehicle != null)
			{
				mCurrentTalkId = vehicle.getPname();
			}
		}
	}
	
	 /**
     * 按键录音回调：对讲或录制音频文件
     */
    private class PttAudioRecorder implements AudioRecordStrategy
    {
    	
    	/**
    	 * Chooses the binder calls: true records an audio file through PttRecordAudio, false
    	 * requests live talk through PttRequireTalk.
    	 */
    	public boolean mFileMode;
    	
    	public PttAudioRecorder(boolean bIsFile)
    	{
    		mFileMode = bIsFile;
    	}
    	
		@Override
		public boolean ready() {
			// The same member check as the floating buttons: a member must be present and have
			// status 1.
			MemberInfo currentMember = mDispatchApp.getCurrentMemberInfo();
			boolean ret = false;
			if(currentMember== null){
				ToastUtil.showToastEx(mContext, getString(R.string.ptt_err_group_idle));
			}
			else{
				if(currentMember.getStatus().intValue() != 1){
					ToastUtil.showToastEx(mContext, getString(R.string.ptt_err_group_idle));
				}
				else{
					ret = true;
				}
			}
			return ret;
		}

		@Override
		public boolean start() {

			logger.debug("PttAudioRecorder start begin");

			boolean ret = false;
			// Without a bound net service, start fails quietly and shows no toast.
			if (mDispatchApp.getNetBind() == null) {
				return ret;
			}
						
        	// Both modes pass 1 to begin. A non-zero result is shown through ShowPttError and
        	// start returns false, so no sound capture begins.
        	if(mFileMode)
        	{
        		try
        		{
					int result = mDispatchApp.getNetBind().PttRecordAudio(1, false);
					if(result != 0)
					{
						ShowPttError(result);
					}
					else
						ret = true;
        		} catch (RemoteException e)
				{
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRecordAudio exception=" + e.getMessage());
				}
        	}
        	else
        	{
        		try
        		{
        			int result = mDispatchApp.getNetBind().PttRequireTalk(1);
					if (result != 0)
					{
						ShowPttError(result);
					}
					else
						ret = true;
        		} catch (RemoteException e)
				{
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRequireTalk exception=" + e.getMessage());
				}
				
        	}

			// Sound capture starts only after the talk or recording request succeeded; an
			// exception here is only logged, and start still returns true.
			if (ret)
			{
				try
				{
					mDispatchApp.getNetBind().StartRecordSound();
				} catch (RemoteException e)
				{
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop StartRecordSound exception=" + e.getMessage());
				}
			}
			logger.debug("PttAudioRecorder start ret=" + ret);
			return ret;
		}

		@Override
		public void stop(boolean cancel) {
			logger.debug("PttAudioRecorder stop begin");
        	// The stop calls mirror start: talk mode passes 0 to PttRequireTalk, and file mode
        	// passes 0 plus the cancel flag to PttRecordAudio. StopRecordSound then runs in both
        	// modes.
        	if(!mFileMode)
        	{
        		try
        		{
					mDispatchApp.getNetBind().PttRequireTalk(0);
				} catch (RemoteException e)
				{
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRequireTalk exception=" + e.getMessage());
				}
        	}
        	else
        	{
        		try
        		{
        			mDispatchApp.getNetBind().PttRecordAudio(0, cancel);
        		} catch (RemoteException e)
				{
					e.printStackTrace();
					logger.debug("PttAudioRecorder stop PttRecordAudio exception=" + e.getMessage());
				}
        	}
        	
        	try
        	{
				mDispatchApp.getNetBind().StopRecordSound();
			} catch (RemoteException e)
			{
				e.printStackTrace();
				logger.debug("PttAudioRecorder stop StopRecordSound exception=" + e.getMessage());
			}
        	
        	logger.debug("PttAudioRecorder stop");
		}
		
		 @Override
	     public double getAmplitude()
	     {
			 	double value = 0;
	        	try
	        	{
	        		// The value stays 0 when the binder call throws.
	        		value = mDispatchApp.getNetBind().GetAudioRecorderAmplitude();
	        	} catch (RemoteException e)
	        	{
	        		logger.debug("PttAudioRecorder getAmplitude exception=" + e.getMessage());
	        		e.printStackTrace();
	        	}
	            return value;
		}
    }


}
