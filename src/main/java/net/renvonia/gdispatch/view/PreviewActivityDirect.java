/*
 * Live preview of one vehicle, driven by a VideoGroupLayout that holds the players. onResume picks
 * the device to show: first from the launching intent, then app.selectedVehicle, then
 * app.selectedDevIdno, clearing each source so it is used once. It passes that device to
 * selectDevice, which checks online state, status and video capability before starting playback.
 * Toolbar and PTZ buttons share ClickDispatcher and PtzTouchListener instances. sendPtzCommand
 * needs a focused viewing pane and the privilege, and both of its warnings share one 3-second
 * toast throttle. onPause may stop all sixteen players and releases the screen wake lock, which
 * onResume reacquires.
 */
package net.renvonia.gdispatch.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.r0_2;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import callback.Stoppable;

import touch.PtzTouchListener;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import util.ClickDispatcher;

public class PreviewActivityDirect extends AppCompatActivity implements Stoppable {

	public static final Logger logger = LoggerFactory.getLogger();

	public GDispatchApp app;
	public String devIdno = "";
	public boolean pending = false;

	public boolean wasPaused = false;
	public boolean wasFullscreen = false;

	public VideoGroupLayout videoGroup;
	public TextView titleText;
	public ImageView stopButton;
	public ImageView soundButton;
	public ImageView recordButton;
	public ImageView captureButton;
	public ImageView talkbackButton;
	public ImageView ptzButton;
	public ImageView fullscreenButton;
	public ImageView settingButton;

	public LinearLayout rightLayout;
	public LinearLayout ptzRow1;
	public LinearLayout ptzRow2;
	public RelativeLayout topLayout;
	public LinearLayout bottomLayout;
	public View popupView;

	public ImageView ptzUp;
	public ImageView ptzDown;
	public ImageView ptzLeft;
	public ImageView ptzRight;
	public ImageView ptzZoomIn;
	public ImageView ptzZoomOut;
	public ImageView ptzNear;
	public ImageView ptzFar;
	public ImageView ptzCircleAdd;
	public ImageView ptzCircleReduce;
	public ImageView ptzLight;
	public ImageView ptzWiper;
	public ClickDispatcher ptzAuxListener;
	public PtzTouchListener ptzTouchListener;
	public ClickDispatcher toolbarListener;
	
	public SharedPreferences prefs;
	/**
	 * Starts 3000 ms in the past so the first warning toast shows at once. sendPtzCommand and
	 * checkPrivilege both use it.
	 */
	public long lastToastTime = System.currentTimeMillis() - 3000;

	public Context appContext;

	public boolean noSaveTraffic = false;

	/**
	 * True when the intent asks for it or app.previewMode is 1. It is passed to startPreview.
	 */
	public boolean realMode = false;
	/**
	 * acquireWakeLock creates and acquires a lock only while this is null. onPause releases it and
	 * clears it.
	 */
	public PowerManager.WakeLock wakeLock = null;

	public boolean abnormalStatus = false;
	public boolean videoDev = true;

