/*
 * Shows one vehicle's live track on a web map inside a WebView, driving it through JavaScript
 * calls and WebMapManager. Each updateTrack call with a status pushes the new point into
 * JavaScript track 1 (created on the first point), refreshes the text fields and updates the
 * vehicle marker. Markers are identified by the string ids "1" for the start and "3" for the
 * vehicle. onResume and onPause register and unregister the status broadcast receiver, and
 * onDestroy releases the manager, deletes the track and cancels the manager's timer.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.k0_2;
import androidx.recyclerview.widget.r0_2;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import script.JsCallBuilder;

import callback.Stoppable;

import java.util.Timer;

import listener.PtzTouchListener;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import webmap.TrackPoint;
import webmap.WebMapManager;

import format.StatusFormatter;

/**
 * 设备实时轨迹页面（显示车辆数据、实时车辆状态数据和轨迹图）
 */

public class VehicleTrackActivity extends Activity implements Stoppable {
    private static final Logger logger = LoggerFactory.getLogger();

    // 定义控件，地图WebView
    public WebView webView;
    // 定义主要管理器类实例，包括设备数据管理类和网页地图管理类
    public GDispatchApp app;
    public WebMapManager webMapHelper;

    // 定义其它控件，包括设备标题、设备状态属性、设备状态显示按钮等
    public TextView titleView;
    public LinearLayout statusInfoLayout;
    public TextView devTimeView;
    public TextView devSpeedView;
    public TextView devPositionView;
    public TextView devMileView;
    public Button showInfoButton;
    public LinearLayout statusContentLayout;
    // 定义上下文
    public Context context;

    // 接收传入参数，车辆或设备车辆编号和设备（考虑视频通道）编号
    public String velIdno;
    public String devIdno;
    public VehicleInfo vehicleInfo;

    // 动态注册广播，以便接收设备主动上报的状态信息
    public Boolean flag = false;
    /**
     * Non-null only while the activity is resumed; onPause unregisters and nulls it.
     */
    public k0_2 receiver;

    public Boolean lastFlag = flag;

    // 定义轨迹编号
    public Integer trackId = null;

    // 定义绘制轨迹位置指针
    public int pointIndex = 0;

    // 定义地图标识（标记）,起点标识、车辆标识
    public String startMarkerId = "";
    /**
     * An empty id means that marker has not yet been added to the web map.
     */
    public String vehicleMarkerId = "";

    /**
     * 更新轨迹和当前位置
     */
    public final void updateTrack() {
        // 从车辆(设备)信息得到实时状态信息
        DeviceStatusInfo nStatus = vehicleInfo.getStatus();
        if (nStatus == null) {
            return;
        }
        TrackPoint p = webMapHelper.buildTrackPoint(nStatus);
        // When no track point can be built, the text fields and markers are still updated; only
        // the track line is skipped.
        if (p != null) {
            // to draw track
            if (trackId == null) {
                // A single track with id 1 is inserted in the page before the first point is
                // pushed, and the same id is used for every later push and for deletion.
                trackId = 1;
                webView.loadUrl("javascript:trackInsertTrack(" + trackId + ")");
            }
            // Builds a trackPushPoint call carrying the track id followed by the x and y
            // coordinates, each separated, then closed.
            JsCallBuilder jsCall = new JsCallBuilder("javascript:trackPushPoint(", 0);
            jsCall.appendValue(trackId);
            jsCall.separator();
            jsCall.appendCoord(p.x);
            jsCall.separator();
            jsCall.appendCoord(p.y);
            jsCall.end();
            webView.loadUrl(jsCall.toString());
            // The track is redrawn after every pushed point.
            webView.loadUrl("javascript:trackDrawPoint(" + trackId + ")");
        }

        // 设备当前状态文字描述，gps时间、速度、里程、定位位置
        String mDevTimeStr = nStatus.getGpsTime();
        String mDevSpeedStr = StatusFormatter.formatSpeed((GDispatchApp) getApplication(),
                nStatus.getSpeed(), nStatus.getStatus1());
        // The raw mileage is divided by 10 before formatting, as in the Baidu map page.
        String mDevMileStr = StatusFormatter.formatMileage((GDispatchApp) getApplication(),
                nStatus.getLiCheng() / 10);

        String mDevStrAddPos;
        // 设置设备（车辆）文字状态描述
        if (nStatus.isGpsValid()) {
            // 从缓存加载地址，为空时显示原始位置并请求解析地址
            String mDevAddPos = app.addressCache.get(nStatus.getAddressPos());
            // On a cache miss, the raw position is shown and an address lookup is requested.
            if ((mDevAddPos == null) || mDevAddPos.isEmpty()) {
                mDevStrAddPos = nStatus.getAddressPos();
                app.requestAddress(nStatus.getJingDu(), nStatus.getWeiDu(), false, 0.0, 0.0);
            } else {
                mDevStrAddPos = mDevAddPos;
            }
        } else {
            mDevStrAddPos = getString(R.string.alarm_info_gps_invalid);
        }

        devTimeView.setText(mDevTimeStr);
        devSpeedView.setText(mDevSpeedStr);
        devMileView.setText(mDevMileStr);
        devPositionView.setText(mDevStrAddPos);

        if (pointIndex == 0) {
            // 在地图上添加Marker，并显示，并初始化标识和详细信息窗口
            if (startMarkerId.isEmpty()) {
                // The start marker gets status code 5 once and is never updated again, so it stays
                // at the first position.
                startMarkerId = "1";
                webMapHelper.addMarker(startMarkerId, context.getString(R.string.track_play_start), vehicleInfo.getIcon());
                webMapHelper.updateStatus(startMarkerId, 5, nStatus, true, vehicleInfo.isPerson(), false);
            }

            if (vehicleMarkerId.isEmpty()) {
                vehicleMarkerId = "3";
                webMapHelper.addMarker(vehicleMarkerId, vehicleInfo.getPname(), vehicleInfo.getIcon());
            }
            // The fourth argument is true only on this first update; later calls at 559 pass
            // false.
            webMapHelper.updateStatus(vehicleMarkerId, 0, nStatus, true, vehicleInfo.isPerson(), false);
            webMapHelper.refresh();
            // The panel hidden in onCreate is shown once the first status has been displayed.
            statusInfoLayout.setVisibility(View.VISIBLE);
        }

        if (pointIndex > 0) {
            webMapHelper.updateStatus(vehicleMarkerId, 0, nStatus, false, vehicleInfo.isPerson(), false);
            webMapHelper.refresh();
        }

        // Counts status updates rather than pushed points, since it also advances when no track
        // point was built.
        pointIndex = pointIndex + 1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vel_track);

