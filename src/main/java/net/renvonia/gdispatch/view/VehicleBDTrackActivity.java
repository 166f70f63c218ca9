/*
 * Shows one vehicle's live track on a Baidu map, along with its time, speed, mileage and address.
 * onCreate looks up the vehicle from the "velIdno" intent extra, binds the status views and gets
 * the map. onResume registers a receiver for the device-status broadcast action, and onPause
 * unregisters it. Each updateTrack call that finds a status appends the current position to
 * trackPoints, redraws the polyline, refreshes the text fields and places or moves the vehicle
 * marker; pointIndex separates the first call, which creates the markers, from later calls, which
 * move them. onDestroy removes the overlays and recycles the bitmaps before destroying the map
 * view.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.k0_2;
import androidx.lifecycle.t0;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.TitleOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import callback.Stoppable;

import java.util.ArrayList;

import listener.PtzTouchListener;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import webmap.LatLngPair;

import okio.v_2;

import format.StatusFormatter;

import mapcallback.MapLoadedListener;

/**
 * 设备实时轨迹页面（显示车辆数据、实时车辆状态数据和轨迹图）
 */

public class VehicleBDTrackActivity extends Activity implements Stoppable {
    private static final Logger logger = LoggerFactory.getLogger();

    // 定义控件，百度地图视图
    public TextureMapView mapView;
    // 定义主要管理器类实例，包括设备数据管理类和百度地图对象等
    public GDispatchApp app;
    public BaiduMap baiduMap;
    public UiSettings uiSettings;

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
     * Non-null only between onResume and onPause: it is created and registered in onResume and
     * unregistered and nulled in onPause, so it is never registered twice.
     */
    public k0_2 receiver;

    /**
     * Copies flag's value when the object is constructed, so it also starts false.
     */
    public Boolean lastFlag = flag;

    // 定义轨迹及轨迹点
    public Polyline trackLine = null;
    /**
     * Grows by one point on every updateTrack call that gets past the null-status check, and is
     * never trimmed until onDestroy clears it; the polyline is handed this same list.
     */
    public final ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();
    // 定义绘制轨迹位置指针
    public int pointIndex = 0;

    // 定义地图标识（标记）,起点标识、车辆标识
    public Marker startMarker = null;
    /**
     * Created on the first successful update, then moved, re-iconed and rotated on each later one.
     */
    public Marker devMarker = null;

    // 定义起点图标和轨迹线纹理
    public final BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromAsset("Icon_start_1.png");
    /**
     * Both descriptors are loaded from assets when the activity is constructed and recycled in
     * onDestroy, so no overlay may use them after that.
     */
    public final BitmapDescriptor arrowBitmap = BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png");

    // 定义（地图）状态对象
    public MapStatus mapStatus;

