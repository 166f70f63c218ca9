/*
 * Shows vehicles as markers on a Baidu map and keeps the selected vehicle's marker, info popup and
 * bottom status panel up to date. Lifecycle methods build the views once, register a broadcast
 * receiver while the fragment is resumed, start a repeating refresh timer, and release the map,
 * timer and receiver on destroy. A selection passes from selectDevice or selectVehicle to
 * requestVehicleStatus, whose reply is handed to a DataCallback; delayed messages posted to the
 * MonitorHandler carry the selected index onward. The static updateVehicleView takes this
 * fragment, then adds or moves the marker and fills the panel through updateStatusView. markerMap,
 * infoMap and markers hold per-vehicle marker state that these paths share, and the helper
 * listeners receive this fragment so they can reach its public fields.
 */
package net.renvonia.gdispatch.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.t0;
import androidx.recyclerview.widget.RecyclerView;

import c2.GroupLoader;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import l0.MonitorHandler;

import m2.ClickListener;
import m2.ClusterClickListener;
import m2.ClusterItemClickListener;
import m2.DataCallback;
import m2.MapClickListener;
import m2.MapLoadedCallback;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.RVMapLevelAdapter;
import net.renvonia.gdispatch.adapter.RecyclerViewMapAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.BDMapMarkerInfo;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.service.TtxDogService;
import net.renvonia.gdispatch.widget.PagerGridLayoutManager;

import o2.LatLngPair;

import okhttp3.FormBody;

import okio.v_2;

import q2.StatusFormatter;

import s2.HttpRequester;

import e2.Toaster;

import u2.ActivityHelper;
import u2.MapLoader;
import u2.SnapHelperCompat;
import u2.SpacingDecoration;

import x0.RefreshTask;

/**
 * activity, context and app are read in onCreate and onCreateView without being assigned there, so
 * they must be set before the fragment is attached and created.
 */
@SuppressWarnings({"deprecation"})
public class MonitorBDFragment extends Fragment {
    public static final Logger LOGGER = LoggerFactory.getLogger();

    public Activity activity;
    public Context context;
    public GDispatchApp app;
    public MessageReceiver receiver;
    public TextView currentGroupView;
    // Private preferences store that onCreate opens once from the hosting activity.
    public SharedPreferences prefs;
    public View    rootView;
    // Set only after onCreateView has built rootView; setUserVisibleHint ignores visibility
    // changes until then.
    public boolean viewCreated = false;
    // While true, updateVehicleView does not recenter on a position change unless the refresh is
    // automatic.
    public boolean firstLoad = true;
    public BaiduMap baiduMap;
    public UiSettings uiSettings;
    public TextureMapView mapView;
    // Starts as the application's shared vehicle list, so indexes such as selectedIndex refer to
    // that list.
    public List<VehicleInfo> vehicles;   // 车辆数据源
    public View    popView;

    // 地图视图界面组件
    public RelativeLayout markerSatelliteLayout,trafficLayout,streetViewLayout;
    public ImageView satelliteIcon,trafficIcon,locationIcon;
    public LinearLayout vehiInfoLayout;
    public LinearLayout talkbackLayout;

    // 底部功能面板
    public RelativeLayout devNameLayout;
    public Button delButton,prevButton,nextButton;

    // 实际功能显示界面组件
    public LinearLayout devFunctionLayout, status1Layout;
    public RelativeLayout positionStatusLayout;
    public RecyclerViewMapAdapter mapAdapter;
    public LinearLayout moreLayout;
    public TextView devNameView, devOnlineView, devTimeView, devAddrView, devNetworkView;
    public GradientDrawable status1Bgd;

    public ImageView popDelIcon,popContentIcon;
    public TextView popNameView;

    public InfoWindow infoWindow;

    public Marker selectedMarker = null;

    public ClusterManager clusterManager;

    public ClickListener clickListener;

    public PagerGridLayoutManager pagererLayoutManager;
    public RecyclerView mapRecyclerView;
    public MapLoader mapLoader;