	public boolean ptzActive = false;
	public PopupWindow popupWindow = null;
	public int splitMode = 1;
	public String serverUrl = "";

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// 手指触摸后消失
		if (popupWindow != null && popupWindow.isShowing()) {
			// The touch is consumed so it does not also reach the views under the popup.
			popupWindow.dismiss();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 预览同步状态
	 */
	public final void updatePlayButtons() {

		// Each toolbar icon mirrors one state flag: stopped, recording, sound, talkback, and the
		// app-wide fullscreen flag.
		if (videoGroup.isStopped())
			stopButton.setImageResource(R.drawable.preview_btn_play);
		else
			stopButton.setImageResource(R.drawable.preview_btn_stop);

		if (videoGroup.isRecording())
			recordButton.setImageResource(R.drawable.preview_btn_record_on);
		else
			recordButton.setImageResource(R.drawable.preview_btn_record_off);

		if (videoGroup.soundOn)
			soundButton.setImageResource(R.drawable.preview_btn_sound_open);
		else
			soundButton.setImageResource(R.drawable.preview_btn_sound_close);

		if (videoGroup.talkbackOn)
			talkbackButton.setImageResource(R.drawable.preview_btn_talk_on);
		else
			talkbackButton.setImageResource(R.drawable.preview_btn_talk_off);

		if (app.fullScreen)
			fullscreenButton.setImageResource(R.drawable.preview_btn_fullscreen_open);
		else
			fullscreenButton.setImageResource(R.drawable.preview_btn_fullscreen_close);
	}

	/**
	 * 执行PTZ操作
	 */
	public final void sendPtzCommand(int ptzCommand) {
		if (!videoGroup.isFocusViewing()) {
			// Throttle example: a first warning at t=10000 ms blocks further toasts until t=13000
			// ms. The command is still dropped on every call in that window.
			if (System.currentTimeMillis() - lastToastTime >= 3000) {
				Toast.makeText(getApplicationContext(), getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT)
						.show();
				lastToastTime = System.currentTimeMillis();
			}
			return;
		}

		if (!checkPrivilege()) {
			return;
		}

		// Sends the command through the player at the focused pane index in the application's
		// player array.
		videoGroup.app.players[videoGroup.focusIndex].ptzControl(ptzCommand);
	}

	/**
	 * 权限检查
	 */
	public final boolean checkPrivilege() {
		// 判断是否拥有云台权限
		if (!app.hasPrivilege("626")) {
			// Uses the same lastToastTime as sendPtzCommand, so one toast of either kind silences
			// both for 3 seconds.
			if (System.currentTimeMillis() - lastToastTime >= 3000) {
				Toast.makeText(getApplicationContext(), getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
				lastToastTime = System.currentTimeMillis();
			}
			return false;
		}

		return true;
	}

	/**
	 * 选择设备
	 */
	public final void selectDevice(String newDevId) {

		// A different device stops the current playback and rebinds the group before the checks
		// run. An offline or unusable device therefore leaves the title showing it with nothing
		// playing.
		if (!newDevId.equals(devIdno)) {
			// If findVehicle returns null, nothing changes.
			VehicleInfo info = app.findVehicle(newDevId);
			if (info != null) {
				videoGroup.stopAll();

				titleText.setText(info.getVehiName());
				videoGroup.setViewDev(info);

				// devIdno is updated before the checks, so selecting the same device again later
				// takes the else branch.
				devIdno = newDevId;

				abnormalStatus = false;
				// Any positive status value counts as abnormal, and null counts as normal.
				if (info.getStatusVel() != null && info.getStatusVel() > 0)
					abnormalStatus = true;

				videoDev = false;
				if (info.isVideoDev())
					videoDev = true;

				// The checks run in order, so only the first failing one shows a toast.
				if (!info.isOnline()) {
					Toast.makeText(getApplicationContext(), getText(R.string.preview_offline_tip), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (abnormalStatus) {
					Toast.makeText(getApplicationContext(), getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();
					return;
				}
				else if (!videoDev) {
					Toast.makeText(getApplicationContext(), getText(R.string.no_video_dev), Toast.LENGTH_SHORT).show();
					return;
				}
				logger.log(Level.INFO, "PreviewActivity selectDevice");
				videoGroup.startPreview(realMode);
			}
		} else {
			// Same device: the checks run first, and playback is stopped and restarted only when
			// they pass. A failed check leaves the current playback untouched.
			VehicleInfo info = app.getVehicle(newDevId);

			abnormalStatus = false;
			if (info.getStatusVel() != null && info.getStatusVel() > 0)
				abnormalStatus = true;

			videoDev = false;
			if (info.isVideoDev())
				videoDev = true;

			if (!info.isOnline()) {
				Toast.makeText(getApplicationContext(), getText(R.string.preview_offline_tip), Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (abnormalStatus) {
				Toast.makeText(getApplicationContext(), getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();
				return;
			}
			else if (!videoDev) {
				Toast.makeText(getApplicationContext(), getText(R.string.no_video_dev), Toast.LENGTH_SHORT).show();
				return;
			}

			videoGroup.stopAll();

			titleText.setText(info.getVehiName());
			videoGroup.setViewDev(info);
			videoGroup.startPreview(realMode);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_direct);

		app = (GDispatchApp) getApplication();
		appContext = this.getApplicationContext();
		prefs = getSharedPreferences("net.renvonia.gdispatch", Context.MODE_PRIVATE);

		videoGroup = (VideoGroupLayout) findViewById(R.id.preview_videogroup);
		videoGroup.setUpdatePlayBarListener(new r0_2(this, 12));

		titleText = (TextView) findViewById(R.id.preview_textview_title);
		stopButton = (ImageView) findViewById(R.id.preview_toolbar_stop1);
		soundButton = (ImageView) findViewById(R.id.preview_toolbar_sound2);
		captureButton = (ImageView) findViewById(R.id.preview_toolbar_capture1);
		recordButton = (ImageView) findViewById(R.id.preview_toolbar_record1);
		ptzButton = (ImageView) findViewById(R.id.preview_toolbar_ptz1);
		talkbackButton = (ImageView) findViewById(R.id.preview_toolbar_talkback);
		fullscreenButton = (ImageView) findViewById(R.id.preview_toolbar_fullscreen);
		settingButton = (ImageView) findViewById(R.id.preview_toolbar_setting);

		recordButton.setVisibility(View.VISIBLE);

		soundButton.setImageResource(R.drawable.preview_btn_sound_close);
		ptzButton.setVisibility(View.VISIBLE);

		// All eight toolbar buttons share this one dispatcher.
		toolbarListener = new ClickDispatcher(this, 4, 0);
		ptzButton.setOnClickListener(toolbarListener);
		soundButton.setOnClickListener(toolbarListener);
		recordButton.setOnClickListener(toolbarListener);
		stopButton.setOnClickListener(toolbarListener);
		settingButton.setOnClickListener(toolbarListener);
		captureButton.setOnClickListener(toolbarListener);
		talkbackButton.setOnClickListener(toolbarListener);
		fullscreenButton.setOnClickListener(toolbarListener);

		ptzRow1 = (LinearLayout) findViewById(R.id.videoPtzRow1);
		ptzRow2 = (LinearLayout) findViewById(R.id.videoPtzRow2);
		ptzUp = (ImageView) findViewById(R.id.preview_ptz_up);
		ptzDown = (ImageView) findViewById(R.id.preview_ptz_down);
		ptzLeft = (ImageView) findViewById(R.id.preview_ptz_left);
		ptzRight = (ImageView) findViewById(R.id.preview_ptz_right);
		ptzZoomIn = (ImageView) findViewById(R.id.preview_ptz_zoomIn);
		ptzZoomOut = (ImageView) findViewById(R.id.preview_ptz_zoomOut);
		ptzNear = (ImageView) findViewById(R.id.preview_ptz_near);
		ptzFar = (ImageView) findViewById(R.id.preview_ptz_far);
		ptzCircleAdd = (ImageView) findViewById(R.id.preview_ptz_circleAdd);
		ptzCircleReduce = (ImageView) findViewById(R.id.preview_ptz_circleReduce);
		ptzLight = (ImageView) findViewById(R.id.preview_ptz_light);
		ptzWiper = (ImageView) findViewById(R.id.preview_ptz_wiper);

		// The ten movement, zoom, near/far and circle buttons use a touch listener. Light and
		// wiper use the click dispatcher below.
		ptzTouchListener = new PtzTouchListener(this);
		ptzUp.setOnTouchListener(ptzTouchListener);
		ptzDown.setOnTouchListener(ptzTouchListener);
		ptzLeft.setOnTouchListener(ptzTouchListener);
		ptzRight.setOnTouchListener(ptzTouchListener);
		ptzZoomIn.setOnTouchListener(ptzTouchListener);
		ptzZoomOut.setOnTouchListener(ptzTouchListener);
		ptzNear.setOnTouchListener(ptzTouchListener);
		ptzFar.setOnTouchListener(ptzTouchListener);
		ptzCircleAdd.setOnTouchListener(ptzTouchListener);
		ptzCircleReduce.setOnTouchListener(ptzTouchListener);

		ptzAuxListener = new ClickDispatcher(this, 3, 0);
		ptzWiper.setOnClickListener(ptzAuxListener);
		ptzLight.setOnClickListener(ptzAuxListener);

		Intent intent = getIntent();
		// The value is copied to app.noSaveTraffic and also kept locally. onPause checks the local
		// copy.
		noSaveTraffic = intent.getBooleanExtra("noSaveTraffic", false);
		app.noSaveTraffic = noSaveTraffic;
		
		realMode = intent.getBooleanExtra("realMode", false);
		// An explicit true extra wins. Otherwise app.previewMode 1 turns real mode on; for
		// example, an absent extra with previewMode 1 gives true.
		if (realMode) {
			realMode = true;
		} else {
			if (app.previewMode == 1) {
				realMode = true;
			} else {
				realMode = false;
			}
		}
		logger.log(Level.INFO, "PreviewActivityEx mRealMode:" + realMode);

		if (intent.getBooleanExtra("hideTalkback", false))
			talkbackButton.setVisibility(View.GONE);

		if (intent.getBooleanExtra("hideTitle", false))
			((RelativeLayout) findViewById(R.id.preview_layout_top)).setVisibility(View.GONE);

		// serverUrl receives app.directDevIdno, which DeviceSearchActivity sets when a found
		// device is picked.
		serverUrl = app.directDevIdno;

	}

	@Override
	public final void onDestroy() {

		// Playback is stopped before the superclass teardown.
		videoGroup.stopAll();

		super.onDestroy();
	}

	@Override
	public final void onPause() {

		// Unless noSaveTraffic is set or the app is in full screen, all 16 player slots stop their
		// preview when the activity pauses.
		if (!noSaveTraffic && !app.fullScreen){
			for (int i = 0; i < 16; i++) {
				app.players[i].stopPreview();
			}
		}

		videoGroup.refreshViews();
		// The lock is released only when the group still reports keep-screen-on. wakeLock is
		// cleared so acquireWakeLock creates a new one on resume.
		if (videoGroup.isKeepScreenOn()) {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		}

		updatePlayButtons();
		super.onPause();
	}

	@Override
	public final void onResume() {

		Intent intent = getIntent();

		String devIdno = "";
		// The extra is removed after reading so a later resume with the same intent does not
		// select it again.
		if (intent.hasExtra("devIdno")){
			devIdno = intent.getStringExtra("devIdno");
			intent.removeExtra("devIdno");
		}
		else{
			if (this.app.selectedVehicle != null) {
				VehicleInfo selectedInfo = app.findVehicle(this.app.selectedVehicle);
				if (selectedInfo != null)
					devIdno = selectedInfo.getVehiIDNO();
				// selectedVehicle is cleared even when no matching vehicle is found.
				this.app.selectedVehicle = "";
			}
		}

		// Falls back to app.selectedDevIdno and clears it, so each hand-off is used once.
		if (devIdno.equals("")){
			devIdno = this.app.selectedDevIdno;
			this.app.selectedDevIdno = "";
		}

		// Coming back from full screen restores the group layout. The flag is then cleared on
		// every resume.
		if (this.app.fullScreen){
			videoGroup.restoreFromFullScreen();
		}

		this.app.fullScreen = false;

		videoGroup.refreshViews();

		// When no source supplies a device, the current selection stays as it is.
		if (!devIdno.equals("")) {
			selectDevice(devIdno);
		}

		if (videoGroup.isKeepScreenOn())
			this.acquireWakeLock();

		super.onResume();
	}

	public final void acquireWakeLock() {
		// A lock is created and acquired only when the field is null, so repeated resumes do not
		// stack acquisitions.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE
			// resets the user-activity timer on release, so the screen stays on a little longer.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					this.getClass().getCanonicalName());

			wakeLock.acquire();
		}
	}

	@Override
	public final void stop(){}
}
