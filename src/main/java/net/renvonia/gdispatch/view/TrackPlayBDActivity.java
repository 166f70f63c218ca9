/*
 * Plays back a vehicle's recorded track on a Baidu map over a time period the user picks. onCreate
 * binds the views, resolves the vehicle from the "vehiIdno" intent extra and derives playback
 * settings from preferences. The period popup appears on the first window focus change. queryTrack
 * then requests one page of points into queryCallback, and startPlay drives playback with a 500 ms
 * timer. clearTrack undoes all of this by stopping the thread and timers and emptying the map, the
 * point, line, marker, trail and stop lists, and the address strings. The public fields are the
 * state that the listeners and tasks built with `this` share.
 */
package net.renvonia.gdispatch.view;

import helper.VideoListenerHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.lifecycle.t0;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import core.PlaybackThread;
import core.JsCallBuilder;

import ui.Stoppable;
import ui.LoadingDialog;

import http.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import touch.PtzTouchListener;

import listener.SeekBarListener;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.StandardDeviceInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import okio.v_2;

import format.StatusFormatter;

import task.PlaybackTask;

import track.MapLoadedCallback;
import track.PlayTimerTask;
import track.QueryCallback;

public class TrackPlayBDActivity extends Activity implements Stoppable {
    public PopupWindow menuPopup = null;
    public Button todayButton, yesterdayButton, beforeYesterdayButton, lastHourButton;
    public Button confirmButton, cancelButton, infoButton;
    public LinearLayout beginTimeLayout;
    public TextView beginTimeValue;
    public LinearLayout endTimeLayout;
    public TextView endTimeValue;

    public LinearLayout searchTimeLayout;
    public RelativeLayout playLayout;
    public SeekBar seekBar = null;
    public LinearLayout statusInfoLayout;
    public LinearLayout statusContent;
    public LinearLayout devAlarmLayout;

    public View menuView;
    public ImageView settingsIcon;
    public ImageView selectIcon;
    public LinearLayout gpsLayout;

    public LinearLayout playStatusLayout;
    public TextView playStatusText;
    public Button playButton;
    public TextView titleView, devTimeValue, devStatusValue, devAlarmValue;
    public TextView devSpeedValue, devPositionValue, devMileValue;

    public TextureMapView mapView;
    public BaiduMap baiduMap;
    public MapStatus mapStatus;
    public TextView begAddressView;
    public TextView endAddressView;

    /**
     * Guards onWindowFocusChanged so showMenu runs only once per activity instance; onCreate
     * resets it to false.
     */
    public boolean menuInitialized;

    public static final int DEFAULT_STATE;
    public Context appContext;
    public String vehicleId;
    public VehicleInfo vehicle;
    public SharedPreferences prefs;
    public Calendar beginCalendar;
    public Calendar endCalendar;
    public LoadingDialog loadingDialog;
    public boolean trackShown;

    public final PlaybackTask playbackTask = new PlaybackTask(this, 19);
    public PlaybackThread playThread = null;
    public Timer playTimer, refreshTimer;

    public GDispatchApp app;

    /**
     * These flags are Boolean objects that updatePlayButton and other checks unbox, so they must
     * never be set to null or those checks throw a NullPointerException.
     */
    public Boolean isSeeking = false;
    public Boolean isPlaying = false;
    public Boolean isLoaded = false;

    static {
        DEFAULT_STATE = 0;
        LoggerFactory.getLogger();
    }

    @Override
    public final void stop() {
        // Sets the flag on the shared application object rather than on this activity, so any code
        // reading app.stopped sees the stop.
        app.stopped = true;
    }

    /**
     * Sent as the currentPage parameter by queryTrack; it starts at the first page.
     */
    public Integer currentPage = 1;
    public JSONObject trackJson;