    // When true, showNoGpsToast stays silent; onPause and setUserVisibleHint set it and onResume
    // clears it.
    public Boolean hidden = false;
    public Timer g_timerRefresh;
    // Refresh period in milliseconds, used both as the timer's first delay and as its repeat
    // interval.
    public final int		g_iRefreshTime = 30*1000;
    public int		g_nRefreshCounter = 0;
    // 最多显示车辆个数
    public final int maxVehicle = 200;
    public GroupLoader groupLoader = null;
    // Built with this fragment, so the delayed messages posted below are handled against this
    // fragment's state.
    public final MonitorHandler     handler              = new MonitorHandler(this);

    public boolean   g_bGroupSwitchFlag = false;

    public boolean g_bDevGpsExist = false;
    public Location loc = null;
    public int locateInterval = 10000;
    public int locateCount = 0;

    // Index into vehicles of the current selection, with -1 meaning that nothing is selected.
    public int selectedIndex = -1;
    // Maps a vehicle's VehiIDNO to the LatLngPair from addVehicleMarker; if the key is absent,
    // that vehicle has no marker yet.
    public final HashMap markerMap = new HashMap<String, LatLngPair>();

    // Marker info entries in the order they were added; updateVehicleView writes updated entries
    // back by their stored map index.
    public final ArrayList<BDMapMarkerInfo> markers = new ArrayList<>();
    // Running sequence number given to each new BDMapMarkerInfo, then incremented.
    public int markerCount = 0;
    // Maps VehiIDNO to the marker info that updateVehicleView edits in place.
    public final ConcurrentHashMap<String, BDMapMarkerInfo> infoMap = new ConcurrentHashMap<String, BDMapMarkerInfo>();
    // Marker bitmap loaded once from the asset when the fragment is built and recycled in
    // onDestroy.
    public final BitmapDescriptor markerIcon;

    public LinearLayout        contentLayout;
    public RVMapLevelAdapter levelAdapter;
    public RecyclerView     levelRecyclerView;
    public ToggleButton toggleButton;
    public ImageView toggleIcon;
    public TextView levelTitleView;
    public ImageView levelIcon;
    public RelativeLayout levelLayout;

    public PopupWindow popupWindow;
    public View popupAnchorView;

    public boolean initFlag = false;
    // When set, the next onResume requests status for the selected vehicle again and focuses it.
    public Boolean needRefresh = false;
    public Boolean counterflag = false;
    public boolean updateFlag = false;
    public final ArrayList itemList;

    // Loads the marker bitmap and creates the item list when the fragment is built, before any
    // view exists.
    public MonitorBDFragment() {
        new ConcurrentHashMap<>();
        markerIcon = BitmapDescriptorFactory.fromAsset("Icon_cur_posi.png");
        itemList = new ArrayList<>();
    }

