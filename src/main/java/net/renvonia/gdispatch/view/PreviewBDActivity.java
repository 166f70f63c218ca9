/*
 * Shows live video for one vehicle's device next to a Baidu map and a device status panel, with
 * toolbar and pan-tilt-zoom buttons wired to shared listener objects. onCreate binds the views,
 * reads intent extras and stored pan-tilt-zoom parameters, starts two one-second timers and fills
 * the status panel. onResume registers a broadcast receiver for the status and message actions and
 * selects the vehicle's video device, which starts preview through the video group. refreshStatus
 * derives a traffic-exhausted flag from status bits and stops playback and talkback while it is
 * set. updatePlayBar syncs button images and the playing and talking flags from the video group,
 * and a screen-dim wake lock is held only while video plays.
 */
package net.renvonia.gdispatch.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.k0_2;
import androidx.recyclerview.widget.r0_2;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import util.MessageUtil;

import java.util.Timer;

import handler.PreviewHandler;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import format.StatusFormatter;

import listener.ButtonClickListener;
import listener.ButtonTouchListener;
import listener.MapLoadedCallback;
import listener.RefreshTask;

public class PreviewBDActivity extends AppCompatActivity
{
	public static final Logger LOG = LoggerFactory.getLogger();
	
	public VideoGroupLayout videoGroup;
	
	public ImageView	captureButton;
	public ImageView	talkbackButton;
	public ImageView	settingButton;
	public ImageView	stopButton;
	public ImageView	fullscreenButton;
	public ImageView	soundButton;		
	public ImageView	recordButton;	
	public ImageView	ptzButton;
	public LinearLayout toolbarLayout;
	public LinearLayout statusInfoBar;	
	public ButtonClickListener toolbarClickListener;
	public PreviewHandler	mHandler;
	
	public TextView titleView;	
	
	public RelativeLayout topLayout;
	public RelativeLayout statusInfoLayout; //弹出状态信息 	
	public RelativeLayout bottomLayout;	
	
	public String currentDevIdno = "";
	public boolean initDone = false;
	/**
	 * Starts three seconds in the past so the first throttled toast from checkPrivilege or
	 * controlPtz shows at once; after that, a toast needs at least 3000 ms since the last one.
	 */
	public long lastToastTime = System.currentTimeMillis() - 3000;
	public LinearLayout ptzLayout;
	public LinearLayout ptzRow1,ptzRow2,ptzRow3,ptzRow4; 
	public ImageView ptzUpButton;
	public ImageView ptzDownButton;
	public ImageView ptzLeftButton;
	public ImageView ptzRightButton;
	public ImageView zoomInButton;
	public ImageView zoomOutButton;
	public ImageView nearButton;
	public ImageView farButton;
	public ImageView circleAddButton;
	public ImageView circleReduceButton;
	public ImageView lightButton;
	public ImageView wiperButton;
	public ButtonTouchListener ptzTouchListener;
	public ButtonClickListener ptzClickListener;
	public boolean ptzDisabled = false;
	public boolean statusVisible = false;
	
	/////////// 状态 组件///////////////
	public TextView devTimeView;
	public TextView devStatusView;
	public TextView devPositionView;	
	public LinearLayout statusContentLayout;
	public Button showInfoButton;
	public Timer statusTimer;
	/**
	 * Created and registered in onResume only when null, and unregistered and nulled in onPause,
	 * so at most one registration is live at a time.
	 */
	public k0_2 statusReceiver = null;
	/////////// 状态 组件///////////////
	
	
	/////////  百度地图相关  ///////////////////////
	public TextureMapView mapView;
	public BaiduMap baiduMap;
	public UiSettings uiSettings;
	
	public LinearLayout mapLayout;
	public LinearLayout mapOverlayLayout;
	
	public View popView;
	public View overlayView;
	public PopupWindow popupWindow = null;
	public ImageView popDeleteView;
	public TextView popNameView;	
	
	public Marker marker = null;
	public boolean infoShown = false;
	/////////  百度地图相关  ///////////////////////	
	
	public int touchX;
	public int touchY;

	public GDispatchApp app;
	public SharedPreferences prefs; 
	