    /**
     * Raw lists of track data and map objects; clearTrack empties all five, so none survives a new
     * query or onDestroy.
     */
    public final ArrayList pointList = new ArrayList();
    public final ArrayList lineList = new ArrayList();
    public final ArrayList markerList = new ArrayList();
    public final ArrayList trailList = new ArrayList();
    public final ArrayList stopList = new ArrayList();
    public int playProgress = 0;
    public int seekCount = 0;
    public int playCount;

    /**
     * Each step checks for null first, so a second call does nothing harmful. The field is cleared
     * before the interrupt so the field no longer points at a thread being stopped, and timers are
     * nulled after cancel because a cancelled Timer cannot be scheduled again. Needs onCreate to
     * have run, since baiduMap and the text views are dereferenced without checks.
     */
    public final void clearTrack() {
        Thread thread = playThread;
        if (thread != null) {
            playThread = null;
            thread.interrupt();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = null;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        if (startOverlay != null) {
            startOverlay.remove();
            startOverlay = null;
        }
        if (endOverlay != null) {
            endOverlay.remove();
            endOverlay = null;
        }
        // The info window is hidden before its marker is removed; all three markers are removed
        // individually before baiduMap.clear wipes everything else.
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
            infoMarker.remove();
            infoMarker = null;
        }
        baiduMap.clear();
        trailList.clear();
        stopList.clear();
        markerList.clear();
        lineList.clear();
        pointList.clear();
        trackShown = false;
        devTimeValue.setText("");
        statusInfoLayout.setVisibility(8);
        tempAddress = lastAddress = endAddress = startAddress = "";
        begAddressView.setVisibility(View.GONE);
        endAddressView.setVisibility(View.GONE);
        playProgress = 0;
    }