        // 初始化日志配置
        PropertyConfigurator.getConfigurator(this).configure();

        app = (GDispatchApp) getApplication();

        // 初始化上下文
        context = getApplicationContext();

        // 初始化界面控件，车辆标题控件、车辆状态属性面板和车辆状态属性显示按钮等
        titleView = (TextView) findViewById(R.id.vel_track_tv_title);
        devTimeView = (TextView) findViewById(R.id.vel_track_tv_dev_time_value);
        devSpeedView = (TextView) findViewById(R.id.vel_track_tv_dev_speed_value);
        devPositionView = (TextView) findViewById(R.id.vel_track_tv_dev_position_value);
        devMileView = (TextView) findViewById(R.id.vel_track_tv_dev_mile_value);
        statusInfoLayout = (LinearLayout) findViewById(R.id.vel_track_layout_status_info);
        statusContentLayout = (LinearLayout) findViewById(R.id.vel_track_layout_status_content);
        showInfoButton = (Button) findViewById(R.id.vel_track_btn_show_info);
        showInfoButton.setOnClickListener(new d_2(this, 29));

        // “后退”按钮事件处理
        ImageView imageView = (ImageView) findViewById(R.id.vel_track_iv_back);
        imageView.setOnTouchListener(new PtzTouchListener(this, 20));

        // 获取传入参数车辆编号
        Intent intent = getIntent();
        velIdno = intent.getStringExtra("velIdno");

        // 加载车辆（设备）信息
        if (!velIdno.equals("")) {
            // 如果输入车辆id非空，即有输入车辆参数，则更新车辆(设备)信息
            vehicleInfo = app.findVehicleInfo(velIdno);
            // The video device id is used when present, and the device id list otherwise.
            devIdno = vehicleInfo.getVideoDevIdno();
            if (devIdno.isEmpty()) {
                devIdno = vehicleInfo.getDevIdnos();
            }

            // 更新标题信息
            titleView.setText(vehicleInfo.getVehiName());
        } else {
            // 置空车辆编号
            velIdno = "";
            // 更新标题信息
            titleView.setText("");
        }

        // 初始化状态面板不显示
        statusInfoLayout.setVisibility(View.GONE);

        // 初始化地图WebView
        webView = findViewById(R.id.vel_track_webview);

        // The manager wraps the WebView, and the r0_2 object is passed to it.
        webMapHelper = new WebMapManager(webView, this, new r0_2(this, 17));

        webMapHelper.setupWebView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The manager is released before the track-delete script is sent to the WebView.
        webMapHelper.release();

        if (trackId != null) {
            webView.loadUrl("javascript:trackDeleteTrack(" + trackId + ")");
            trackId = null;
        }

        // 停止地图定时器并释放地图
        Timer timer = webMapHelper.timer;
        // The timer belongs to the manager; it is cancelled and the field cleared so it cannot
        // fire after the page is gone.
        if (timer != null) {
            timer.cancel();
        }
        webMapHelper.timer = null;
        WebMapManager.logger.log(Level.INFO, "freeMapView");
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void onPause() {
        if (receiver != null) {
            // Nulling the field allows onResume to register a new receiver.
            this.unregisterReceiver(receiver);
            receiver = null;
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        // 动态注册广播，以便接收设备主动上报的状态数据
        if (receiver == null) {
            receiver = new k0_2(this);
            IntentFilter filter = new IntentFilter();
            // Same priority and action as the Baidu map page, so both pages receive the same
            // device-status broadcasts.
            filter.setPriority(1000);
            // 过滤器添加的Action要和发广播定义Action一致
            filter.addAction("net.renvonia.gdispatch.MESSAGE_RECEIVED_DEV_STATUS_CMSV9");
            registerReceiver(receiver, filter);
        }

        super.onResume();
    }
}