    // Opens preferences and adopts the application's vehicle list, using an empty list if the app
    // has none, so later size checks never see null.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = activity.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
        // This is the same list object as app.vehicleList, so changes made through either
        // reference are visible through the other.
        vehicles = app.vehicleList;
        if(null == vehicles)
        {
            vehicles = new ArrayList<VehicleInfo>();
        }
    }

    // Builds and wires the view only on the first call; later calls return the cached rootView
    // unchanged, so listeners and the timer are not set up twice.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.map_bd_fragment, container, false);

            currentGroupView = rootView.findViewById(R.id.map_tv_current_group);
            //地图
            markerSatelliteLayout = rootView.findViewById(R.id.map_layout_marker_satellite);
            trafficLayout = rootView.findViewById(R.id.map_layout_traffic_show);
            streetViewLayout = rootView.findViewById(R.id.map_layout_street_view);
            satelliteIcon = rootView.findViewById(R.id.map_iv_marker_satellite);
            trafficIcon = rootView.findViewById(R.id.map_iv_traffic_show);
            devNameLayout = rootView.findViewById(R.id.map_layout_dev_name);
            delButton = rootView.findViewById(R.id.map_btn_del);
            prevButton = rootView.findViewById(R.id.map_btn_prev_device);
            nextButton = rootView.findViewById(R.id.map_btn_next_device);
            talkbackLayout = rootView.findViewById(R.id.llayout_talkback_show);

            devFunctionLayout = rootView.findViewById(R.id.map_layout_dev_function);
            devNameView = rootView.findViewById(R.id.map_textview_dev_name);
            devOnlineView = rootView.findViewById(R.id.map_textview_dev_online);
            // The online label's background must be a GradientDrawable; updateStatusView recolors
            // it to show online or offline state.
            status1Bgd = (GradientDrawable) devOnlineView.getBackground();
            devTimeView = rootView.findViewById(R.id.map_textview_dev_time_value);
            devAddrView = rootView.findViewById(R.id.map_textview_dev_addr_value);
            devNetworkView = rootView.findViewById(R.id.map_textview_dev_network_value);
            status1Layout = rootView.findViewById(R.id.map_layout_status1);

            positionStatusLayout = rootView.findViewById(R.id.map_layout_position_status);
            vehiInfoLayout = rootView.findViewById(R.id.map_layout_vehi_info);

            moreLayout = rootView.findViewById(R.id.map_layout_more);

            locationIcon = rootView.findViewById(R.id.map_iv_location);
            mapView = rootView.findViewById(R.id.bmapView);
            baiduMap = mapView.getMap();
            // 地图控件
            uiSettings = baiduMap.getUiSettings();
            // MapLoadedCallback, the cluster listeners and MapClickListener all take this fragment
            // so they can act on its fields.
            baiduMap.setOnMapLoadedCallback(new MapLoadedCallback(this));
            // 初始化点显示管理
            clusterManager = new ClusterManager<>(context,baiduMap,app,infoWindow);
            // 覆盖物管理
            baiduMap.setOnMapStatusChangeListener(clusterManager);
            // The cluster manager takes both map-status changes and marker clicks, so it decides
            // which marker or cluster was hit.
            baiduMap.setOnMarkerClickListener(clusterManager);
            clusterManager.setOnClusterClickListener(new ClusterClickListener());
            clusterManager.setOnClusterItemClickListener(new ClusterItemClickListener(this));


            // 初始化地图选择
            mapRecyclerView = rootView.findViewById(R.id.map_recycler_view);
            pagererLayoutManager = new PagerGridLayoutManager();
            pagererLayoutManager.init();
            mapRecyclerView.setLayoutManager(pagererLayoutManager);
            SnapHelperCompat snapHelperCompat = new SnapHelperCompat();
            snapHelperCompat.attach(mapRecyclerView);

            mapAdapter = new RecyclerViewMapAdapter();
            mapAdapter.SetParamMyAdapter(app, activity, 6);
            mapRecyclerView.addItemDecoration(new SpacingDecoration());
            mapRecyclerView.setAdapter(mapAdapter);



            // 设置点击事件
            MapClickListener mapClickListener = new MapClickListener(this);
            mapAdapter.setOnMapClickListener(mapClickListener);

            clickListener = new ClickListener(this);
            devNameLayout.setOnClickListener(clickListener);
            delButton.setOnClickListener(clickListener);
            trafficLayout.setOnClickListener(clickListener);
            markerSatelliteLayout.setOnClickListener(clickListener);
            streetViewLayout.setOnClickListener(clickListener);

            positionStatusLayout.setOnClickListener(clickListener);
            vehiInfoLayout.setOnClickListener(clickListener);
            moreLayout.setOnClickListener(clickListener);
            locationIcon.setOnClickListener(clickListener);
            prevButton.setOnClickListener(clickListener);
            nextButton.setOnClickListener(clickListener);
            // The status and function panels stay hidden until a vehicle is chosen.
            status1Layout.setVisibility(View.GONE);
            devFunctionLayout.setVisibility(View.GONE);

            // The auto-refresh timer starts only when there are vehicles and app.autoRefresh is
            // on.
            if (vehicles!=null && vehicles.size()>0) {
                if (app.autoRefresh) {
                    //初始化自动刷新
                    int nTotalVehi = vehicles.size();
                    // The count is capped unless showAllDevices is set; for example, 350 vehicles
                    // with showAllDevices off gives displayCount 200.
                    if (nTotalVehi > maxVehicle && !app.showAllDevices) {
                        nTotalVehi = maxVehicle;
                    }
                    app.displayCount = nTotalVehi;
                    // A cancelled Timer cannot accept new tasks, so any old timer is cancelled and
                    // replaced with a fresh one.
                    if(g_timerRefresh != null){
                        g_timerRefresh.cancel();
                    }
                    g_timerRefresh = null;
                    g_timerRefresh = new Timer();
                    //定时器cancel之后需要重新建立
                    g_timerRefresh.schedule(new RefreshTask(this,7), g_iRefreshTime, g_iRefreshTime);
                }
            }

            // The traffic and satellite icons reflect the application's saved toggles, not the
            // map's current layers.
            if(app.trafficOn)
                trafficIcon.setImageResource(R.mipmap.iv_traffic_open_ex);
            else
                trafficIcon.setImageResource(R.mipmap.iv_traffic_close_ex);
            if(app.satelliteOn)
                satelliteIcon.setImageResource(R.mipmap.iv_satellite_open_ex);
            else
                satelliteIcon.setImageResource(R.mipmap.iv_satellite_close_ex);

            //弹窗
            popView = getActivity().getLayoutInflater().inflate(R.layout.pop_info_layout,null,false);
            popDelIcon = popView.findViewById(R.id.iv_pop_info_del);
            popContentIcon = popView.findViewById(R.id.iv_pop_info_content);
            popNameView = popView.findViewById(R.id.tv_pop_info_name);
            // The popup view is inflated without a parent because InfoWindow shows it, and its two
            // icons use the same click listener as the panel.
            popContentIcon.setVisibility(View.VISIBLE);

            popDelIcon.setOnClickListener(clickListener);
            popContentIcon.setOnClickListener(clickListener);

            new t0(getActivity());

            // From here on, setUserVisibleHint may touch the views bound above.
            viewCreated = true;
        }

        return rootView;
    }



    /**
     * 重写基类 Fragment的onDestroy()方法.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LOGGER.info("MonitorFragment onDestroy ");

        // onPause usually unregisters the receiver first; the null check keeps it from being
        // unregistered a second time.
        if(receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // 当视图销毁时停止刷新任务
        if (g_timerRefresh != null) {
            g_timerRefresh.cancel();
        }
        g_timerRefresh = null;

        // The bitmap is recycled and the overlays cleared before mapView.onDestroy, while the map
        // is still alive.
        markerIcon.recycle();
        baiduMap.clear();
        mapView.onDestroy();

        // The watchdog service is stopped only when the static flag shows it is enabled.
        if (GDispatchApp.dogServiceEnabled) {
            // 停止服务
            Intent itntService = new Intent(activity, TtxDogService.class);
            activity.stopService(itntService);
            LOGGER.info("MonitorFragment onDestroy stop dog service ");
        }
        // Releases the per-activity helper obtained for this fragment's activity.
        ActivityHelper.get(getActivity()).release();

        LOGGER.info("MonitorFragment onDestroy end");
    }

    // Pairs with onResume: the map is paused, toasts are suppressed through hidden, and the
    // receiver is unregistered so broadcasts are not handled in the background.
    @Override
    public final void onPause() {
        super.onPause();
        hidden = true;
        mapView.onPause();

        // The receiver is set to null so that onResume registers a fresh one.
        if(receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // Chooses which device to focus, from an intent extra, then from app.pendingDevIdno, then from
    // a pending refresh of the current selection; it also registers the receiver and updates the
    // group label.
    @Override
    public final void onResume() {
        super.onResume();
        String devIdno = "";
        Intent itnt = activity.getIntent();
        // The extra is removed after it is read so a later resume does not select the same device
        // again.
        if(itnt.hasExtra("devIdno")){
            devIdno = itnt.getStringExtra("devIdno");
            itnt.removeExtra("devIdno");
        }

        // The pending id is used only when the intent supplied none, and it is cleared in either
        // case here so that it is consumed once.
        if( devIdno.equals("")) {
            devIdno = app.pendingDevIdno;
            app.pendingDevIdno = "";
        }

        // 是否需要定位到选中车辆
        if (needRefresh) {
            needRefresh = false;
            // The bounds check prevents a stale index from going past the end of a list that has
            // since shrunk.
            if (selectedIndex != -1 && selectedIndex < vehicles.size()) {
                VehicleInfo vi = vehicles.get(selectedIndex);
                devIdno = vi.getVehiIDNO();
                requestVehicleStatus(vi.getDevIdnos());
            }
        }

        // hidden is cleared before selectDevice so that a GPS-invalid toast from that path can
        // show.
        hidden = false;

        if(!devIdno.equals("")) {
            selectDevice(devIdno);
        }

        // Registration here, undone in onPause, limits broadcast handling to the resumed period.
        if(receiver == null){
            receiver = new MessageReceiver();
            IntentFilter iFilter = new IntentFilter();
            // Priority 1000 puts this receiver early in the delivery order for ordered broadcasts
            // of these actions.
            iFilter.setPriority(1000);
            iFilter.addAction("net.renvonia.gdispatch.MESSAGE_RECEIVED_DEV_STATUS_CMSV9");
            iFilter.addAction("net.renvonia.MESSAGE_RECEIVED_ALL_DEV_GPS_INFO_CMSV9");
            context.registerReceiver(receiver, iFilter);
        }

        mapView.onResume();

        // The label stays empty when groups are disabled or the current group has no name.
        StringBuilder sb = new StringBuilder();
        if (app.groupEnabled) {
            MemberInfo group = app.currentGroup;
            if (group != null && group.getGroupName() != null && !group.getGroupName().isEmpty()) {
                sb.append(getString(R.string.current_group)).append(group.getGroupName());
            }
        }
        currentGroupView.setText(sb.toString());
    }

    /**
     * 重写基类 Fragment的setUserVisibleHint(boolean)方法.
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // hidden is reset to true on every call, and only a visible call after view creation
        // clears it again.
        hidden = true;
        if (viewCreated) {
            if (isVisibleToUser){
                hidden = false;
                String devIdno = "";

                // Only a pending id is used here, with no intent extra, and it is cleared even
                // when empty.
                if( !app.pendingDevIdno.equals("")) {
                    devIdno = app.pendingDevIdno;
                }
                if(!devIdno.equals("")) {
                    selectDevice(devIdno);
                }
                app.pendingDevIdno = "";

                StringBuilder sb = new StringBuilder();
                if (app.groupEnabled) {
                    MemberInfo group = app.currentGroup;
                    String gName = context.getString(R.string.current_group);
                    String idleStr = context.getString(R.string.idle);
                    // Unlike onResume, this path shows the idle text when there is no named group.
                    if (group != null && group.getGroupName() != null && !group.getGroupName().isEmpty()) {
                        sb.append(gName).append(group.getGroupName());
                    } else {
                        sb.append(gName).append(idleStr);
                    }
                }
                currentGroupView.setText(sb.toString());
            }
        }
    }

    public Boolean flagA = false;
    public Boolean flagB = false;

    // Inner receiver that reads the fragment's app and handler and turns device-status broadcasts
    // into delayed handler messages.
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // GPS broadcasts pass this test only while app.gpsInfoBlocked is false, but the branch
            // below forwards only the device-status action.
            if( "net.renvonia.gdispatch.MESSAGE_RECEIVED_DEV_STATUS_CMSV9".equals(intent.getAction())
                || ("net.renvonia.MESSAGE_RECEIVED_ALL_DEV_GPS_INFO_CMSV9".equals(intent.getAction())
                    && !app.gpsInfoBlocked)
                )
            {
                // True for the GPS action, false for the device-status action.
                boolean isGpsInfo = !"net.renvonia.gdispatch.MESSAGE_RECEIVED_DEV_STATUS_CMSV9".equals(intent.getAction());

                // 仅设备状态广播触发刷新
                if( !isGpsInfo ) {
                    // Code 16 is posted after one second, and its bundle's isGpsInfo is always
                    // false because only status broadcasts reach this point.
                    Message msgm = new Message();
                    msgm.what = 16;
                    Bundle data = new Bundle();
                    data.putBoolean("isGpsInfo", isGpsInfo);
                    msgm.setData(data);
                    handler.sendMessageDelayed(msgm, 1000L);
                }
            }
        }
    }

    // 收到当前车辆设备状态信息
    public static void updateVehicleView(MonitorBDFragment monitorFragment,
                                         boolean hasChanged, boolean isAutoRefresh, int selectedIndex) {
        // Refreshes the marker, popup and panel for vehicles[selectedIndex] and does nothing when
        // the index is out of range.
        if (selectedIndex >= monitorFragment.vehicles.size() || selectedIndex < 0) {
            return;
        }
        VehicleInfo vehicle = monitorFragment.vehicles.get(selectedIndex);
        // Looks the vehicle up again in the application by VehiIDNO so the newest status object is
        // used, not the list entry.
        VehicleInfo vi = monitorFragment.app.findVehicle(vehicle.getVehiIDNO());
        DeviceStatusInfo status = vi.getStatus();
        // A missing entry means no marker was ever added for this vehicle, which sends control to
        // the else branch below.
        LatLngPair position = (LatLngPair) monitorFragment.markerMap.get(vi.getVehiIDNO());
        // 刷新当前marker
        if (position !=null){
            BDMapMarkerInfo markerInfo = monitorFragment.infoMap.get(vi.getVehiIDNO());
            v_2.j2(markerInfo, vi, monitorFragment.app);
            // The info window is created lazily on first use, anchored to the marker with a
            // vertical offset of -42 pixels, and reused after that.
            if (monitorFragment.infoWindow == null) {
                monitorFragment.infoWindow = new InfoWindow(monitorFragment.popView,markerInfo.getPosition(),-42);
            }

            //确保选定车辆置顶显示
            if (isAutoRefresh) {
                // With auto refresh, the selected marker is raised above the others on every tick.
                markerInfo.setMarkerToTop();
            }
            // 在车辆位置发生变化时自动聚焦到当前位置
            if (isAutoRefresh || (hasChanged && !t0.b(monitorFragment.baiduMap,markerInfo.getPosition()) && !monitorFragment.firstLoad)) {
                // The heading is turned into a count of 45-degree steps and rounded; for an
                // integer heading of 113, 113/45 is 2 and the remainder 23 is above 22, so rotate
                // becomes 3.
                float rotate = status.getHuangXiang() / 45;
                if(status.getHuangXiang() % 45 > 22)
                    rotate = rotate + 1;
                // Centers on the marker at zoom 20 with that rotation, then shows the popup there.
                MapStatus.Builder mapstatus = new MapStatus.Builder().zoom(20).rotate(rotate).target(markerInfo.getPosition());
                monitorFragment.baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapstatus.build()));
                monitorFragment.baiduMap.showInfoWindow(monitorFragment.infoWindow);
            }
            // Popup text and position are refreshed only when status is present; the window keeps
            // its earlier content otherwise.
            if (status != null) {
                // 设置信息弹窗
                String strLocation = markerInfo.getTitle();
                monitorFragment.popNameView.setText(strLocation);
                monitorFragment.infoWindow.setView(monitorFragment.popView);
                monitorFragment.infoWindow.setPosition(markerInfo.getPosition());
            }
            // Stores the edited marker info back into markers at its map index.
            monitorFragment.markers.set(markerInfo.getMapIndex(),markerInfo);
        }
        else{
            // With no earlier position, a marker is created only for valid GPS; otherwise the user
            // gets a toast, unless hidden is set.
            if (vi.isGpsValid()) {
                // 之前没有定位数据，此处新增marker
                monitorFragment.addVehicleMarker(vi, selectedIndex);
            } else {
                // GPS无效
                monitorFragment.showNoGpsToast(vi);
            }
        }

        // Runs on every path past the bounds check; updateStatusView itself does nothing when
        // status is null.
        monitorFragment.updateStatusView(status, vi);
    }

    // 新增一个当前位置的点
    public final void addVehicleMarker(VehicleInfo vi, int mapIndex){
        // Without a status there is no position, so nothing is added and markerMap gets no entry.
        if (vi.getStatus()!=null) {
            // 获取纠正后经纬度
            LatLng position;
            // The same pair is stored in markerMap below, which is how other methods know this
            // vehicle has a marker.
            LatLngPair pair = v_2.b0(vi.getStatus(), app);
            position = new com.baidu.mapapi.model.LatLng(pair.latitude, pair.longitude);
            // 以车辆为中心新增点标记
            //计算车辆是否在线离线
            int Onlineflag;
            int color;
            // Online with valid GPS uses flag 0 and green, online with invalid GPS uses flag 3 and
            // magenta, and offline uses flag 1 and gray whatever the GPS state.
            if(vi.isOnline()){
                Onlineflag = 0;
                color = Color.rgb(0,153,0);     //在线绿色
                if(!vi.isGpsValid()) {
                    color = Color.MAGENTA;                  //GPS无效紫色
                    Onlineflag = 3;
                }
            }
            else{
                // Offline takes priority, so an offline vehicle with invalid GPS is still gray.
                Onlineflag = 1;
                color = Color.GRAY;
            }
            // The icon resource depends on device type, status, custom icon and the online flag
            // chosen above.
            BitmapDescriptor ico = BitmapDescriptorFactory.fromResource(
                    StatusFormatter.buildIconRes(activity.getApplication(),vi.getDevType(),vi.getStatus(),vi.getIcon(),true,Onlineflag,vi));

            String strLable = vi.getPname();
            // 创建marker信息对象,包括点信息和标题信息
            BDMapMarkerInfo markerInfo = new BDMapMarkerInfo(position, vi, ico, mapIndex, markerCount, strLable,color,-1);
            // 生成一个当前位置点,标题是车牌号
            infoMap.put(vi.getVehiIDNO(),markerInfo);
            // Adding to infoMap, markers and markerMap together keeps the three structures in step
            // for this vehicle.
            markers.add(markerInfo);
            // Each marker gets a distinct sequence number even when the same vehicle is added
            // again.
            markerCount++;

            System.currentTimeMillis();
            // 存储车标位置信息
            markerMap.put(vi.getVehiIDNO(),pair);
        }
    }

    // 选择当前车辆界面
    public final void selectVehicle(int index){
        // An index of -1, or the one already selected, only redraws the panel from cached data
        // without sending a request.
        if(index != -1){
            // 没有变化不需要处理
            if ( selectedIndex == index ){
                // 刷新界面
                refreshSelectedVehicle();
            }
            else{
                // selectedIndex is updated before the range check, so an out-of-range index is
                // stored but nothing is requested.
                selectedIndex = index;
                // For example, moving from index 2 to 5 in a list of 10 sends a status request and
                // then, after 500 ms, message 25 with arg1 5.
                if (index < vehicles.size()) {
                    // 请求数据
                    VehicleInfo vi = vehicles.get(selectedIndex);
                    requestVehicleStatus(vi.getDevIdnos());
                    // 延迟查询车辆信息
                    Message msgm = new Message();
                    // arg1 carries the index at the time of posting, so the handler receives that
                    // index even if selection changes in the meantime.
                    msgm.what = 25;
                    msgm.arg1 = selectedIndex;
                    handler.sendMessageDelayed(msgm, 500L);
                }
            }
        }
        else{
            // 刷新界面
            refreshSelectedVehicle();
        }
    }

    // 请求车辆信息
    public final void requestVehicleStatus(String sDevIdno){
        // The query string carries the map type, the two flags set to 1 and the session id; the
        // device ids go in the body.
        String url = app.serverUrl + "StandardPositionAction_statusEx.action"
                +"?toMap=" + app.getMapType()
                +"&loadAll="+(1)
                +"&hasDriver="+(1)
                +"&jsessionId=" + app.jsessionId;

        JSONObject post = new JSONObject();
        post.put("devIdnos", sDevIdno);
        String jsonBody;
        FormBody.Builder builder;

        // Only one of jsonBody and builder carries the payload: either a JSON string wrapping post
        // under "json", or a form field "json" with an empty jsonBody and a null builder on the
        // other side.
        if(app.useJsonParam) {
            JSONObject root = new JSONObject();
            root.put("json", post);

            jsonBody = root.toJSONString();
            builder = null;
        } else {
            // In form mode the inner object is sent as text in the single "json" field.
            builder = new FormBody.Builder();
            builder.add("json", post.toString());

            jsonBody = "";
        }

        //发送请求
        HttpRequester.send(url, new DataCallback(this), jsonBody, builder);
    }

    // 定位到当前车辆
    public final void selectDevice( String sDevIdno ){
        // Does nothing for an empty id; otherwise it finds the first vehicle whose VehiIDNO
        // matches.
        if( !sDevIdno.equals("")) {
            int index = -1;
            // Linear scan that stops at the first match, so with duplicate ids the earliest one is
            // chosen.
            for(int i=0; i<vehicles.size(); i++){
                if( vehicles.get(i).getVehiIDNO().equals(sDevIdno)){
                    index = i;
                    break;
                }
            }
            // A status request is sent here, and selectVehicle sends another one when the index
            // differs from the current selection.
            if(index != -1){
                // 请求数据
                VehicleInfo vi = vehicles.get(index);
                requestVehicleStatus(vi.getDevIdnos());

                // 再选中车辆
                selectVehicle(index);
            }

            // Message 10 is posted after 500 ms even when no vehicle matched the id.
            Message msgm = new Message();
            msgm.what = 10;
            handler.sendMessageDelayed(msgm, 500L);
        }
    }

    // 刷新当前选中车辆
    public final void refreshSelectedVehicle(){
        // Relies on selectedIndex still being inside vehicles, since the list is read without a
        // bounds check.
        if(selectedIndex != -1){
            VehicleInfo vi = vehicles.get(selectedIndex);
            // GPS无效
            if(markerMap.get(vi.getVehiIDNO()) == null){
                // A missing markerMap entry counts as having no valid position, so the user is
                // told GPS is invalid.
                showNoGpsToast(vi);
            }
            // The panel is still filled from the cached status even when there is no marker.
            updateStatusView(vi.getStatus(), vi);
        }
    }
    // 更新选中车辆信息
    public final void updateStatusView(DeviceStatusInfo status, VehicleInfo vi) {
        // With a null status the panel keeps its previous contents.
        if(status != null){
            //显示车辆名称
            devNameView.setText(vi.getPname());
            //在线状态
            if(status.getOnline() != null){
                // Online value 1 gives the green online label and any other value the gray offline
                // one; a null value leaves the label unchanged.
                if(status.getOnline().intValue() == 1){
                    devOnlineView.setText(getString(R.string.map_list_text_Online));
                    status1Bgd.setColor(getResources().getColor(R.color.lightgreen));
                }
                else{
                    devOnlineView.setText(getString(R.string.map_list_text_offline));
                    status1Bgd.setColor(getResources().getColor(R.color.gray7));
                }
            }
            // The formatter returns an array, and element 1 holds the network text shown below.
            String res[] = StatusFormatter.formatStatus(activity.getApplication(),status, vi);
            //网络状态
            devNetworkView.setText(res[1]);
            //显示GPS时间
            devTimeView.setText(status.getGpsTime());
            //显示地址
            String addr;
            // The invalid-GPS text is shown only when GPS is invalid and there is also no stored
            // address position; otherwise the address is looked up.
            if (!status.isGpsValid() && status.getAddressPos().isEmpty()){
                addr = getString(R.string.alarm_info_gps_invalid);
            } else {
                // The cache is keyed by the address-position string, so equal strings share one
                // resolved address.
                addr = (String)(app.addressCache.get(status.getAddressPos()));
                // On a cache miss the raw position string is shown, a lookup is requested from
                // longitude and latitude, and message 13 with the selected index is posted 50 ms
                // later to redraw.
                if (addr == null || addr.isEmpty()) {
                    addr = status.getAddressPos();
                    app.requestAddress(status.getJingDu(), status.getWeiDu(),false,0.0,0.0);
                    // 延迟刷新地址
                    Message msgm = new Message();
                    msgm.what = 13;
                    msgm.arg1 = selectedIndex;
                    handler.sendMessageDelayed(msgm, 50L);
                }
            }
            devAddrView.setText(addr);
        }
    }

    // Can be called from asynchronous paths, so it first checks hidden to avoid toasting while the
    // screen is not visible.
    public final void showNoGpsToast(VehicleInfo vehicle) {
        if (hidden)
            return;	//异步时需要检查

        // People are named by Pname and vehicles by VehiName.
        String name = vehicle.isPerson() ? vehicle.getPname() : vehicle.getVehiName();
        String msg = name + "  " + context.getString(R.string.gpsUnvalid);
        Toaster.showShort(context,msg);
    }
}