	public Timer timer; 
	/**
	 * Used as both the initial delay and the period of the two timers scheduled in onCreate.
	 */
	public		final int	timerPeriod = 1000; // ms	
	public		final int	statusPeriod = 2000; // ms	
	/**
	 * Set by refreshStatus from bit 9 or bit 11 of the status2 word; selectDevice reads it to
	 * refuse a new preview on network types other than 1.
	 */
	public boolean flowOver = false;
	/**
	 * When false, onPause stops previews on all 16 shared video views unless the app is in
	 * full-screen mode.
	 */
	public boolean noSaveTraffic = false;	//是否不省流量
	/**
	 * playing and talking mirror the video group as of the last updatePlayBar call; refreshStatus
	 * uses them to decide what to stop.
	 */
	public boolean playing = false;
	public boolean talking = false;
	public boolean realMode = false;	
	
	/**
	 * Per-axis pan-tilt-zoom arrays, each indexed 0 to 2; onCreate fills duration, approach and
	 * prompt duration from preferences.
	 */
	public final boolean ptzPressed[] = {false,false,false};
	public final int ptzDuration[] = new int[3];
	public final int ptzStopTimes[] = new int[3];
	public final int ptzStartTimes[] = new int[3];
	public final boolean ptzApproach[] = new boolean[3];
	public final int ptzPromptDuration[] = new int[3];
	/**
	 * Reset to 0 in onCreate; updatePlayBar copies the prompt durations of indexes 0 and 1 into it
	 * whenever the focused view is playing.
	 */
	public final int ptzLastDuration[] = new int[3];
	public long playStartTime=0;
	public String videoDevIdno="";
	