    /**
     * 更新轨迹和当前位置
     */
    public final void updateTrack() {
        // 从车辆(设备)信息得到实时状态信息
        DeviceStatusInfo nStatus = vehicleInfo.getStatus();
        // Returning here leaves trackPoints and pointIndex unchanged, so first-point setup waits
        // until a status exists.
        if (nStatus == null) {
            return;
        }

        // The lat and lng of the returned pair become the new track point.
        LatLngPair DevLatLngPair = v_2.b0(nStatus, app);
        double devPositionX = DevLatLngPair.lat;
        double devPositionY = DevLatLngPair.lng;

        LatLng point = new LatLng(devPositionX, devPositionY);
        trackPoints.add(point);

        // A line needs two points, so no line exists after the first point; the overlay is added
        // on the second call and only updated after that.
        if (trackPoints.size() > 1) {
            // 添加或更新线，第2个点以后再添加线
            if (trackLine == null) {
                PolylineOptions ooPolyline = new PolylineOptions().width(10).customTexture(arrowBitmap).dottedLine(true)
                        .points(trackPoints);
                // 在地图上添加轨迹线
                trackLine = (Polyline) baiduMap.addOverlay(ooPolyline);
            }
            // Hands over the whole list each time, so the line covers every point received since
            // the page opened.
            trackLine.setPoints(trackPoints);
        }

        // 得到车辆(设备)当前状态结果字符串数组
        String[] statusResultStrArr = StatusFormatter.getStatusTexts(getApplication(), nStatus,
                vehicleInfo);

        // 处理设备当前状态（图标）
        BitmapDescriptor mapPinBlueBitmap = BitmapDescriptorFactory.fromResource(StatusFormatter
                .getStatusIcon(vehicleInfo.getDevType(), vehicleInfo.getStatus(),
                        vehicleInfo.getIcon(), statusResultStrArr));

        // 设备当前状态文字描述，gps时间、速度、里程、定位位置
        String mDevTimeStr = nStatus.getGpsTime();
        // Formatting the speed also takes status1 into account, not just the raw speed value.
        String mDevSpeedStr = StatusFormatter.formatSpeed((GDispatchApp) getApplication(),
                nStatus.getSpeed(), nStatus.getStatus1());
        // The raw mileage is divided by 10 before it is formatted.
        String mDevMileStr = StatusFormatter.formatMileage((GDispatchApp) getApplication(),
                nStatus.getLiCheng() / 10);

        String mDevStrAddPos;
        // 设置设备（车辆）文字状态描述
        if (nStatus.isGpsValid()) {
            // 从缓存加载地址，为空时显示原始位置并请求解析地址
            String mDevAddPos = app.addressCache.get(nStatus.getAddressPos());
            // On a cache miss, the raw position string is shown and reverse geocoding is requested
            // with the longitude and latitude, so a later call can pick up the resolved text from
            // the cache.
            if ((mDevAddPos == null) || mDevAddPos.isEmpty()) {
                mDevStrAddPos = nStatus.getAddressPos();
                app.requestAddress(nStatus.getJingDu(), nStatus.getWeiDu(), false, 0.0, 0.0);
            } else {
                mDevStrAddPos = mDevAddPos;
            }
        } else {
            // Without a valid fix, no address lookup is made and a fixed message is shown instead.
            mDevStrAddPos = getString(R.string.alarm_info_gps_invalid);
        }

        devTimeView.setText(mDevTimeStr);
        devSpeedView.setText(mDevSpeedStr);
        devMileView.setText(mDevMileStr);
        devPositionView.setText(mDevStrAddPos);

        // 计算车辆地图标识图标对应的方向
        int xDegree = nStatus.getHuangXiang() / 45;
        // Rounds the heading to the nearest multiple of 45 degrees, rounding up when the remainder
        // is 23 or more. For example, 100 gives 2 remainder 10, so 2 (90°), while 113 gives 2
        // remainder 23, so 3 (135°).
        int yu_degree = nStatus.getHuangXiang() % 45;
        float fDegree = xDegree;
        if (yu_degree > 22) {
            fDegree = fDegree + 1;
        }

        // pointIndex is incremented only after a point has been added, so
        // trackPoints.get(pointIndex) is always the point added in this call; on the first call
        // that is index 0.
        if (pointIndex == 0) {
            // 在地图上添加Marker，并显示，并初始化标识和详细信息窗口
            if (startMarker == null) {
                // The start marker stays fixed, unrotated and unclickable at the first point; its
                // zIndex of 1 keeps it beneath the vehicle marker at 3.
                MarkerOptions mooStart = new MarkerOptions().position((LatLng) trackPoints.get
                        (pointIndex)).icon(startBitmap).zIndex(1).clickable(false).draggable(false)
                        .rotate(0);
                mooStart.titleOptions(new TitleOptions()
                        .text(context.getString(R.string.track_play_start))
                        .titleFontSize(36).titleFontColor(Color.WHITE)
                        .titleBgColor(Color.RED).titleRotate(0).titleAnchor(-0.3f, -0.3f));
                startMarker = (Marker) (baiduMap.addOverlay(mooStart));

                // 设置地图中心为起点，缩放级别19，旋转角度0
                // 构建地图状态
                mapStatus = new MapStatus.Builder()
                        .target((LatLng) trackPoints.get(pointIndex))
                        .zoom(19)
                        .rotate(0)
                        .build();
                // Zoom 19 is set only here, once, when tracking starts; later recentring keeps
                // whatever zoom the user has chosen.
                baiduMap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(mapStatus));
            }

            if (devMarker == null) {
                // The vehicle marker starts at the same first point, with the status icon derived
                // from the status texts and the vehicle name as its title.
                MarkerOptions ooA = new MarkerOptions().position((LatLng) trackPoints.get(pointIndex)).icon
                        (mapPinBlueBitmap).zIndex(3).clickable(true).draggable(false);
                ooA.titleOptions(new TitleOptions()
                        .text(vehicleInfo.getPname())
                        .titleFontSize(36).titleFontColor(Color.WHITE)
                        .titleBgColor(Color.RED).titleRotate(0).titleAnchor(-0.3f, -0.3f)
                );
                // 创建信息窗口显示的按钮
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.mipmap.btn_popup);
                button.setText(vehicleInfo.getPname());

                LatLng ll = (LatLng) trackPoints.get(pointIndex);
                // The info window is a bitmap rendered from the Button, drawn 17 pixels higher in
                // y, with no click listener.
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -17, null);
                // 使用地图覆盖物的信息窗口InfoWindow显示信息
                devMarker = (Marker) (baiduMap.addOverlay(ooA));
                devMarker.showInfoWindow(mInfoWindow);
            }

            // Hidden in onCreate and shown here once the first point arrives.
            statusInfoLayout.setVisibility(View.VISIBLE);
        }

        if (pointIndex > 0) {
            // Because of the pointIndex invariant, this reads back the point just appended, so
            // point2 matches point.
            double devPositionX1 = ((LatLng) trackPoints.get(pointIndex)).latitude;
            double devPositionY1 = ((LatLng) trackPoints.get(pointIndex)).longitude;
            // 向百度地图控件传入标识经纬度
            LatLng point2 = new LatLng(devPositionX1, devPositionY1);
            // The current zoom is read before recentring so that it carries over.
            float zoom = baiduMap.getMapStatus().zoom;

            // 更新Marker的图标、位置和旋转角度
            devMarker.setIcon(mapPinBlueBitmap);
            devMarker.setPosition(point2);

            // Turns the rounded octant back into degrees; for example, 3 becomes 135.
            devMarker.setRotate(fDegree * 45);
            // Moves the info window together with the marker, so the popup follows the vehicle.
            devMarker.setPositionWithInfoWindow(point2);

            // 必要时将地图中心移到当前位置，保持当前缩放级别
            if (!t0.b(baiduMap, point2)) {
                // 构建地图状态
                mapStatus = new MapStatus.Builder()
                        .target(point2)
                        .zoom(zoom)
                        .rotate(0)
                        .build();
                baiduMap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(mapStatus));
            }

        }

        // After this step, pointIndex equals trackPoints.size().
        pointIndex = pointIndex + 1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vel_bd_track);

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
        // The same d_2 listener type is used with code 28 here and with code 29 in the other track
        // page.
        showInfoButton.setOnClickListener(new d_2(this, 28));

        // “后退”按钮事件处理
        ImageView imageView = (ImageView) findViewById(R.id.vel_track_iv_back);
        imageView.setOnTouchListener(new PtzTouchListener(this, 19));

        // 获取传入参数车辆编号
        Intent intent = getIntent();
        velIdno = intent.getStringExtra("velIdno");

        // 加载车辆（设备）信息
        if (!velIdno.equals("")) {
            // 如果输入车辆id非空，即有输入车辆参数，则更新车辆(设备)信息
            vehicleInfo = app.findVehicleInfo(velIdno);
            // The video device id is used when present, and the plain device id list otherwise.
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

        // 初始化地图视图
        mapView = (TextureMapView) findViewById(R.id.bMapViewTrack);
        // 拿到百度地图对象
        baiduMap = mapView.getMap();
        // 获取地图Ui管理者对象，用于管理地图Ui显示，如缩放按钮、旋转角度、比例尺等
        uiSettings = baiduMap.getUiSettings();

        new t0(this);

        //设置百度地图加载完成 回调
        baiduMap.setOnMapLoadedCallback(new MapLoadedListener(this));

    }

    @Override
    public final void onDestroy() {
        // Overlays are removed before baiduMap.clear, and the bitmaps are recycled before
        // mapView.onDestroy, so the map is still alive while each of them is released.
        super.onDestroy();

        // 清除地图标识。释放内存
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }

        if (devMarker != null) {
            devMarker.hideInfoWindow();
            devMarker.remove();
            devMarker = null;
        }

        // 清除轨迹线。释放内存
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        // 清除轨迹点。释放内存
        trackPoints.clear();

        // 释放内存
        baiduMap.clear();

        // 回收起点图标和轨迹线纹理
        startBitmap.recycle();
        // Recycled after the overlays that used them have been removed.
        arrowBitmap.recycle();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void onPause() {
        if (receiver != null) {
            // Nulling the field lets onResume register a fresh receiver.
            this.unregisterReceiver(receiver);
            receiver = null;
        }

        // 在activity执行onPause时执行mMapView. onPause()，实现地图生命周期管理
        mapView.onPause();

        super.onPause();
    }

    @Override
    public final void onResume() {
        // 动态注册广播，以便接收设备主动上报的状态数据
        if (receiver == null) {
            receiver = new k0_2(this);
            IntentFilter filter = new IntentFilter();
            // With priority 1000, this receiver runs early when the broadcast is sent as an
            // ordered broadcast.
            filter.setPriority(1000);
            // 过滤器添加的Action要和发广播定义Action一致
            filter.addAction("net.renvonia.gdispatch.MESSAGE_RECEIVED_DEV_STATUS_CMSV9");
            // The receiver is constructed with this activity, so it can reach updateTrack and the
            // fields.
            registerReceiver(receiver, filter);
        }

        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();

        super.onResume();
    }

}
