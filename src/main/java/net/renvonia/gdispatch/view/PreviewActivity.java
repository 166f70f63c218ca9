/*
 * Shows live video for one vehicle or person, with a toolbar, pan-tilt controls, a status panel
 * and a map marker. onCreate finds the target from the intent's devIdno, loads three sets of
 * control parameters from preferences and starts two one-second timers; their tasks post messages
 * to MediaStatusHandler on the main thread. onResume registers the status broadcast receiver and
 * selects the device, which starts playback through VideoGroupLayout, and that layout calls back
 * into updatePlayBar to record when video and talkback started. On each timer tick the elapsed
 * time is compared with the configured limits, and video or talkback stops after an optional
 * countdown of reminders. onPause unregisters the receiver and may stop all 16 play channels, and
 * onDestroy stops the timers.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.map.MapWebView;
import net.renvonia.gdispatch.util.GpsUtil;

/**
 * Screen state lives in fields shared by the UI callbacks and the timer handler; both run on the
 * main thread, so no locking is used.
 */
public class PreviewActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger();

	private GDispatchApp gDispatchApp;
	private MapWebView mMapView;

	private VideoGroupLayout mVideoGroup; // 视频窗口
	private TextView mTextTitle; // 标题
	private WebView mWebView; // 地图显示控件
	private TextView mTvStatus; // 状态
	private TextView mTvTime; // 时间
	private TextView mTvSpeed; // 速度
	private TextView mTvPosition; // 位置
	private TextView mTvMile; // 里程
	private TextView mTvAlarm; // 报警
	private LinearLayout mLayoutPreviewAlarm; // 报警布局

	private LinearLayout mLayoutStatusContent; // 状态布局
	/**
	 * Longitude and latitude text from the status, stored by showCurrentVehiStatus only when the
	 * vehicle has no address.
	 */
	private String mJingDu;
	private String mWeiDu;
	private Button mBtnShowInfo; // 显示状态信息按钮

	private LinearLayout mLayoutPtzLow1; // 云台控制
	private LinearLayout mLayoutPtzLow2; // 云台控制
	private ImageView mPtzUp; // 云台向上
	private ImageView mPtzDown; // 云台向下
	private ImageView mPtzLeft; // 云台向左
	private ImageView mPtzRight; // 云台向右
	private ImageView mPtzZoomIn; // 云台放大
	private ImageView mPtzZoomOut; // 云台缩小
	private ImageView mPtzNear; // 云台聚焦+
	private ImageView mPtzFar; // 云台聚焦-
	private ImageView mPtzCircleAdd; // 光圈+
	private ImageView mPtzCircleReduce; // 光圈-
	private ImageView mPtzLight; // 云台灯
	private ImageView mPtzWiper; // 云台雨刷

	private ToolBarClick mTbarClick;
	private ImageView mIvReturn; // 返回按钮
	private ImageView mBtnPlay; // 播放/停止
	private ImageView mBtnSound; // 声音
	private ImageView mBtnCapture; // 截图
	private ImageView mBtnRecord; // 录像
	private ImageView mBtnPtz; // 云台
	private ImageView mBtnTalkback; // 对讲
	private ImageView mBtnFullScreen; // 全屏

	/**
	 * Whether the two pan-tilt rows are showing; it is toggled by the PTZ toolbar button only
	 * after the privilege check passes.
	 */
	private boolean mShowPtz = false;
	/**
	 * Id of the device bound to the video group; empty until selectDevice succeeds, and play,
	 * talkback and full screen refuse to act while it is empty.
	 */
	private String mSelDevIdno = "";
	/**
	 * Time the last PTZ tip toast was shown. Starting 3000 ms in the past lets the first tip
	 * appear at once; after that, tips appear at most once per 3 s, and the not-viewing and
	 * no-privilege tips share this throttle.
	 */
	private long mPtzTipTime = System.currentTimeMillis() - 3000;

	private PtzClick mPtzClick;
	private PtzTouch mPtzTouch;
	/**
	 * Local on/off state of the light and wiper; each click flips it and that picks the on or off
	 * command.
	 */
	private boolean mIsPtzLightOn = false;
	private boolean mIsPtzWiperOn = false;

	// param
	private boolean mNoSaveTraffic = false; // 是否不省流量
	/**
	 * Passed to every playView call; when the intent leaves it false, the app-wide video mode
	 * decides it in onCreate.
	 */
	private boolean mRealMode = false; // 实时流，关键帧流
	/**
	 * Vehicle id from the intent, used in onCreate to look up mVehicleInfo.
	 */
	private String mDevIdno = ""; // 选择设备的idno
	/**
	 * Entry behind the title, status panel and map marker; looked up once in onCreate and read
	 * again on each status broadcast without a fresh lookup.
	 */
	private VehicleInfo mVehicleInfo;

	/**
	 * Created and acquired lazily by acquireWakeLock, and set back to null when released.
	 */
	private PowerManager.WakeLock mWakelock = null;

	/**
	 * Person name or vehicle name picked in onCreate; selectDevice puts it into the title bar.
	 */
	private String mStrTitle = ""; // 显示标题信息
	private SharedPreferences mPreferences;
	private MessageReceiver mMessageReceiver;

	/**
	 * Created in onCreate on the main thread, so timer tasks running on Timer threads hand their
	 * work to the main thread through it.
	 */
	private static Handler mHandler;
	private Timer mTimerMediaStatus;
	private Timer mTimerVideoOperateStatus;

	/**
	 * Both timers use this 1000 ms value as first delay and period, so every check below runs
	 * about once a second and each countdown step is one second.
	 */
	private int DELAY_TIMER_MEDIA_STATUS = 1000;
	private int DELAY_TIMER_VIDEO_OPERATE_STATUS = 2000;
	/**
	 * Message ids that tell the two timers' messages apart in MediaStatusHandler.
	 */
	private static final int MSG_TIMER_MEDIASTATUS = 1;
	private static final int MSG_TIMER_VIDEO_OPERATESTATUS = 2;
	/**
	 * Limits in minutes, one per control: index 0 is video, 1 is video while the user is idle, 2
	 * is talkback; zero or less turns that control off.
	 */
	private int[] mDuration = new int[3];
	/**
	 * Whether each control warns before it stops; a warning also needs a positive mPromptDuration
	 * entry.
	 */
	private boolean[] mIsPrompt = new boolean[3];
	/**
	 * Warning length in seconds per control; the warning phase starts that many seconds before the
	 * limit.
	 */
	private int[] mPromptDuration = new int[3];
	/**
	 * Countdown per control, set to mPromptDuration by updatePlayBar and decreased once per tick
	 * during the warning phase; the control stops when it reaches zero.
	 */
	private int[] mTmpPromptDuration = new int[3];
	/**
	 * Set and cleared by updatePlayBar from the video group state, and cleared by the checks when
	 * a limit stops video or talkback.
	 */
	private boolean mIsVideo = false;
	private boolean mIsTalkback = false;
	/**
	 * Records that the warning toast for a countdown was shown, so one toast appears per
	 * countdown; it is cleared only when that countdown ends.
	 */
	private boolean[] mIsPromptTmp = { false, false, false };
	// 最后设置的时间
	private long mVideoTime = 0;
	/**
	 * Epoch ms when updatePlayBar last saw video or talkback running; elapsed seconds are measured
	 * from here.
	 */
	private long mTalkbackTime = 0;

	/**
	 * Set by any touch in dispatchTouchEvent and cleared by the operate timer while video plays;
	 * the idle limit skips any tick on which it is set.
	 */
	private boolean mIsOperate = false; // 是否操作界面

	/**
	 * Toggled by the show-info button to show or hide the status content.
	 */
	private Boolean mIsShowInfo = true; // 是否显示状态信息
	/**
	 * True between onPause and onResume; while it is set, invalid-GPS toasts are suppressed.
	 */
	private Boolean mIsPause = false; // 是否处于暂停状态

	/**
	 * mVehicleInfo is dereferenced at once, so devIdno must name a known vehicle. Order matters:
	 * mHandler is assigned before the timers start because their tasks post to it, and
	 * mVehicleInfo is set before showCurrentVehiStatus reads it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		gDispatchApp = (GDispatchApp) getActivity().getApplication();
		mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9",
				Activity.MODE_PRIVATE);

		// 设置标题
		mTextTitle = (TextView) findViewById(R.id.preview_textview_title);

		mVideoGroup = (VideoGroupLayout) findViewById(R.id.preview_videogroup);
		mVideoGroup
				.setUpdatePlayBarListener(new UpdatePlayBarStatusListener());

		mIvReturn = (ImageView) findViewById(R.id.preview_iv_back);
		// Tints the back button on press and clears the tint on release or cancel, then finishes
		// the activity; returning false leaves the event unconsumed.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_btn_select_color));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				PreviewActivity.this.finish();
				return false;
			}
		});

		// 初始化底部工具条
		mBtnPlay = (ImageView) findViewById(R.id.preview_toolbar_stop1);
		mBtnSound = (ImageView) findViewById(R.id.preview_toolbar_sound2);
		mBtnCapture = (ImageView) findViewById(R.id.preview_toolbar_capture1);
		mBtnRecord = (ImageView) findViewById(R.id.preview_toolbar_record1);
		mBtnPtz = (ImageView) findViewById(R.id.preview_toolbar_ptz1);
		mBtnTalkback = (ImageView) findViewById(R.id.preview_toolbar_talkback);
		mBtnSound.setImageResource(R.drawable.preview_btn_sound_close);// 默认为声音关闭状态
		mBtnFullScreen = (ImageView) findViewById(R.id.preview_toolbar_fullscreen);

		// One click listener serves every toolbar button and the show-info button and tells them
		// apart by identity in onClick.
		mTbarClick = new ToolBarClick();
		mBtnPtz.setOnClickListener(mTbarClick);
		mBtnSound.setOnClickListener(mTbarClick);
		mBtnRecord.setOnClickListener(mTbarClick);
		mBtnPlay.setOnClickListener(mTbarClick);
		mBtnCapture.setOnClickListener(mTbarClick);
		mBtnTalkback.setOnClickListener(mTbarClick);
		mBtnFullScreen.setOnClickListener(mTbarClick);

		// 云台控制点击
		mLayoutPtzLow1 = (LinearLayout) findViewById(R.id.videoPtzRow1);
		mLayoutPtzLow2 = (LinearLayout) findViewById(R.id.videoPtzRow2);
		mPtzUp = (ImageView) findViewById(R.id.preview_ptz_up);
		mPtzDown = (ImageView) findViewById(R.id.preview_ptz_down);
		mPtzLeft = (ImageView) findViewById(R.id.preview_ptz_left);
		mPtzRight = (ImageView) findViewById(R.id.preview_ptz_right);
		mPtzZoomIn = (ImageView) findViewById(R.id.preview_ptz_zoomIn);
		mPtzZoomOut = (ImageView) findViewById(R.id.preview_ptz_zoomOut);
		mPtzNear = (ImageView) findViewById(R.id.preview_ptz_near);
		mPtzFar = (ImageView) findViewById(R.id.preview_ptz_far);
		mPtzCircleAdd = (ImageView) findViewById(R.id.preview_ptz_circleAdd);
		mPtzCircleReduce = (ImageView) findViewById(R.id.preview_ptz_circleReduce);
		mPtzLight = (ImageView) findViewById(R.id.preview_ptz_light);
		mPtzWiper = (ImageView) findViewById(R.id.preview_ptz_wiper);

		// Move, zoom, focus and iris buttons use a touch listener, so a command goes out on press
		// and a stop on release; light and wiper use clicks because they toggle.
		mPtzTouch = new PtzTouch();
		mPtzUp.setOnTouchListener(mPtzTouch);
		mPtzDown.setOnTouchListener(mPtzTouch);
		mPtzLeft.setOnTouchListener(mPtzTouch);
		mPtzRight.setOnTouchListener(mPtzTouch);
		mPtzZoomIn.setOnTouchListener(mPtzTouch);
		mPtzZoomOut.setOnTouchListener(mPtzTouch);
		mPtzNear.setOnTouchListener(mPtzTouch);
		mPtzFar.setOnTouchListener(mPtzTouch);
		mPtzCircleAdd.setOnTouchListener(mPtzTouch);
		mPtzCircleReduce.setOnTouchListener(mPtzTouch);

		mPtzClick = new PtzClick();
		mPtzWiper.setOnClickListener(mPtzClick);
		mPtzLight.setOnClickListener(mPtzClick);

		// 设备状态信息
		mTvTime = (TextView) findViewById(R.id.preview_textview_dev_time_value);
		mTvStatus = (TextView) findViewById(R.id.preview_textview_dev_status_value);
		mTvSpeed = (TextView) findViewById(R.id.preview_textview_dev_speed_value);
		mTvPosition = (TextView) findViewById(R.id.preview_textview_dev_position_value);
		mTvMile = (TextView) findViewById(R.id.preview_textview_dev_mile_value);
		mTvAlarm = (TextView) findViewById(R.id.preview_textview_dev_alarm_value);
		mLayoutPreviewAlarm = (LinearLayout) findViewById(R.id.preview_layout_dev_alarm);

		mLayoutStatusContent = (LinearLayout) findViewById(R.id.preview_layout_status_content);
		mBtnShowInfo = (Button) findViewById(R.id.preview_btn_show_info);
		mBtnShowInfo.setOnClickListener(mTbarClick);

		Intent intent = getActivity().getIntent();
		mNoSaveTraffic = intent.getBooleanExtra("noSaveTraffic", false);
		mRealMode = intent.getBooleanExtra("realMode", false);
		mDevIdno = intent.getStringExtra("devIdno");

		mVehicleInfo = gDispatchApp.findVehicleWithVehiIdno(mDevIdno);
		// 设置在进行人员视频播放的时候显示 人员名称
		if (mVehicleInfo.isPerson() && mVehicleInfo.getPname() != null
				&& !mVehicleInfo.getPname().equals(mVehicleInfo.getVehiName())) {
			mStrTitle = mVehicleInfo.getPname();
		} else {
			mStrTitle = mVehicleInfo.getVehiName();
		}

		// A true realMode extra is kept; otherwise app video mode 1 turns it on and any other mode
		// leaves it false.
		if (!mRealMode) {
			if (gDispatchApp.getVidoeMode() == 1) {
				// 视频模式为1时使用实时流
				mRealMode = true;
			} else {
				mRealMode = false;
			}
		}
		logger.log(Level.INFO, "PreviewActivity mRealMode:" + mRealMode);

		// Callers can hide the talkback button and the whole top bar through intent extras.
		if (intent.getBooleanExtra("hideTalkback", false))
			mBtnTalkback.setVisibility(View.GONE);
		if (intent.getBooleanExtra("hideTitle", false)) {
			RelativeLayout layoutTop = (RelativeLayout) findViewById(R.id.preview_layout_top);
			layoutTop.setVisibility(View.GONE);
		}
		// 读取控制参数（时长、是否提示、提示时长）
		for (int i = 0; i < 3; i++) {
			mDuration[i] = mPreferences
					.getInt(String.format("control_param_duration%d", i),
							GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_DURATION[i]);
			mIsPrompt[i] = mPreferences
					.getBoolean(String.format("control_param_approach%d", i),
							GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_APPROACH[i]);
			mPromptDuration[i] = mPreferences
					.getInt(String.format("control_param_promptduration%d", i),
							GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_PROMPTDURATION[i]);
			mTmpPromptDuration[i] = 0;
		}

		mHandler = new MediaStatusHandler();
		runTimerMediaStatusFlash();
		runTimerVideoOperateStatusFlash();

		mWebView = (WebView) findViewById(R.id.webview);
		// The listener adds the marker only after the web map reports it has loaded, through
		// onLoadMapSuc.
		mMapView = new MapWebView(mWebView, getActivity(),
				new MyMapViewListener());
		mMapView.setupWebView();

		showCurrentVehiStatus();

	}

	/**
	 * Runs before any child view sees the event, so touches on buttons and on the video both
	 * count; the event is then passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 任何触摸都标识用户操作界面
		mIsOperate = true;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs on the Timer's own thread and only posts a message, so the mIsOperate reset happens on
	 * the main thread.
	 */
	private final class VideoOperateStatusTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_TIMER_VIDEO_OPERATESTATUS;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Cancels any earlier timer first, so repeated calls leave only one timer posting; it is
	 * scheduled with DELAY_TIMER_MEDIA_STATUS, so it also fires every 1000 ms.
	 */
	private void runTimerVideoOperateStatusFlash() {
		cancelTimerVideoOperateStatusFlash();

		mTimerVideoOperateStatus = new Timer();
		mTimerVideoOperateStatus.schedule(new VideoOperateStatusTask(),
				DELAY_TIMER_MEDIA_STATUS, DELAY_TIMER_MEDIA_STATUS);
	}

	/**
	 * Accepts a null timer, so onDestroy can call it unconditionally; a cancelled Timer cannot be
	 * scheduled again, so the field is dropped.
	 */
	private void cancelTimerVideoOperateStatusFlash() {
		if (mTimerVideoOperateStatus != null) {
			mTimerVideoOperateStatus.cancel();
		}
		mTimerVideoOperateStatus = null;
	}

	/**
	 * Like the operate task, it only posts a message, and the checks run later in the handler on
	 * the main thread.
	 */
	private final class MediaStatusTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_TIMER_MEDIASTATUS;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Replaces any running media timer, so no check is ever driven by two timers.
	 */
	private void runTimerMediaStatusFlash() {
		cancelTimerMediaStatusFlash();

		mTimerMediaStatus = new Timer();
		mTimerMediaStatus.schedule(new MediaStatusTask(),
				DELAY_TIMER_MEDIA_STATUS, DELAY_TIMER_MEDIA_STATUS);
	}

	private void cancelTimerMediaStatusFlash() {
		if (mTimerMediaStatus != null) {
			mTimerMediaStatus.cancel();
		}
		mTimerMediaStatus = null;
	}

	// 用户未操作界面时的视频时长控制
	private void checkVideoOperateControl() {
		// 当用户未进行操作及用户参数中时间设置大于0则进行判断
		if (mIsVideo && !mIsOperate && mDuration[1] > 0) {

			// 根据是否提示分别处理
			if (!mIsPrompt[1] || mPromptDuration[1] <= 0) { // 不提示，到时间即进行视频切换
				if ((System.currentTimeMillis() - mVideoTime) / 1000 >= mDuration[1] * 60) {
					// mIsVideo is cleared first so no later tick repeats the stop; updatePlayBar
					// sets it again if the group is still viewing.
					mIsVideo = false;
					mVideoGroup.playView(mRealMode);
					// The wake lock follows whether any view still plays after playView.
					if (mVideoGroup.isHasViewing()) {
						acquireWakeLock();
					} else {
						releaseWakeLock();
					}
				}
			} else if ((System.currentTimeMillis() - mVideoTime) / 1000 >= mDuration[1]
					* 60 - mPromptDuration[1]) {
				// 提示次数减1
				if (--mTmpPromptDuration[1] > 0) {
					if (!mIsPromptTmp[1]) {
						mIsPromptTmp[1] = true;
						Toast.makeText(
								getActivity(),
								String.valueOf(mTmpPromptDuration[1] + 1)
										+ getString(R.string.preview_control_param_remind_video),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Resets the countdown and the toast flag so the next run starts fresh.
					mTmpPromptDuration[1] = 0;
					mIsVideo = false;
					mIsPromptTmp[1] = false;
					mVideoGroup.playView(mRealMode);
					if (mVideoGroup.isHasViewing()) {
						acquireWakeLock();
					} else {
						releaseWakeLock();
					}
				}
			}
		}
	}

	/**
	 * Refreshes the status panel and map marker on the device status broadcast; the marker is
	 * redrawn without recentring, and other actions are ignored.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("net.renvonia.MESSAGE_RECEIVED_DEV_STATUS".equals(action)) {
				showCurrentVehiStatus();
				previewUpdateDeviceInMap(true, false);
			}
		}
	}

	/**
	 * Created on the main thread, so it handles messages there. A media tick runs the talkback,
	 * video and idle checks in that order; an operate tick clears mIsOperate only while video
	 * plays.
	 */
	final class MediaStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIMER_MEDIASTATUS) {
				checkTalkbackControl();
				checkVideoControl();
				checkVideoOperateControl();
			} else if (msg.what == MSG_TIMER_VIDEO_OPERATESTATUS) {
				if (mIsVideo) {
					mIsOperate = false;
				}
			}
			super.handleMessage(msg);
		}

		/**
		 * Same countdown scheme as the video check, using index 2 and mTalkbackTime; it ends with
		 * stopTalkback and leaves the wake lock alone.
		 */
		private void checkTalkbackControl() {
			if (!mIsTalkback || mDuration[2] <= 0) {
				return;
			}
			// 如果提示时间大于0
			if (mIsPrompt[2] && mPromptDuration[2] > 0) {
				if ((System.currentTimeMillis() - mTalkbackTime) / 1000 >= mDuration[2]
						* 60 - mPromptDuration[2]) {
					// 提示次数减1
					if (--mTmpPromptDuration[2] > 0) {
						if (!mIsPromptTmp[2]) {
							mIsPromptTmp[2] = true;
							Toast.makeText(
									getActivity(),
									String.valueOf(mTmpPromptDuration[2] + 1)
											+ getString(R.string.preview_control_param_remind_talkback),
									Toast.LENGTH_LONG).show();
						}
					} else {
						mTmpPromptDuration[2] = 0;
						mIsTalkback = false;
						mIsPromptTmp[2] = false;
						mVideoGroup.stopTalkback();
					}
				}
			} else {// 不提示，达到时间即停止对讲
				if ((System.currentTimeMillis() - mTalkbackTime) / 1000 >= mDuration[2] * 60) {
					mIsTalkback = false;
					mVideoGroup.stopTalkback();
				}
			}
		}

		/**
		 * Overall video limit on index 0. Indexes 0 and 1 share mIsVideo and mVideoTime, so
		 * whichever limit is reached first stops playback, and the other check then sees mIsVideo
		 * false.
		 */
		private void checkVideoControl() {
			if (!mIsVideo || mDuration[0] <= 0) {
				return;
			}

			if (mIsPrompt[0] && mPromptDuration[0] > 0) {
				if ((System.currentTimeMillis() - mVideoTime) / 1000 >= mDuration[0]
						* 60 - mPromptDuration[0]) {
					// 提示次数减1
					if (--mTmpPromptDuration[0] > 0) {
						if (!mIsPromptTmp[0]) {
							mIsPromptTmp[0] = true;
							Toast.makeText(
									getActivity(),
									String.valueOf(mTmpPromptDuration[0] + 1)
											+ getString(R.string.preview_control_param_remind_video),
									Toast.LENGTH_LONG).show();
						}
					} else {
						mTmpPromptDuration[0] = 0;
						mIsVideo = false;
						mIsPromptTmp[0] = false;
						mVideoGroup.playView(mRealMode);
						if (mVideoGroup.isHasViewing()) {
							acquireWakeLock();
						} else {
							releaseWakeLock();
						}
					}
				}
			} else {
				// Without a warning, the stop comes on the first tick at or past mDuration[0]*60
				// whole seconds, e.g. 120 s for a 2-minute limit.
				if ((System.currentTimeMillis() - mVideoTime) / 1000 >= mDuration[0] * 60) {
					mIsVideo = false;
					mVideoGroup.playView(mRealMode);
					if (mVideoGroup.isHasViewing()) {
						acquireWakeLock();
					} else {
						releaseWakeLock();
					}
				}
			}

		}
	}

	/**
	 * Sends a move command on press and command 19 on release or cancel for the ten hold buttons,
	 * swapping each icon between its active and normal image. ptzParam stays 0 for every command
	 * sent.
	 */
	private class PtzTouch implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			ImageView iv = (ImageView) v;
			int ptzControl = 0;
			int ptzParam = 0;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean isPtz = true;
				if (v.equals(mPtzUp)) {
					ptzControl = 2; // 向上
					iv.setImageResource(R.drawable.ptz_move_top_active);
				} else if (v.equals(mPtzDown)) {
					ptzControl = 3; // 向下
					iv.setImageResource(R.drawable.ptz_move_down_active);
				} else if (v.equals(mPtzLeft)) {
					ptzControl = 0; // 向左
					iv.setImageResource(R.drawable.ptz_move_left_active);
				} else if (v.equals(mPtzRight)) {
					ptzControl = 1; // 向右
					iv.setImageResource(R.drawable.ptz_move_right_active);
				} else if (v.equals(mPtzZoomIn)) {
					ptzControl = 13; // 放大
					iv.setImageResource(R.drawable.ptz_zoomin_active);
				} else if (v.equals(mPtzZoomOut)) {
					ptzControl = 12; // 缩小
					iv.setImageResource(R.drawable.ptz_zoomout_active);
				} else if (v.equals(mPtzNear)) {
					ptzControl = 9; // 聚焦+
					iv.setImageResource(R.drawable.ptz_focus_add_active);
				} else if (v.equals(mPtzFar)) {
					ptzControl = 8; // 聚焦-
					iv.setImageResource(R.drawable.ptz_focus_del_active);
				} else if (v.equals(mPtzCircleAdd)) {
					ptzControl = 11; // 光圈+
					iv.setImageResource(R.drawable.ptz_circle_add_active);
				} else if (v.equals(mPtzCircleReduce)) {
					ptzControl = 10; // 光圈-
					iv.setImageResource(R.drawable.ptz_circle_del_active);
				} else {
					ptzControl = 0;
					isPtz = false;
				}
				if (isPtz) {
					ptzControl(ptzControl, ptzParam);
					Log.d("PtzControl", "ptzControl down command:"
							+ ptzControl + ", param:" + ptzParam);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (v.equals(mPtzUp)) {
					iv.setImageResource(R.drawable.ptz_move_top_normal);
				} else if (v.equals(mPtzDown)) {
					iv.setImageResource(R.drawable.ptz_move_down_normal);
				} else if (v.equals(mPtzLeft)) {
					iv.setImageResource(R.drawable.ptz_move_left_normal);
				} else if (v.equals(mPtzRight)) {
					iv.setImageResource(R.drawable.ptz_move_right_normal);
				} else if (v.equals(mPtzZoomIn)) {
					iv.setImageResource(R.drawable.ptz_zoomin_normal);
				} else if (v.equals(mPtzZoomOut)) {
					iv.setImageResource(R.drawable.ptz_zoomout_normal);
				} else if (v.equals(mPtzNear)) {
					iv.setImageResource(R.drawable.ptz_focus_add_normal);
				} else if (v.equals(mPtzFar)) {
					iv.setImageResource(R.drawable.ptz_focus_del_normal);
				} else if (v.equals(mPtzCircleAdd)) {
					iv.setImageResource(R.drawable.ptz_circle_add_normal);
				} else if (v.equals(mPtzCircleReduce)) {
					iv.setImageResource(R.drawable.ptz_circle_del_normal);
				}

				// Every one of the ten buttons gets the same stop code on release, whatever it
				// started.
				boolean isPtz = true;
				if (v.equals(mPtzUp) || v.equals(mPtzDown) || v.equals(mPtzLeft)
						|| v.equals(mPtzRight) || v.equals(mPtzZoomIn)
						|| v.equals(mPtzZoomOut) || v.equals(mPtzNear)
						|| v.equals(mPtzFar) || v.equals(mPtzCircleAdd)
						|| v.equals(mPtzCircleReduce)) {
					ptzControl = 19; // 停止
				} else {
					ptzControl = 0;
					isPtz = false;
				}
				if (isPtz) {
					ptzControl(ptzControl, ptzParam);
					Log.d("PtzControl", "ptzControl up command:" + ptzControl
							+ ", param:" + ptzParam);
				}
			}
			// Returning true consumes the press, so the view keeps getting the rest of the
			// gesture, including the release that sends the stop.
			return true;
		}
	}

	/**
	 * Light and wiper toggles. When the focused window is not playing, a throttled toast is shown
	 * and nothing changes; otherwise the local flag flips, the icon updates and ptzControl gets
	 * the on or off code, repeating the viewing check and adding the privilege check.
	 */
	private class PtzClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 不在播放的设备，直接返回
			if (!mVideoGroup.isFocusViewing()) {
				if ((System.currentTimeMillis() - mPtzTipTime) >= 3000) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getText(R.string.preview_focus_not_viewing_tip),
							Toast.LENGTH_SHORT).show();
					mPtzTipTime = System.currentTimeMillis();
				}
				return;
			}

			ImageView iv = (ImageView) v;
			int ptzControl = 0;
			int ptzParam = 0;
			if (v.equals(mPtzLight)) {
				mIsPtzLightOn = !mIsPtzLightOn;
				if (mIsPtzLightOn) {
					ptzControl = 14; // 开灯
					iv.setImageResource(R.drawable.btn_ptz_lighton);
				} else {
					ptzControl = 15; // 关灯
					iv.setImageResource(R.drawable.btn_ptz_lightoff);
				}
			} else if (v.equals(mPtzWiper)) {
				mIsPtzWiperOn = !mIsPtzWiperOn;
				if (mIsPtzWiperOn) {
					ptzControl = 16; // 开雨刷
					iv.setImageResource(R.drawable.btn_ptz_wiperon);
				} else {
					ptzControl = 17; // 关雨刷
					iv.setImageResource(R.drawable.btn_ptz_wiperoff);
				}
			}
			ptzControl(ptzControl, ptzParam);
		}

	}

	private class ToolBarClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(mBtnPlay)) {
				// Play acts only after selectDevice has set mSelDevIdno; the play icon itself is
				// set later by updatePlayBar, and the wake lock follows the viewing state.
				if (mSelDevIdno.equals("")) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getText(R.string.devlist_select_online_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					mVideoGroup.playView(mRealMode);
					if (mVideoGroup.isHasViewing()) {
						acquireWakeLock();
					} else {
						releaseWakeLock();
					}
				}
			} else if (v.equals(mBtnShowInfo)) {
				// Only the visibility of the status content changes; the values keep updating
				// while it is hidden.
				mIsShowInfo = !mIsShowInfo;
				mLayoutStatusContent.setVisibility(mIsShowInfo ? View.VISIBLE : View.GONE);
			} else if (v.equals(mBtnCapture)) {
				mVideoGroup.capturePng();
			} else if (v.equals(mBtnPtz)) {
				// The PTZ rows open only for users holding privilege id 626; a refused click
				// changes nothing.
				if (!checkPtzPrivi()) {
					return;
				}
				mShowPtz = !mShowPtz;
				if (!mShowPtz) {
					mLayoutPtzLow1.setVisibility(View.GONE);
					mLayoutPtzLow2.setVisibility(View.GONE);
					mBtnPtz.setImageResource(R.drawable.preview_toolbar_ptz_normal);
				} else {
					mLayoutPtzLow1.setVisibility(View.VISIBLE);
					mLayoutPtzLow2.setVisibility(View.VISIBLE);
					mBtnPtz.setImageResource(R.drawable.preview_toolbar_ptz_hover);
				}
			} else if (v.equals(mBtnRecord)) {
				logger.log(Level.INFO, "record onClick");
				mVideoGroup.record();
			} else if (v.equals(mBtnSound)) {
				mVideoGroup.sound();
			} else if (v.equals(mBtnTalkback)) {
				if (mSelDevIdno.equals("")) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getText(R.string.devlist_select_online_tip),
							Toast.LENGTH_SHORT).show();
				} else if (!gDispatchApp.findVehicleWithVehiIdno(mSelDevIdno)
						.isOnline()) {
					Toast.makeText(getActivity().getApplicationContext(),
							getText(R.string.talkback_offline_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					mVideoGroup.talkback();
				}
			} else if (v.equals(mBtnFullScreen)) {
				if (mSelDevIdno.equals("")) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getText(R.string.devlist_select_online_tip),
							Toast.LENGTH_SHORT).show();
				} else if (!gDispatchApp.findVehicleWithVehiIdno(mSelDevIdno)
						.isOnline()) {
					Toast.makeText(getActivity().getApplicationContext(),
							getText(R.string.preview_offline_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					// Real play is paused rather than stopped. onResume calls resumeRealPlay while
					// the full-screen flag is still set, and recovers the device from
					// setSelectDevIdno, because the intent's devIdno extra was already removed.
					mVideoGroup.pauseRealPlay();
					gDispatchApp.setIsFullScreenPlay(true);

					// 记录当前选择的设备
					gDispatchApp.setSelectDevIdno(mSelDevIdno);

					Intent intent = new Intent();
					intent.putExtra("devIdno", mSelDevIdno);
					intent.setClass(getActivity(), PlayFullScreenActivity.class);
					startActivityForResult(intent, 1119);
				}		
			}
		}
	}

	/**
	 * Returns whether the user holds privilege id 626; a refusal shows a tip throttled by
	 * mPtzTipTime, so repeated taps within 3 s stay silent.
	 */
	protected boolean checkPtzPrivi() {
		if (!gDispatchApp.checkPrivi("626")) {
			if ((System.currentTimeMillis() - mPtzTipTime) >= 3000) {
				Toast.makeText(getActivity().getApplicationContext(),
						getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
				mPtzTipTime = System.currentTimeMillis();
			}
			return false;
		}
		return true;
	}

	/**
	 * Creates and acquires a dim-screen lock only when none exists, so repeated calls do not stack
	 * acquisitions; the screen stays awake while video plays.
	 */
	private void acquireWakeLock() {
		if (mWakelock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this
					.getClass().getCanonicalName());
			mWakelock.acquire();
		}
	}

	/**
	 * Releases only a held lock and drops it, so the next acquireWakeLock makes a new one; with no
	 * lock it does nothing.
	 */
	private void releaseWakeLock() {
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
			mWakelock = null;
		}
	}

	/**
	 * Returns this activity itself, so the getActivity() calls in this class act on the activity
	 * directly.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Stops all audio and video and both timers; without cancelling, the Timer threads would keep
	 * posting to the static handler after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		mVideoGroup.stopAllAV();
		cancelTimerMediaStatusFlash();
		cancelTimerVideoOperateStatusFlash();
		super.onDestroy();
	}

	/**
	 * When mNoSaveTraffic is false and full-screen play is not active, all 16 real-play channels
	 * are stopped; during a switch to full screen they keep running. Then the toolbar is
	 * refreshed, the wake lock released and the receiver unregistered, so no status broadcast is
	 * handled while paused.
	 */
	@Override
	public void onPause() {
		// 如果是省流量模式且不在全屏播放，则停止视频
		if (!mNoSaveTraffic && !gDispatchApp.getIsFullScrennPlay()) {
			// Walks exactly 16 entries, so mRealPlay must hold at least that many.
			for (int ich = 0; ich < 16; ++ich) {
				gDispatchApp.mRealPlay[ich].StopAV();
			}
		}

		mVideoGroup.onPause();

		mVideoGroup.setVideoViewNum();

		releaseWakeLock();

		updatePlayBar();

		if (mMessageReceiver != null) {
			this.getActivity().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}

		mIsPause = true;
		super.onPause();
	}

	/**
	 * Fills the status panel from mVehicleInfo. The address wins when present; otherwise the
	 * position reads longitude,latitude from the map coordinates, or a lone comma when either is
	 * null.
	 */
	private void showCurrentVehiStatus() {
		String mapJingDu, mapWeiDu;
		String strPosition = mVehicleInfo.getAddress();
		DeviceStatusInfo status = mVehicleInfo.getStatus();
		if (strPosition == null) {
			mapJingDu = status.getMapJingDu();
			mapWeiDu = status.getMapWeiDu();
			if (mapJingDu == null || mapWeiDu == null) {
				mapJingDu = "";
				mapWeiDu = "";
			}
			mJingDu = mapJingDu;
			mWeiDu = mapWeiDu;

			strPosition = mJingDu + "," + mWeiDu;
		}

		String strTime = status.getGpsTime();
		String strSpeed = GpsUtil.getSpeedString(
				(GDispatchApp) getActivity().getApplication(),
				status.getSpeed(), status.getStatus1());
		String strLicheng = GpsUtil.getLiChengString(
				(GDispatchApp) getActivity().getApplication(),
				status.getLiCheng());
		// Element 0 holds alarm text and element 1 status text; each non-empty one gets a trailing
		// comma, and the alarm row shows only when alarm text exists.
		String[] strStatusText = GpsUtil.parseStatusInfo(getApplication(),
				status.getStatus1(), status.getStatus2(), status.getStatus3(),
				status.getStatus4(), status.getParkTime(), status.getSpeed(),
				status.isGpsDevice(), mVehicleInfo.getChnCount(), true);
		if (!strStatusText[1].equals("")) {
			strStatusText[1] += ",";
		}
		boolean isAlarm = false;
		if (!strStatusText[0].equals("")) {
			strStatusText[0] += ",";
			isAlarm = true;
		}

		if (isAlarm) {
			mLayoutPreviewAlarm.setVisibility(View.VISIBLE);
			mTvAlarm.setText(strStatusText[0]);
		} else {
			mLayoutPreviewAlarm.setVisibility(View.GONE);
		}
		mTvTime.setText(strTime);
		mTvSpeed.setText(strSpeed);
		mTvMile.setText(strLicheng);
		mTvStatus.setText(strStatusText[1]);
		mTvPosition.setText(strPosition);
	}

	/**
	 * When getGeoPoint returns a point, it can redraw the marker with the current status icon and
	 * can select it; with no point, it adds a centred marker if GPS is valid, or else shows the
	 * invalid-GPS toast.
	 */
	private void previewUpdateDeviceInMap(boolean isUpdateImage,
			boolean isCenter) {

		DeviceStatusInfo status = mVehicleInfo.getStatus();
		if (mMapView.getGeoPoint(status) != null) {
			if (isUpdateImage) {
				Integer img = GpsUtil.parseStatusImage(getApplication(),
						mVehicleInfo, mVehicleInfo.getIcon(), true, true);
				mMapView.updateVehicle(mVehicleInfo.getVehiIDNO(), img, status,
						isCenter, mVehicleInfo.isPerson(),
						mVehicleInfo.getStatusVel());
			}
			if (isCenter) {
				mMapView.selectVehicle(mVehicleInfo.getVehiIDNO());
			}
		} else {
			if (mVehicleInfo.isGpsValid()) {
				addDeviceOverlay(mVehicleInfo, true);
			} else {
				showTipGpsUnvalid(mVehicleInfo);
			}
		}
	}

	/**
	 * Suppressed while paused, so status broadcasts that arrive in the background raise no toast.
	 */
	protected void showTipGpsUnvalid(VehicleInfo vi) {
		if (!mIsPause) {
			Toast toast = Toast.makeText(this.getApplicationContext(),
					vi.getVehiName() + "  " + getText(R.string.gpsUnvalid),
					Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Called once the map page has loaded: an online vehicle with valid GPS gets its marker
	 * without centring, then the update call centres and selects it without redrawing the icon.
	 */
	private void previewLoadDeviceInMap() {
		if (mVehicleInfo.isOnline() && mVehicleInfo.isGpsValid()) {
			addDeviceOverlay(mVehicleInfo, false);
		}
		previewUpdateDeviceInMap(false, true);

	}

	/**
	 * Inserts the marker, labelled for a person as name(vehicle) when the two names differ, e.g. a
	 * person X on vehicle V shows X(V); then it sets the marker's icon and status, centring the
	 * map when isCenter is true.
	 */
	private void addDeviceOverlay(VehicleInfo vi, boolean isCenter) {
		DeviceStatusInfo status = vi.getStatus();
		mMapView.getGeoPoint(status);
		if (!vi.isPerson()) {
			mMapView.insertVehicle(vi.getVehiIDNO(), vi.getVehiName(),
					vi.getIcon());
		} else {
			if (vi.getPname() != null
					&& !vi.getPname().equals(vi.getVehiName())) {
				mMapView.insertVehicle(vi.getVehiIDNO(), vi.getPname() + "("
						+ vi.getVehiName() + ")", vi.getIcon());
			} else {
				mMapView.insertVehicle(vi.getVehiIDNO(), vi.getVehiName(),
						vi.getIcon());
			}
		}

		Integer img = GpsUtil.parseStatusImage(getApplication(), vi,
				vi.getIcon(), true, true);

		mMapView.updateVehicle(vi.getVehiIDNO(), img, status, isCenter,
				vi.isPerson(), vi.getStatusVel());
	}

	/**
	 * Only map-load events matter here; MonitorOnclick ignores its device id.
	 */
	public final class MyMapViewListener implements MapWebView.MapViewListener {

		@Override
		public void onLoadMapSuc() {
			previewLoadDeviceInMap();
		}

		@Override
		public void MonitorOnclick(String devIdno) {
		}
	}

	/**
	 * Order matters. The receiver is registered first; the device id comes from the intent, the
	 * app's init device, or the id saved before full screen, which is cleared once read. Real play
	 * resumes only when returning from full screen, and the full-screen flag is cleared before the
	 * device is selected and the wake lock taken.
	 */
	@Override
	public void onResume() {
		mIsPause = false;
		registerMessageReceiver();

		String initSelIdno = getDevIdnoIntent();
		if (initSelIdno.equals("")) {
			initSelIdno = gDispatchApp.getSelectDevIdno();
			// 取出后清空
			gDispatchApp.setSelectDevIdno("");
		}

		if (gDispatchApp.getIsFullScrennPlay()) {
			mVideoGroup.resumeRealPlay();
		}
		// 默认不全屏播放
		gDispatchApp.setIsFullScreenPlay(false);
		mVideoGroup.setVideoViewNum();
		if (!initSelIdno.equals("")) {
			selectDevice(initSelIdno);
		}

		mVideoGroup.onResume();

		if (mVideoGroup.isHasViewing()) {
			acquireWakeLock();
		}
		super.onResume();

	}

	/**
	 * Consumes its source: the devIdno extra is removed after reading so a later onResume does not
	 * select it again, and the app's init device id is cleared after being mapped from device id
	 * to vehicle id. An unknown init device yields an empty id.
	 */
	protected String getDevIdnoIntent() {
		String devIdno = "";
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("devIdno")) {
			devIdno = intent.getStringExtra("devIdno");
			intent.removeExtra("devIdno");
		} else {
			if ((gDispatchApp.getInitDevIDNO() != null)
					&& (gDispatchApp.getInitDevIDNO() != null)) {
				VehicleInfo vi = gDispatchApp
						.findVehicleWithDevIdno(gDispatchApp.getInitDevIDNO());

				devIdno = (vi == null) ? "" : vi.getVehiIDNO();

				gDispatchApp.setInitDevIDNO("");
			}
		}
		return devIdno;
	}

	/**
	 * Rejects the logged-in account id with a toast. A new id stops everything, binds the vehicle
	 * and plays it if online; the same id restarts play only when online and otherwise just warns.
	 * Ids with no vehicle entry are ignored, and the title always shows mStrTitle.
	 */
	private void selectDevice(String devIdno) {
		if (devIdno.equals(gDispatchApp.getAccount())) {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.toast_user_not_open_video, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (!devIdno.equals(mSelDevIdno)) {
			VehicleInfo vi = gDispatchApp.findVehicleWithVehiIdno(devIdno);
			if (vi != null) {
				mVideoGroup.stopAllAV();
				mTextTitle.setText(mStrTitle);
				mVideoGroup.setViewDev(vi);
				mSelDevIdno = devIdno;

				if (!vi.isOnline()) {
					Toast.makeText(getActivity().getApplicationContext(),
							getText(R.string.preview_offline_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					logger.log(Level.INFO, "PreviewActivity selectDevice");
					mVideoGroup.playView(mRealMode);
				}
			}
		} else {
			VehicleInfo vi = gDispatchApp.findVehicleWithVehiIdno(devIdno);
			if (vi != null) {
				if (!vi.isOnline()) {
					Toast.makeText(getActivity().getApplicationContext(),
							getText(R.string.preview_offline_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					mVideoGroup.stopAllAV();
					mTextTitle.setText(mStrTitle);
					mVideoGroup.setViewDev(vi);
					mVideoGroup.playView(mRealMode);
				}
			}
		}
	}

	/**
	 * Every PTZ command passes through here: the focused window must be playing and the user must
	 * hold privilege id 626, and both refusals share the 3 s toast throttle. Only then does the
	 * command reach the video group.
	 */
	protected void ptzControl(int command, int param) {
		// 不在播放的设备，直接返回
		if (!mVideoGroup.isFocusViewing()) {
			if ((System.currentTimeMillis() - mPtzTipTime) >= 3000) {
				Toast.makeText(getActivity().getApplicationContext(),
						getText(R.string.preview_focus_not_viewing_tip),
						Toast.LENGTH_SHORT).show();
				mPtzTipTime = System.currentTimeMillis();
			}
			return;
		}

		// 检查云台权限
		if (!checkPtzPrivi()) {
			return;
		}

		mVideoGroup.ptzControl(command, param);
	}

	/**
	 * Forwards the video group's callback to updatePlayBar so the toolbar and timer state follow
	 * the group.
	 */
	final class UpdatePlayBarStatusListener implements VideoGroupLayout.UpdatePlayBarListener {
		@Override
		public void onUpdatePlayBar() {
			updatePlayBar();
		}
	}

	/**
	 * Re-syncs the toolbar icons with the video group. Every call made while viewing restarts the
	 * video timer base and both video prompt countdowns; while talking, the talkback ones.
	 */
	public void updatePlayBar() {
		if (mVideoGroup.isViewing()) {
			mIsVideo = true;
			mVideoTime = System.currentTimeMillis();
			mTmpPromptDuration[0] = mPromptDuration[0];
			mTmpPromptDuration[1] = mPromptDuration[1];

			mBtnPlay.setImageResource(R.drawable.preview_btn_stop);
		} else {
			// The checks return early while mIsVideo is false, so the zeroed base is never used
			// for timing.
			mIsVideo = false;
			mVideoTime = 0;
			mBtnPlay.setImageResource(R.drawable.preview_btn_play);
		}

		if (mVideoGroup.isRecording()) {
			mBtnRecord.setImageResource(R.drawable.preview_btn_record_on);
		} else {
			mBtnRecord.setImageResource(R.drawable.preview_btn_record_off);
		}

		if (mVideoGroup.isSounding()) {
			mBtnSound.setImageResource(R.drawable.preview_btn_sound_open);
		} else {
			mBtnSound.setImageResource(R.drawable.preview_btn_sound_close);
		}

		// mTalkbackTime is left unchanged when talkback stops; it is only read while mIsTalkback
		// is true.
		if (mVideoGroup.isTalkback()) {
			mIsTalkback = true;
			mTalkbackTime = System.currentTimeMillis();
			mTmpPromptDuration[2] = mPromptDuration[2];
			mBtnTalkback.setImageResource(R.drawable.preview_btn_talk_on);
		} else {
			mIsTalkback = false;
			mBtnTalkback.setImageResource(R.drawable.preview_btn_talk_off);
		}

		// The full-screen icon reflects the app-wide flag, which onResume clears.
		if (gDispatchApp.getIsFullScrennPlay()) { // 已经全屏，显示可以设置非全屏播放
			mBtnFullScreen
					.setImageResource(R.drawable.preview_btn_full_screen_hover);
		} else {
			mBtnFullScreen
					.setImageResource(R.drawable.preview_btn_full_screen_normal);
		}

	}

	/**
	 * Always reports that no wait was cancelled.
	 */
	public boolean onWaitCancel() {
		return false;
	}

	/**
	 * Registers at most once: the null check prevents a second registration, and onPause
	 * unregisters and nulls the field so the next resume registers again. The priority only
	 * matters for ordered broadcasts.
	 */
	private void registerMessageReceiver() {
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DEV_STATUS");
			this.getActivity().registerReceiver(mMessageReceiver, filter);
		}
	}
}