	public boolean userTouched = false;
	public Boolean loaded = true;
	/**
	 * Non-null only between acquireWakeLock and a releaseWakeLock that finds the lock held.
	 */
	public PowerManager.WakeLock wakeLock  = null;
	public String titleName = "";
	public VehicleInfo vehicle;

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_bd);	
		
		app = (GDispatchApp)this.getApplication();
		// Private preferences file that holds the pan-tilt-zoom parameters read further down.
		prefs = getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		
		titleView = (TextView)findViewById(R.id.preview_textview_title);
		videoGroup = (VideoGroupLayout)findViewById(R.id.preview_videogroup);
		videoGroup.setUpdatePlayBarListener(new r0_2(this, 13));
		
		ImageView backButton = (ImageView)findViewById(R.id.preview_iv_back);
		backButton.setOnTouchListener(new ButtonTouchListener(this, 0));
		
		stopButton = (ImageView)findViewById(R.id.preview_toolbar_stop1);
		soundButton = (ImageView)findViewById(R.id.preview_toolbar_sound2);
		captureButton = (ImageView)findViewById(R.id.preview_toolbar_capture1);
		recordButton = (ImageView)findViewById(R.id.preview_toolbar_record1);
		ptzButton = (ImageView)findViewById(R.id.preview_toolbar_ptz1);
		talkbackButton = (ImageView)findViewById(R.id.preview_toolbar_talkback);
		soundButton.setImageResource(R.drawable.preview_btn_sound_close);
		
		statusInfoBar = (LinearLayout)findViewById(R.id.preview_layout_status_info);
		settingButton = (ImageView)findViewById(R.id.preview_toolbar_setting);
		
		fullscreenButton = (ImageView)findViewById(R.id.preview_toolbar_fullscreen);	
		
		topLayout = (RelativeLayout)findViewById(R.id.preview_layout_top);
		statusInfoLayout = (RelativeLayout)findViewById(R.id.preview_rlayout_status_info);
		// mutate gives this background its own drawable state, so the alpha of 80 out of 255 does
		// not change other views that share the same drawable.
		statusInfoBar.getBackground().mutate().setAlpha(80);// 0~255透明度值
		
		// One click listener instance serves every toolbar button and, further down, the show-info
		// button; wiper and light get a separate instance.
		toolbarClickListener = new ButtonClickListener(this, 9, 0);
		ptzButton.setOnClickListener(toolbarClickListener);
		soundButton.setOnClickListener(toolbarClickListener);
		recordButton.setOnClickListener(toolbarClickListener);
		stopButton.setOnClickListener(toolbarClickListener);
		captureButton.setOnClickListener(toolbarClickListener);
		talkbackButton.setOnClickListener(toolbarClickListener);
		fullscreenButton.setOnClickListener(toolbarClickListener);	
		
		settingButton.setOnClickListener(toolbarClickListener);
		
		/////////// PTZ相关 /////////////	

		ptzRow1 = (LinearLayout)findViewById(R.id.videoPtzRow1);
		ptzRow2 = (LinearLayout)findViewById(R.id.videoPtzRow2);

		ptzUpButton = (ImageView)findViewById(R.id.preview_ptz_up);
		ptzDownButton = (ImageView)findViewById(R.id.preview_ptz_down);
		ptzLeftButton = (ImageView)findViewById(R.id.preview_ptz_left);
		ptzRightButton = (ImageView)findViewById(R.id.preview_ptz_right);
		
		zoomInButton = (ImageView)findViewById(R.id.preview_ptz_zoomIn);
		zoomOutButton = (ImageView)findViewById(R.id.preview_ptz_zoomOut);
		nearButton = (ImageView)findViewById(R.id.preview_ptz_near);
		farButton = (ImageView)findViewById(R.id.preview_ptz_far);
		circleAddButton = (ImageView)findViewById(R.id.preview_ptz_circleAdd);
		circleReduceButton = (ImageView)findViewById(R.id.preview_ptz_circleReduce);
		
		lightButton = (ImageView)findViewById(R.id.preview_ptz_light);
		wiperButton = (ImageView)findViewById(R.id.preview_ptz_wiper);

		// The direction, zoom, focus and circle buttons receive raw touch events through one
		// shared listener instead of clicks.
		ptzTouchListener = new ButtonTouchListener(this);

		ptzUpButton.setOnTouchListener(ptzTouchListener);
		ptzDownButton.setOnTouchListener(ptzTouchListener);
		ptzLeftButton.setOnTouchListener(ptzTouchListener);
		ptzRightButton.setOnTouchListener(ptzTouchListener);
		
		zoomInButton.setOnTouchListener(ptzTouchListener);
		zoomOutButton.setOnTouchListener(ptzTouchListener);
		nearButton.setOnTouchListener(ptzTouchListener);
		farButton.setOnTouchListener(ptzTouchListener);
		circleAddButton.setOnTouchListener(ptzTouchListener);
		circleReduceButton.setOnTouchListener(ptzTouchListener);

		ptzClickListener = new ButtonClickListener(this, 8, 0);
		wiperButton.setOnClickListener(ptzClickListener);
		lightButton.setOnClickListener(ptzClickListener);					
		
		/////////// 状态 组件///////////////
		devTimeView = (TextView)findViewById(R.id.preview_textview_dev_time_value);
		devStatusView = (TextView)findViewById(R.id.preview_textview_dev_status_value);
		devPositionView = (TextView)findViewById(R.id.preview_textview_dev_position_value);
		statusContentLayout = (LinearLayout)findViewById(R.id.preview_layout_status_content);			
		
		showInfoButton = (Button)findViewById(R.id.preview_btn_show_info);			
		showInfoButton.setOnClickListener(toolbarClickListener);			
		/////////// 状态 组件///////////////	

		
		Intent intent = getIntent();
		
		// 获得传入的流量参数	
		noSaveTraffic = intent.getBooleanExtra("noSaveTraffic", false);	
		
		realMode = intent.getBooleanExtra("realMode", false);	
		String vehiIdno = intent.getStringExtra("vehiIdno");	
		// The title prefers the person name only when the vehicle is a person and that name is set
		// and differs from the vehicle name; otherwise the vehicle name is used.
		vehicle = app.getVehicle(vehiIdno);		
		if(vehicle.isPerson() && vehicle.getPname() != null
				&& !vehicle.getPname().equals(vehicle.getVehiName()))
		       titleName = vehicle.getPname();
		else
			titleName = vehicle.getVehiName();		
		
		videoDevIdno = vehicle.getVideoDevIdno();
		// An explicit "realMode" extra wins; without it the app-wide setting decides, and only the
		// value 1 turns real mode on.
		if(!realMode)
		{
			realMode = app.realMode == 1;
		}
		LOG.log(Level.INFO, "PreviewActivity mRealMode:" + realMode);	
		
		if (intent.getBooleanExtra("hideTalkback", false))
		{
			talkbackButton.setVisibility(View.GONE);
		}
		
		if (intent.getBooleanExtra("hideTitle", false))
		{
			RelativeLayout layoutTitle = (RelativeLayout)findViewById(R.id.preview_layout_top);
			layoutTitle.setVisibility(View.GONE);
		}		
		
		// 读取云台默认参数
		for(int i=0;i<3;i++)
		{
			// Keys carry the axis index, so for i = 0 the duration is read from
			// "control_param_duration0" and falls back to the app's default for index 0.
			ptzDuration[i] = prefs.getInt(String.format("control_param_duration%d", i), GDispatchApp.defaultPtzDurations[i]);
			ptzApproach[i] = prefs.getBoolean(String.format("control_param_approach%d", i), GDispatchApp.defaultPtzApproaches[i]);
			ptzPromptDuration[i] = prefs.getInt(String.format("control_param_promptduration%d", i), GDispatchApp.defaultPtzPromptDurations[i]);
   			ptzLastDuration[i] = 0;
		}	
		
		// The handler is created after all views and parameters are set and is then handed to the
		// video group.
		mHandler=new PreviewHandler(this, 15);
		videoGroup.setHandler(mHandler);
		
		// Cancelling any existing timer before replacing it keeps only one of each running; both
		// run a RefreshTask every 1000 ms after a 1000 ms delay.
		if(timer != null) timer.cancel();
		timer = null;
		timer = new Timer();
		timer.schedule(new RefreshTask(this,0,0), timerPeriod, timerPeriod);
		if(statusTimer != null) statusTimer.cancel();
		statusTimer = null;
		statusTimer = new Timer();
		statusTimer.schedule(new RefreshTask(this,1,0), timerPeriod, timerPeriod);			
		
		// Inflated with no parent, so the info view stays detached from this layout; its delete
		// icon and name text are kept in fields.
		popView = getLayoutInflater().inflate(R.layout.pop_info_layout, null, false);
		popDeleteView = (ImageView)popView.findViewById(R.id.iv_pop_info_del);
		popNameView = (TextView)popView.findViewById(R.id.tv_pop_info_name);

		////////////// 百度地图///////////////		
		mapView=(TextureMapView)findViewById(R.id.bMapView);
		baiduMap = mapView.getMap();
		uiSettings = baiduMap.getUiSettings();
		baiduMap.setOnMapLoadedCallback(new MapLoadedCallback(this));
		////////////// 百度地图///////////////

		refreshStatus();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every dispatched touch marks the screen as touched; the event is still passed on
		// unchanged.
		this.userTouched = true;
		
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public final void onDestroy()
	{
		
		// Video is stopped and both timers cancelled before the map is cleared and destroyed, and
		// super.onDestroy runs last.
		videoGroup.stopAll();
		
		if(timer != null) timer.cancel();
		timer = null;	
		if(statusTimer != null) statusTimer.cancel();
		statusTimer = null;
		
		baiduMap.clear();
    	mapView.onDestroy();
		
		super.onDestroy();
	}

	@Override
	public final void onPause() 
	{
		// Leaving the screen stops all 16 shared previews only when traffic saving is on and the
		// app is not in full-screen mode.
		if (!noSaveTraffic)
		{
			if(!app.fullScreen)
			{
				for(int i=0;i<16;i++)
					app.videoViews[i].stopPreview();
			}
		}
		// After any stops, the views are refreshed, the wake lock released and the buttons
		// resynced with whatever still plays.
		videoGroup.refreshViews();
		releaseWakeLock();
		
		updatePlayBar();
		
		if (statusReceiver != null)
		{
			unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
		mapView.onPause();
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		// Registered at system high priority for two actions: device status and message received.
		if (statusReceiver == null)
		{
			statusReceiver = new k0_2(this);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	
			intentFilter.addAction("net.renvonia.gdispatch.MESSAGE_RECEIVED_DEV_STATUS_CMSV9");
			intentFilter.addAction("net.renvonia.gdispatch.MESSAGE_RECEIVED_TBMSG_CMSV9");
			registerReceiver(statusReceiver, intentFilter);	
		}
		
		// A vehicle with no video device number falls back to the app's pending device number,
		// which is cleared here so it is consumed only once.
		String sDev = vehicle.getVideoDevIdno();
		if(sDev.equals("")) 
		{
			sDev = app.pendingDevIdno;
			app.pendingDevIdno = "";
		}

		// Coming back from full screen restores the group layout, and the flag is cleared before
		// views are refreshed.
		if(app.fullScreen)
			videoGroup.restoreLayout();
		app.fullScreen = false;
	
		videoGroup.refreshViews();
		
		// An empty device number selects nothing, so no preview starts.
		if(!sDev.equals(""))
			selectDevice(sDev);

		// The wake lock is taken only if the group is already playing after selection.
		if(videoGroup.isPlaying())
			acquireWakeLock();

		mapView.onResume();	
		
		super.onResume();
	}

	/**
	 * The user's own number is refused with a toast. A new number stops all views, binds the group
	 * to that vehicle, records it as current and starts preview only if online and not blocked by
	 * traffic. Reselecting the current number restarts preview when online without touching
	 * currentDevIdno. A number with no known vehicle does nothing.
	 */
	public final void selectDevice(String idno)
	{
		if(idno.equals(app.getUserIdno()))
		{
			Toast.makeText(getApplicationContext(),
					R.string.toast_user_not_open_video,
					Toast.LENGTH_SHORT).show();
			return;
		}					
		
		// 选择不同设备
		if(!idno.equals(this.currentDevIdno))
		{
			final VehicleInfo vehiInfo = app.getVehicleByDevIdno(idno);
			if(vehiInfo != null)
			{											
				videoGroup.stopAll();
				
				titleView.setText(titleName);
				videoGroup.setViewDev(vehiInfo);
				currentDevIdno = idno;

				
				DeviceStatusInfo status = vehiInfo.getStatus(); // 获取状态信息
				// Uses the flowOver value from the last refreshStatus; returning here leaves
				// currentDevIdno set with no preview, so a later call with the same number takes
				// the reselect branch, which has no traffic check.
				if (status.getNetType().intValue() != 1)
				{
					// 报警状态
					status.getStatus2();
					if (flowOver)	//流量用尽
					{
						MessageUtil.showMessage(this, this.getString(R.string.flowover_status));
						return;
					}
				}	
				
				// An offline vehicle only gets a toast; the group stays bound to it but idle.
				if(!vehiInfo.isOnline())
				{
					Toast.makeText(getApplicationContext(),
							getText(R.string.preview_offline_tip),
							Toast.LENGTH_SHORT).show();					
				}
				else{
					LOG.log(Level.INFO, "PreviewActivity selectDevice");
					videoGroup.startPreview(realMode);
				}													
			}
		}
		else	// 重选同一设备
		{
			final VehicleInfo vehiInfo = app.getVehicleByDevIdno(idno);
			if(vehiInfo != null)
			{			
				if(!vehiInfo.isOnline())
				{
					Toast.makeText(getApplicationContext(),
							getText(R.string.preview_offline_tip),
							Toast.LENGTH_SHORT).show();
					
				}
				else
				{
					videoGroup.stopAll();
										
					titleView.setText(titleName);
					videoGroup.setViewDev(vehiInfo);						
					
					videoGroup.startPreview(realMode);
				}
			}
		}
	}		

	/**
	 * 刷新状态数据
	 */	
	public final void refreshStatus()
	{
		String address;
		DeviceStatusInfo status = vehicle.getStatus(); // 获取状态信息
		// With invalid GPS the position shows fixed text; otherwise the cache is looked up by the
		// raw position string, and on a miss the raw string is shown and the app is asked to
		// resolve the coordinates.
		if(!status.isGpsValid())	// 定位无效
		{
			address = this.getString(R.string.alarm_info_gps_invalid);
		}
		else
		{
			address = (String) app.addressCache.get(status.getAddressPos());
			if(address == null || address.isEmpty()) 
			{
				address = status.getAddressPos();
				app.requestAddress(status.getJingDu(), status.getWeiDu(), false, 0.0, 0.0);
			}
		}

		String gpsTime = status.getGpsTime();
		// Only the second element of the formatter's result is shown as the status text.
		String devStatus = StatusFormatter.formatStatus(this.getApplication(), status, vehicle)[1];
		
		devTimeView.setText(gpsTime);
		devStatusView.setText(devStatus);
		devPositionView.setText(address);			
		
		///////////////////////////////////

		DeviceStatusInfo currentStatus = vehicle.getStatus();
		int status2 = 0;
		if (currentStatus != null && currentStatus.getStatus2() != null)
			status2 = currentStatus.getStatus2();
		// Missing status or status2 counts as 0; for example 0x200 (bit 9) or 0x800 (bit 11) sets
		// flowOver, while 0x100 leaves it false.
		flowOver = (((status2 >> 9) & 0x01) > 0) || (((status2 >> 11) & 0x01) > 0); // 流量信息
		if(flowOver) // 有流量用尽信息	
		{
			// The tip is shown on every refresh while the flag stays set.
			MessageUtil.showTip(this, this.getString(R.string.flowover_status));
		}
		
		if(flowOver) // 流量用尽
		{
			// Stops only what the flags report as active, so later refreshes with the flag still
			// set do not stop again; the wake lock is kept only if the group still reports playing
			// after stopAll.
			if (playing)
			{
				playing = false;
				videoGroup.stopAll();	
				if (videoGroup.isPlaying())
					acquireWakeLock();
				else
					releaseWakeLock();
				updatePlayBar();
			}
			if (talking)
			{
				talking = false;
				videoGroup.stopTalkback();
			}			
		}
	}
	
	/**
	 * Every call while the focused view plays resets playStartTime to now, so it holds the time of
	 * the latest sync, not the first start.
	 */
	public final void updatePlayBar() 
	{
		if (videoGroup.isFocusPlaying())
		{
			playing = true;
			playStartTime = System.currentTimeMillis();
			
			// Only indexes 0 and 1 are copied; index 2 keeps its earlier value.
			ptzLastDuration[0] = ptzPromptDuration[0];
			ptzLastDuration[1] = ptzPromptDuration[1];			
			
			stopButton.setImageResource(R.drawable.preview_btn_stop);
		}
		else
		{
			playing = false;
			playStartTime = 0;
			
			stopButton.setImageResource(R.drawable.preview_btn_play);
		}
		
		if (videoGroup.isRecording())
		{
			recordButton.setImageResource(R.drawable.preview_btn_record_on);
		}
		else
		{
			recordButton.setImageResource(R.drawable.preview_btn_record_off);
		}		
		
		if (videoGroup.soundOn)
			soundButton.setImageResource(R.drawable.preview_btn_sound_open);
		else
			soundButton.setImageResource(R.drawable.preview_btn_sound_close);
		if (videoGroup.talking)
		{
			talking = true;
			talkbackButton.setImageResource(R.drawable.preview_btn_talk_on);
		}
		else
		{
			talking = false;
			talkbackButton.setImageResource(R.drawable.preview_btn_talk_off);
		}	
		
		if(app.fullScreen)
		{
			fullscreenButton.setImageResource(R.drawable.preview_btn_full_screen_hover);
		}
		else
		{
			fullscreenButton.setImageResource(R.drawable.preview_btn_full_screen_normal);			
		}
	}	
	
	public final void acquireWakeLock()
	{
		// Repeated calls do nothing while a lock exists; a new lock is tagged with this class's
		// canonical name.
		if (wakeLock == null) 
		{
			PowerManager pm = (PowerManager)this.getSystemService(POWER_SERVICE);
			this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
			this.wakeLock.acquire();
		}		
	}
	
	public final void releaseWakeLock()
	{
		// The field is cleared only when the lock is held, so an unheld lock object stays in
		// place.
		if (wakeLock != null && wakeLock.isHeld()) 
		{
			wakeLock.release();
			wakeLock = null;
		}			
	}	
	
	public final boolean checkPrivilege()
	{
		// Privilege "626" is required; without it false is returned on every call, but the toast
		// appears at most once per 3000 ms.
		if(!app.hasPrivilege("626"))
		{
			if(System.currentTimeMillis() - lastToastTime >= 3000)
			{
				Toast.makeText(getApplicationContext(), getText(R.string.no_privi), Toast.LENGTH_SHORT).show();				
				lastToastTime = System.currentTimeMillis();
			}
			
			return false;
		}
		
		return true;
	}	
	
	/**
	 * 云台操作 
	 */		
    /**
     * 控制云台 
     * @param six
     */	
	public final void controlPtz(int six)
	{
		// The command value goes unchanged to the focused view in the app's shared video views,
		// only when that view is viewing and the privilege check passes; otherwise a throttled
		// toast shares lastToastTime with checkPrivilege.
		if (videoGroup.isFocusViewing())
		{
			if(checkPrivilege())
			{
		        videoGroup.app.videoViews[videoGroup.focusIndex].ptzControl(six);				
			}			
		}	
		else
		{
			if(System.currentTimeMillis() - lastToastTime >= 3000)
			{
				Toast.makeText(getApplicationContext(), getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();				
				lastToastTime = System.currentTimeMillis();
			}
		}
	}	
}