    /**
     * The popup, its buttons and the showAtLocation call all live in the first branch, so only the
     * first call builds and shows the popup; later calls only refresh the begin and end time
     * texts. The first branch is also what sets menuView, which the end-time lookup below needs.
     */
    public final void showMenu() {
        if (menuPopup == null) {
            menuView = getLayoutInflater().inflate(R.layout.track_play_menu, (ViewGroup) null, false);
            menuPopup = new PopupWindow(menuView, -1, -1, true);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            lastHourButton = menuView.findViewById(R.id.track_play_last_hour);
            todayButton = menuView.findViewById(R.id.track_play_today);
            yesterdayButton = menuView.findViewById(R.id.track_play_yesterday);
            beforeYesterdayButton = menuView.findViewById(R.id.track_play_before_yesterday);
            cancelButton = menuView.findViewById(R.id.track_play_cancle);
            confirmButton = menuView.findViewById(R.id.track_play_confirm);
            beginTimeLayout = menuView.findViewById(R.id.track_play_layout_begin_time);
            beginTimeLayout.setOnClickListener(clickListener);
            beginTimeValue = menuView.findViewById(R.id.track_play_begin_time_value);
            ((TextView) menuView.findViewById(R.id.track_play_menu_tip)).setText(getText(R.string.track_play_select_period));
            lastHourButton.setOnClickListener(clickListener);
            todayButton.setOnClickListener(clickListener);
            yesterdayButton.setOnClickListener(clickListener);
            beforeYesterdayButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
            menuPopup.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
        // The default begin time is one hour before now: at 14:30 it becomes 13:30. At 01:20 or
        // 00:40 the hour is not above 1, so it is set to 00:00:00 of the current day instead
        // (milliseconds are left as they were).
        if (beginCalendar == null) {
            beginCalendar = Calendar.getInstance();
            if (beginCalendar.get(11) > 1) {
                beginCalendar.add(11, -1);
            } else {
                beginCalendar.set(11, 0);
                beginCalendar.set(12, 0);
                beginCalendar.set(13, 0);
            }
        }
        VideoListenerHolder.setCalendarText(beginCalendar, beginTimeValue);
        endTimeLayout = (LinearLayout) menuView.findViewById(R.id.track_play_layout_end_time);
        endTimeLayout.setOnClickListener(clickListener);
        endTimeValue = (TextView) menuView.findViewById(R.id.track_play_end_time_value);
        // The end time defaults to the moment of the first call and is kept on later calls.
        if (endCalendar == null) {
            endCalendar = Calendar.getInstance();
        }
        VideoListenerHolder.setCalendarText(endCalendar, endTimeValue);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so it can be called after any
     * request outcome.
     */
    public final void dismissLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Passes the status's getJingDu and getWeiDu values to the application's address request, then
     * stores the status's own getAddressPos right away as the start or end address. The stored
     * value does not come from that request.
     */
    public final void showPosition(DeviceStatusInfo lastStatus, boolean isStartPosition) {
        app.requestAddress(lastStatus.getJingDu(), lastStatus.getWeiDu(), false, 0.0d, 0.0d);
        if (isStartPosition) {
            startAddress = lastStatus.getAddressPos();
        } else {
            endAddress = lastStatus.getAddressPos();
        }
    }


    /**
     * Builds one of two URL shapes depending on app.standardServer; only vehicleId is URL-encoded.
     * Each call asks for a fixed 200 records of the page in currentPage between the begin and end
     * calendars, with parkTime and distance fixed at 0. The response goes to queryCallback, which
     * the field initializer creates at construction, so it exists before any call.
     */
    public final void queryTrack() {
        JsCallBuilder builder = new JsCallBuilder(app.serverAddress, 1);
        if (!app.standardServer) {
            builder.append("MobileAction_track.action?devIdno=");
            builder.append(videoDevId);
        } else {
            builder.append("StandardTrackAction_query.action?vehiIdno=");
            builder.append(URLEncoder.encode(vehicleId));
            builder.append("&vehiId=" + vehicle.getId());
            builder.append("&devIdno=" + videoDevId);
        }
        builder.appendParam("currentPage", String.format("%d", currentPage));
        builder.appendParam("pageRecords", String.format("%d", 200));
        builder.appendParam("begintime", v_2.J(beginCalendar.getTime()));
        builder.appendParam("endtime", v_2.J(endCalendar.getTime()));
        builder.append("&parkTime=0&distance=0");
        builder.append("&toMap=" + app.getMapType());
        builder.append("&isWebApi=T");
        HttpUtil.request(builder.toString(), queryCallback);
    }

    public final QueryCallback queryCallback = new QueryCallback(this);

    public Boolean isSeekTouching = false;
    public int currentIndex = 0;
    public int playSpeed = 1;

    public Boolean trackSelected = false;
    public final ArrayList devicePlayList = new ArrayList();
    /**
     * Loaded in onCreate from the "track_select_gps" preference, defaulting to false.
     */
    public boolean useGps = false;
    public String videoDevId;

    /**
     * Recomputed in onCreate from the "track_line" preference; 10 is also the value for levels
     * above 3.
     */
    public int playInterval = 10;
    public String startAddress = "";
    public String endAddress = "";
    public String lastAddress = "";
    public String tempAddress = "";

    /**
     * Loaded from assets when the activity is constructed and recycled in onDestroy, so they must
     * not be used after that.
     */
    public final BitmapDescriptor startIcon = BitmapDescriptorFactory.fromAsset("Icon_start_1.png");
    public final BitmapDescriptor endIcon = BitmapDescriptorFactory.fromAsset("Icon_end_1.png");
    public final BitmapDescriptor parkIcon = BitmapDescriptorFactory.fromAsset("Icon_park.png");
    public final BitmapDescriptor arrowIcon = BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png");

    public Marker startOverlay = null;
    public Marker endOverlay = null;

    public Marker infoMarker = null;

    /**
     * Shows the cached name from app.addressNames when one is stored under the status's address
     * position, otherwise the raw position. strAlarm must not be null because isEmpty is called on
     * it; an empty string hides the alarm row instead of showing an empty one.
     */
    public final void updateStatus(DeviceStatusInfo lastStatus, String strAlarm, String sensor) {
        String gpsTime = lastStatus.getGpsTime();
        String sSpeed = StatusFormatter.formatSpeed((GDispatchApp) getApplication(), lastStatus.getSpeed(), lastStatus.getStatus1());
        String strPos = lastStatus.getAddressPos();
        String addressName = (String) app.addressNames.get(strPos);
        if (addressName != null) {
            strPos = addressName;
        }
        String sMile = StatusFormatter.formatMileage((GDispatchApp) getApplication(), lastStatus.getLiCheng());
        devTimeValue.setText(gpsTime);
        devSpeedValue.setText(sSpeed);
        devMileValue.setText(sMile);
        devPositionValue.setText(strPos);
        devStatusValue.setText(sensor);
        if (strAlarm.isEmpty()) {
            devAlarmLayout.setVisibility(View.GONE);
        } else {
            devAlarmValue.setText(strAlarm);
            devAlarmLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets counters and flags, so the button switches to the play image. It then replaces any
     * running timer so that only one PlayTimerTask ticks, first after 500 ms and then every 500
     * ms.
     */
    public final void startPlay() {
        playCount = 0;
        seekCount = 0;
        isPlaying = false;
        isSeeking = false;
        updatePlayButton();
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = null;
        playTimer = new Timer();
        playTimer.schedule(new PlayTimerTask(this, 1), 500, 500);
    }

    /**
     * The image shows the action a press would take: the stop image while playing, the play image
     * otherwise.
     */
    public final void updatePlayButton() {
        if (isPlaying) {
            playButton.setBackgroundResource(R.drawable.track_stop);
        } else {
            playButton.setBackgroundResource(R.drawable.track_play);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.track_play_bd);
        PropertyConfigurator.getConfigurator(this).configure();
        app = (GDispatchApp) getApplication();
        prefs = getSharedPreferences("net.renvonia.gdispatch", 0);
        appContext = getApplicationContext();
        titleView = (TextView) findViewById(R.id.track_textview_title);
        devTimeValue = (TextView) findViewById(R.id.track_textview_dev_time_value);
        devStatusValue = (TextView) findViewById(R.id.track_textview_dev_status_value);
        devAlarmLayout = (LinearLayout) findViewById(R.id.track_layout_dev_alarm);
        devAlarmValue = (TextView) findViewById(R.id.track_textview_dev_alarm_value);
        devSpeedValue = (TextView) findViewById(R.id.track_textview_dev_speed_value);
        devPositionValue = (TextView) findViewById(R.id.track_textview_dev_position_value);
        devMileValue = (TextView) findViewById(R.id.track_textview_dev_mile_value);
        seekBar = (SeekBar) findViewById(R.id.lyTrackback_pos);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 4));
        statusInfoLayout = (LinearLayout) findViewById(R.id.track_layout_status_info);
        statusContent = (LinearLayout) findViewById(R.id.track_layout_status_content);
        selectIcon = (ImageView) findViewById(R.id.iv_track_play_select);
        gpsLayout = (LinearLayout) findViewById(R.id.ll_layout_track_play_gps);
        playStatusLayout = (LinearLayout) findViewById(R.id.track_lllayout_playStatus);
        playStatusText = (TextView) findViewById(R.id.track_tv_playStatus);
        settingsIcon = (ImageView) findViewById(R.id.ivTrackback_play_set);
        begAddressView = (TextView) findViewById(R.id.track_beg_address_tv);
        endAddressView = (TextView) findViewById(R.id.track_end_address_tv);
        searchTimeLayout = (LinearLayout) findViewById(R.id.lyTrackback_searchtime);
        infoButton = (Button) findViewById(R.id.track_btn_show_info);
        clickListener = new d_2(this, 25);
        infoButton.setOnClickListener(clickListener);
        searchTimeLayout.setOnClickListener(clickListener);
        playStatusLayout.setOnClickListener(clickListener);
        playStatusText.setOnClickListener(clickListener);
        gpsLayout.setOnClickListener(clickListener);
        settingsIcon.setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.track_play_iv_back)).setOnTouchListener(new PtzTouchListener(this, 16));
        String stringExtra = getIntent().getStringExtra("vehiIdno");
        vehicleId = stringExtra;
        // With a null or empty extra, the title shows that value and vehicle stays null. With an
        // id that findVehicle cannot match, vehicle is also null and the title is left unset.
        if (stringExtra == null || stringExtra.equals("")) {
            titleView.setText(vehicleId);
        } else {
            VehicleInfo info = app.findVehicle(vehicleId);
            vehicle = info;
            if (info != null) {
                videoDevId = info.getVideoDevIdno();
                // Fills devicePlayList with one entry per device only when the vehicle has more
                // than one; with a single device the list stays empty.
                if (vehicle.getDeviceSize() > 1) {
                    for (int i = 0; i < vehicle.getDeviceSize(); i++) {
                        StandardDeviceInfo deviceInfo = (StandardDeviceInfo) vehicle.getLstDevice().get(i);
                        com.lee.wheel.widget.a_2 item = new com.lee.wheel.widget.a_2();
                        item.b = i;
                        item.a = deviceInfo.getDevIDNO();
                        devicePlayList.add(item);
                    }
                }
                titleView.setText(vehicle.getPname());
            }
        }
        playLayout = (RelativeLayout) findViewById(R.id.track_layout_play);
        playButton = (Button) findViewById(R.id.track_btn_play);
        playButton.setOnClickListener(clickListener);
        playLayout.setVisibility(View.VISIBLE);
        statusInfoLayout.setVisibility(View.GONE);
        mapView = (TextureMapView) findViewById(R.id.bMapView);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        baiduMap.setOnMapLoadedCallback(new MapLoadedCallback(this));
        menuInitialized = false;
        playStatusText.setText(getText(R.string.labelSpeed) + " " + getText(R.string.track_play_slow));
        useGps = prefs.getBoolean("track_select_gps", false);
        int trackLine = prefs.getInt("track_line", 0);
        // levels above 3 fall back to the default interval
        if (trackLine > 3) {
            playInterval = 10;
        } else {
            // Each level adds 4: level 0 gives 10, level 2 gives 18 and level 3 gives 22. A
            // negative stored value such as -1 would give 6.
            playInterval = (trackLine * 4) + 10;
        }
        new t0(this);
        // The info popup's view is inflated once here and reused; its delete icon goes through the
        // shared click listener.
        popInfoView = getLayoutInflater().inflate(R.layout.pop_info_layout, (ViewGroup) null, false);
        popInfoDeleteIcon = (ImageView) popInfoView.findViewById(R.id.iv_pop_info_del);
        popInfoName = (TextView) popInfoView.findViewById(R.id.tv_pop_info_name);
        popInfoDeleteIcon.setOnClickListener(clickListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        clearTrack();
        startIcon.recycle();
        endIcon.recycle();
        parkIcon.recycle();
        arrowIcon.recycle();
        mapView.onDestroy();
        ArrayList arrayList = devicePlayList;
        if (arrayList != null) {
            arrayList.clear();
        }

    }

    @Override
    public final void onPause() {
        // The Baidu map view needs the activity's pause and resume forwarded to it.
        super.onPause();
        mapView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!menuInitialized) {
            showMenu();
            menuInitialized = true;
        }
    }

    public ImageView popInfoDeleteIcon;
    public TextView popInfoName;
    public InfoWindow infoWindow;
    public UiSettings uiSettings;
    /**
     * Shared listener for every clickable view; assigned in onCreate, so it is null before then.
     */
    public d_2 clickListener;
    public View popInfoView;


}
