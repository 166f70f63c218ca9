/*
 * Shows the account's vehicles and people as markers on a web map, keeps one of them selected, and
 * fills a status panel for it. From that panel the user can open preview, track, playback and
 * detail screens, send text or start talkback. The view is built once in InitData. The map's load
 * callback then runs loadDeviceInMap, which fills mMapDevLocations (the marker cache, capped by
 * getMapDevCount) and sets mMapDevIndex, the selected position in mVehicleList. Every 10 s a Timer
 * posts to mHandler, and once markers exist this sends an HTTP status request.
 * StatusResponseListener stores each status in GDispatchApp, refreshes the selected marker and
 * broadcasts. A pending selection left in the app by getSelectDevIdno is consumed on resume or
 * when the fragment becomes visible.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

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
import net.renvonia.common.play.Talkback;
import net.renvonia.common.util.BitmapUtil;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.common.util.StringUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.RecyclerViewMapAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.DeviceStatusLite;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.map.GeoPoint;
import net.renvonia.gdispatch.map.MapWebView;
import net.renvonia.gdispatch.service.TtxDogService;
import net.renvonia.gdispatch.util.GpsUtil;
import net.renvonia.gdispatch.view.LiveActivity;
import net.renvonia.gdispatch.view.PlaybackListActivity;
import net.renvonia.gdispatch.view.PreviewActivity;
import net.renvonia.gdispatch.view.SplashActivity;
import net.renvonia.gdispatch.view.TrackPlayActivity;
import net.renvonia.gdispatch.view.VehiDetailActivity;
import net.renvonia.gdispatch.widget.PagerGridLayoutManager;
import net.renvonia.gdispatch.widget.PagerGridSnapHelper;
import net.renvonia.gdispatch.widget.TextDeliveryDialogLayout;
import net.renvonia.gdispatch.widget.WaitDialog;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every field is assigned in InitData, so the listeners and lifecycle methods below assume
 * onCreateView has already run once.
 */
public class MonitorFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger();

    /**
     * Handled by MyHandler, which shows msg.obj as a short toast on the handler's thread.
     */
    private static final int MESSAGE_SHOW_TOAST = 1;

    /**
     * Sent by StatusTask, which is scheduled by runTimerStatus.
     */
    private static final int MESSAGE_STATUS = 3;
    /**
     * Sent by StatusTaskPeople. MyHandler turns it into a status request only after
     * loadDeviceInMap has run.
     */
    private static final int MESSAGE_STATUS_PEOPLE = 4;

    /**
     * Extra key under which the selected device id goes to every activity launched from here;
     * getDevIdnoIntent reads the same key.
     */
    public static final String DEV_INDO = "devIdno";

    /**
     * Initial delay and period of the status Timer in milliseconds: the first tick comes after 10
     * s and then one every 10 s.
     */
    private int DELAY_TIMER_STATUS = 10000;

    private WebView mWebView;
    private MapWebView mMapView;

    private Button mBtnPlay;
    private Button mBtnTrack;
    private Button mBtnMemberInfo;
    private Button mBtnPlayBack;

    private Button mBtnMemberTts;

    private Button mBtnLocation;

    private Button mBtnPrevDevice;
    private Button mBtnNextDevice;

    private Button mMapDel;

    private Button mBtnStatusTalkPlay;

    private Activity mActivity;
    private Context mContext;
    private View mMonitorView;

    private GDispatchApp mDispatchApp;

    /**
     * List returned by the app's getVehiList, or a new empty list when that is null. mMapDevIndex
     * and getPopDevIdno index into it.
     */
    private List<VehicleInfo> mVehicleList;

    private WaitDialog mWaitDialog;

    private MessageReceiver mMessageReceiver;

    private static final int MAP_DEV_INDEX_NULL = -1;

    /**
     * Stays MAP_DEV_INDEX_NULL until loadDeviceInMap sets it to the first device it mapped, or to
     * 0 when it mapped none.
     */
    private int mMapDevIndex = MAP_DEV_INDEX_NULL;

    /**
     * Text of the address field when the vehicle has no address. Both become empty strings if
     * either is null, so the field then shows ",".
     */
    private String mJingDu;
    private String mWeiDu;

    private Timer mTimer;

    private RecyclerView mRecyclerView;

    private PagerGridLayoutManager mLayoutManagers;
    private PagerGridSnapHelper mSnapHelper;

    private RecyclerViewMapAdapter mAdapter;

    private AlertDialog mDlgText;

    private TextView mCurrentDevName;

    private LinearLayout mLayoutDevfunction;

    /**
     * Built anew each time adapter position 3 is clicked.
     */
    private TextDeliveryDialogLayout mDialog;

    private LinearLayout mLayoutDevStatus1;

    private LinearLayout mLayoutDevPosition;

    private TextView mDevName;
    private TextView mDevOnline;
    private TextView mDevTime;
    private TextView mDevAddr;
    private TextView mDevNetWork;

    /**
     * Read from getUserType. When true, the account's own marker gets a fixed icon and the
     * position layout stays visible.
     */
    private boolean mIsUserType;

    /**
     * One listener shared by the location, play, track, info, playback, text and close buttons,
     * dispatched by view identity. Every device action targets the current map selection, not
     * anything carried by the button.
     */
    final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The logged-in account string is used as a vehicle id, so this selects the user's own
            // entry if the list holds it.
            if (v.equals(mBtnLocation)) {
                String devIdno = mDispatchApp.getAccount();
                if (devIdno != null) {
                    selectDevice(devIdno);
                    mLayoutDevfunction.setVisibility(View.VISIBLE);
                }

            } else if (v.equals(mBtnPlay)
                    || v.equals(mBtnTrack)
                    || v.equals(mBtnMemberInfo)
                    || v.equals(mBtnPlayBack)
                    || v.equals(mBtnMemberTts)
            ) {
                // getPopDevIdno returns "" when nothing valid is selected.
                String devIdno = getPopDevIdno();
                VehicleInfo vehicle = mDispatchApp.findVehicleWithVehiIdno(devIdno);

                if (vehicle == null) {
                    ToastUtil.showToastEx(getActivity(), getString(R.string.no_operate_terminal));

                } else if ((v.equals(mBtnPlay) || v.equals(mBtnMemberTts) ) && devIdno.equals(mDispatchApp.getAccount())) {
                    Toast.makeText(getActivity(), getString(R.string.map_list_text_current_user) + "," + getString(R.string.map_list_text_no_operation_permission), Toast.LENGTH_LONG).show();

                } else if (vehicle.getStatusVel() != null && vehicle.getStatusVel() > 0) {
                    Toast.makeText(getActivity(), getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();

                } else {
                    // The activities differ only in class and request code (2000 to 2003). Each
                    // receives the device id under DEV_INDO.
                    Intent deviceInfoIntent = new Intent();
                    deviceInfoIntent.putExtra(DEV_INDO, devIdno);

                    //实时监控
                    if (v.equals(mBtnPlay)) {
                        deviceInfoIntent.setClass(getActivity(), PreviewActivity.class);
                        startActivityForResult(deviceInfoIntent, 2000);
                        logger.info("mBtnPlay");

                        //历史轨迹
                    } else if (v.equals(mBtnTrack)) {
                        deviceInfoIntent.setClass(getActivity(), TrackPlayActivity.class);
                        startActivityForResult(deviceInfoIntent, 2001);
                        logger.info("mBtnPlayTrack");

                        //车辆详情
                    } else if (v.equals(mBtnMemberInfo)) {
                        deviceInfoIntent.setClass(getActivity(), VehiDetailActivity.class);
                        startActivityForResult(deviceInfoIntent, 2002);
                        logger.info("mBtnMemberInfo");

                        //历史回放
                    } else if (v.equals(mBtnPlayBack)) {
                        deviceInfoIntent.setClass(getActivity(), PlaybackListActivity.class);
                        startActivityForResult(deviceInfoIntent, 2003);
                        logger.info("mBtnPlayBack");

                    } else if (v.equals(mBtnMemberTts)) {
                        if (vehicle != null) {
                            // Single-terminal text: not a group, with team id 0.
                            uploadTextInfo(false, vehicle.getTerminalId(), 0);
                        }
                        logger.info("mBtnMemberTts");
                    }

                }
            } else if (v.equals(mMapDel)) {
                logger.info("mMapDel");
                mLayoutDevfunction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a dialog whose EditText is capped at 128 characters. On OK, non-empty text goes
     * through NetStream.PttSendTts. In group mode it first calls AddAlarmInfo on the net binder
     * and then sends with terminalTeamId and flag 1; single mode sends with team 0 and flag 0. A
     * RemoteException from AddAlarmInfo skips the group send and is only printed.
     */
    private void uploadTextInfo(final boolean isGroupTts, final int terminalId, final int terminalTeamId) {

        final EditText TextContent = new EditText(mContext);

        TextContent.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter filter = new InputFilter.LengthFilter(128);//限制最大输入字符数。
        TextContent.setFilters(new InputFilter[]{filter});

        mDlgText = new AlertDialog.Builder(mContext)
                .setTitle(R.string.map_list_text_send_text)
                .setView(TextContent)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String text = TextContent.getText().toString();

                        // Empty input only shows the prompt toast (the appended text is empty),
                        // and nothing is sent.
                        if (text.equals("")) {
                            Toast.makeText(mContext,  getString(R.string.map_list_text_send_text_content) + text, Toast.LENGTH_LONG).show();
                        } else {

                            try {
                                if (isGroupTts) {
                                    mDispatchApp.getNetBind().AddAlarmInfo(0x71, (byte) 0x63, 1, 0, 0, 0, 0, 0, 0, 0, 0, text);
                                    NetStream.PttSendTts(terminalTeamId, terminalId, 1, text);
                                } else {
                                    NetStream.PttSendTts(0, terminalId, 0, text);
                                }

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }


                            logger.info("MonitorActivity uploadtTextInfo input:" + text);
                            // Shown after the send attempt even when a RemoteException was caught
                            // above.
                            Toast.makeText(mContext,  getString(R.string.map_list_text_send_text_waitting), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        mDlgText.show();
    }

    /**
     * Returns the vehicle id at mMapDevIndex, or "" when the index is -1 or no longer inside the
     * list, for example after the list shrank.
     */
    private String getPopDevIdno() {
        String devIdno = "";

        if (mMapDevIndex >= 0 && mMapDevIndex < mVehicleList.size()) {
            devIdno = mVehicleList.get(mMapDevIndex).getVehiIDNO();
        }
        return devIdno;
    }

    /**
     * Handles the previous and next buttons; InitData attaches it only in client mode.
     */
    final class DeviceMoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(mBtnPrevDevice)) {

                showPrevDevice();
                mLayoutDevfunction.setVisibility(View.VISIBLE);
            }  else if (v.equals(mBtnNextDevice)) {

                showNextDevice();
                mLayoutDevfunction.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wraps around: with 5 vehicles, index 0 goes to 4, and index -1 also gives -2 and becomes 4.
     * An empty list does nothing.
     */
    private void showPrevDevice() {
        if (mVehicleList.size() > 0) {
            int prevIndex = mMapDevIndex - 1;
            if (prevIndex < 0) {
                prevIndex = mVehicleList.size() - 1;
            }
            inputDeviceInMap(prevIndex);
        }
    }

    /**
     * Wraps around: with 5 vehicles, index 4 goes to 0, and index -1 gives 0.
     */
    private void showNextDevice() {
        if (mVehicleList.size() > 0) {
            int nextIndex = mMapDevIndex + 1;
            if (nextIndex >= mVehicleList.size()) {
                nextIndex = 0;
            }
            inputDeviceInMap(nextIndex);
        }
    }

    /**
     * A new index goes through updateDeviceInMap(false, true), which selects the existing marker
     * or adds one. The same index only re-selects and refreshes the panel. MAP_DEV_INDEX_NULL
     * reaches showCurrentDevice, which ignores it.
     */
    private void inputDeviceInMap(int mapDevIndex) {
        if (mapDevIndex != MAP_DEV_INDEX_NULL) {
            if (mMapDevIndex != mapDevIndex) {
                mMapDevIndex = mapDevIndex;
                this.updateDeviceInMap(false, true);
            } else {
                showCurrentDevice();
            }
        } else {
            showCurrentDevice();
        }
    }

    /**
     * Selects the cached marker of the current vehicle, or shows the invalid-GPS toast when it has
     * no marker, and then refreshes the panel. It assumes mMapDevIndex is below the list size.
     */
    private void showCurrentDevice() {

        if (mMapDevIndex != MAP_DEV_INDEX_NULL) {
            VehicleInfo vehicle = mVehicleList.get(mMapDevIndex);

            // A vehicle has a marker exactly when its id is a key in mMapDevLocations.
            GeoPoint mapPoint = mMapDevLocations.get(vehicle.getVehiIDNO());
            DeviceStatusInfo status = vehicle.getStatus();

            if (mapPoint != null) {
                mMapView.selectVehicle(vehicle.getVehiIDNO());
            } else {
                this.showTipGpsUnvalid(vehicle);
            }

            showCurrentDeviceStatus(vehicle, mapPoint, status);

        }
    }

    /**
     * A null vehicle or status returns early and leaves the previous panel text. The online label
     * changes only when getOnline is non-null: value 1 shows online, any other value shows
     * offline. The network text is element 1 of the array from GpsUtil.paraseStatusInfoPeopleEx.
     */
    private void showCurrentDeviceStatus(VehicleInfo vehicleInfo, GeoPoint mapPoint, DeviceStatusInfo status) {

        if (vehicleInfo == null || status == null) {
            return;
        }

        mDevName.setText(vehicleInfo.getPname());

        if (status.getOnline() != null) {
            if (status.getOnline() == 1) {
                mDevOnline.setText(getString(R.string.map_list_text_Online));
            } else {
                mDevOnline.setText(getString(R.string.map_list_text_offline));
            }
        }

        String[] statusDescribes = GpsUtil.paraseStatusInfoPeopleEx(mActivity.getApplication(), status, vehicleInfo);

        mDevNetWork.setText(statusDescribes[1]);
        mDevTime.setText(status.getGpsTime());

        String addr = vehicleInfo.getAddress();

        // Without an address, the field shows mJingDu, a comma and mWeiDu, taken from getMapJingDu
        // and getMapWeiDu of the status.
        if (addr == null) {
            mJingDu = status.getMapJingDu();
            mWeiDu = status.getMapWeiDu();
            if (mJingDu == null || mWeiDu == null) {
                mJingDu = "";
                mWeiDu = "";
            }
            addr =  mJingDu + "," + mWeiDu;
        }
        mDevAddr.setText(addr);
    }

    /**
     * isStatusChanged recomputes the marker image and pushes the status to the existing marker.
     * isSelect also selects it. A vehicle without a marker gets one only if its GPS is valid;
     * otherwise the invalid-GPS toast appears. The panel is refreshed in every case except the
     * early return.
     */
    private void updateDeviceInMap(boolean isStatusChanged, boolean isSelect) {

        // Guards against a list that shrank below the stored index.
        if (mMapDevIndex >= mVehicleList.size()) {
            return;
        }

        VehicleInfo vehicle = mVehicleList.get(mMapDevIndex);
        DeviceStatusInfo status = vehicle.getStatus();

        GeoPoint mapPoint = mMapDevLocations.get(vehicle.getVehiIDNO());

        if (mapPoint != null) {
            if (isStatusChanged) {
                // The image resource depends on the vehicle, its icon id and its status, so it is
                // computed again whenever the status changes.
                Integer nImgResId = GpsUtil.parseStatusImage(mActivity.getApplication(), vehicle, vehicle.getIcon(), true, true);
                mMapView.updateVehicle(vehicle.getVehiIDNO(), nImgResId, status, isSelect, vehicle.isPerson(), vehicle.getStatusVel());
            }

            if (isSelect) {
                mMapView.selectVehicle(vehicle.getVehiIDNO());
            }

        } else {

            if (vehicle.isGpsValid()) {
                addDeviceOverlay(vehicle, true);
            } else {
                this.showTipGpsUnvalid(vehicle);
            }
        }

        this.showCurrentDeviceStatus(vehicle, mapPoint, status);
    }

    /**
     * 获取拍照临时文件路径
     */
    private String getCaptureFile() {
        // Fixed file under the external storage root, so each capture overwrites the previous one.
        String capturePath = Environment.getExternalStorageDirectory() + "/gdispatch/";
        // 获取文件名
        String captureFile = capturePath + "capture_temp.jpg";
        return captureFile;
    }

    /**
     * Bitmap质量压缩
     */
    private Bitmap compressBitmap(String filePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true; // 只读取图片尺寸
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);

        int minPixel = Math.min(newOpts.outHeight, newOpts.outWidth);
        int ww = 200;
        int be = 2;
        if (minPixel > 100) {
            be = (int) (minPixel / (float) ww);
        }

        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = be; // 设置采样率
        bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        return bitmap;
    }

    /**
     * Finds the first vehicle whose id matches. An unknown id keeps the current selection but
     * still opens the action panel; an empty id does nothing.
     */
    protected void selectDevice(String devIdno) {

        if (!devIdno.equals("")) {
            int mapIndex = -1;
            for (int i = 0; i < mVehicleList.size(); i++) {
                VehicleInfo vehicle = mVehicleList.get(i);
                if (vehicle.getVehiIDNO().equals(devIdno)) {
                    mapIndex = i;
                    break;
                }
            }
            if (mapIndex != -1) {
                this.inputDeviceInMap(mapIndex);
            }
            mLayoutDevfunction.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The map page calls onLoadMapSuc once it has loaded. Markers are only inserted after that,
     * through loadDeviceInMap.
     */
    public final class FragmentMyMapViewListener implements MapWebView.MapViewListener {
        @Override
        public void onLoadMapSuc() {
            loadDeviceInMap();
        }

        @Override
        public void MonitorOnclick(String messageString) {
            ToastUtil.showToast(mContext, "MonitorActivity hello world");

        }
    }

    /**
     * Cancels every request sent with this fragment as the tag, including the status polls.
     */
    public boolean onWaitCancel() {
        AsyncHttpClient.cancelRequest(this);
        return false;
    }

    protected void showLoading() {
        if (mWaitDialog == null) {
            // The host activity must implement WaitDialog.WaitCancelListener, or this cast throws
            // ClassCastException.
            mWaitDialog = new WaitDialog(mContext, (WaitDialog.WaitCancelListener) mActivity);
        }
        mWaitDialog.show();
    }

    protected void cancelLogin() {
        AsyncHttpClient.cancelRequest(this);
        hideWaitDialog();
    }

    protected void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Routes the toast through mHandler so it can be called from non-UI threads such as Timer
     * tasks.
     */
    protected void showToast(String message) {
        Message msg = new Message();
        msg.what = MESSAGE_SHOW_TOAST;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * 处理 hander message的handler
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_SHOW_TOAST) {
                String message = (String) msg.obj;
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

            } else if (msg.what == MESSAGE_STATUS_PEOPLE) {
                // Ticks before the first load are dropped, because the status response reads
                // mVehicleList at mMapDevIndex, which loadDeviceInMap sets.
                if (mIsLoadDevInMap == true) {
                    requestDeviceStatus();
                }
            }
        }
    }

    private MyHandler mHandler = new MyHandler();

    /**
     * Marker cache keyed by vehicle id. GeoPoint.time holds the moment of insertion and is used to
     * find the oldest entry to evict.
     */
    private Map<String, GeoPoint> mMapDevLocations = new HashMap<String, GeoPoint>();

    /**
     * Inserts a marker for the vehicle, sets its image and status, and records it in
     * mMapDevLocations. When the cache is full, the oldest markers are removed first. isExpand is
     * passed to updateVehicle as its expand/select flag.
     */
    private void addDeviceOverlay(VehicleInfo vehicle, boolean isExpand) {

        DeviceStatusInfo status = vehicle.getStatus();

        GeoPoint mapPoint = mMapView.getGeoPoint(status);

        // In user mode the account's own vehicle gets a fixed icon before it is inserted, and that
        // icon is also used for its status image.
        if (vehicle.getVehiIDNO().equals(mDispatchApp.getAccount()) && mIsUserType)
        {
            vehicle.setIcon(27);
        }

        // The label is the vehicle name for vehicles. For people it is the pname, unless that is
        // null or equal to the vehicle name.
        if (!vehicle.isPerson()) {
            mMapView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getVehiName(), vehicle.getIcon());

        } else {
            if (vehicle.getPname() == null || vehicle.getPname().equals(vehicle.getVehiName())) {
                mMapView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getVehiName(), vehicle.getIcon());

            } else {
                mMapView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getPname(), vehicle.getIcon());
            }
        }

        Integer nImgResId = GpsUtil.parseStatusImage(mActivity.getApplication(), vehicle, vehicle.getIcon(), true, true);
        mMapView.updateVehicle(vehicle.getVehiIDNO(), nImgResId, status, isExpand, vehicle.isPerson(), vehicle.getStatusVel());

        // 地图上的设备数达到上限时，移除最早加入的设备
        if (mMapDevLocations.size() >= mDispatchApp.getMapDevCount()) {

            int diffCount = mMapDevLocations.size() + 1 - mDispatchApp.getMapDevCount();
            for (int i = 0; i < diffCount; i++) {
                long minMapPointTime = 0;
                String minMapPointKey = "";
                for (Map.Entry<String, GeoPoint> entry : mMapDevLocations.entrySet()) {
                    GeoPoint point = entry.getValue();
                    // A time of 0 means no candidate yet, so the first entry seeds the minimum and
                    // later entries replace it only when strictly older.
                    if (minMapPointTime == 0) {
                        minMapPointTime = point.time;
                        minMapPointKey = entry.getKey();
                    } else {
                        if (point.time < minMapPointTime) {
                            minMapPointTime = point.time;
                            minMapPointKey = entry.getKey();
                        }
                    }
                }

                // The key stays empty only when the cache is empty, and then nothing is removed.
                if (!minMapPointKey.isEmpty()) {
                    mMapDevLocations.remove(minMapPointKey);

                    mMapView.deleteVehicle(minMapPointKey);
                }
            }
        }
        // Stamped with the insertion time, so the most recently added markers are evicted last.
        mapPoint.time = System.currentTimeMillis();
        mMapDevLocations.put(vehicle.getVehiIDNO(), mapPoint);
    }

    /**
     * Set once by loadDeviceInMap. It keeps that load from running twice and lets MyHandler start
     * polling.
     */
    private Boolean mIsLoadDevInMap = false;

    /**
     * True while paused or not visible to the user. It suppresses the invalid-GPS toast.
     */
    private Boolean mIsPause = false;

    /**
     * Makes two passes over the list, adding markers first for online vehicles and then for
     * offline vehicles with valid GPS, until getMapDevCount markers exist. The selection becomes
     * the first vehicle mapped. Example: list [offline A, online B], both valid, limit 1: only B
     * is mapped and the index becomes 1. If nothing is mapped the index is 0; with an empty list
     * updateDeviceInMap then returns early.
     */
    private void loadDeviceInMap() {

        if (mIsLoadDevInMap) {
            return;
        }

        mIsLoadDevInMap = true;

        int firstMapIndex = MAP_DEV_INDEX_NULL;

        int devCount = 0;

        //在线的设备先load
        for (int i = 0; i < mVehicleList.size() && devCount < mDispatchApp.getMapDevCount(); i++) {
            VehicleInfo vehicle = mVehicleList.get(i);

            if (vehicle.isOnline() && vehicle.isGpsValid()) {
                if (firstMapIndex == -1) {
                    firstMapIndex = i;
                }
                this.addDeviceOverlay(vehicle, false);
                devCount++;
            }
        }

        //离线的设备再load
        for (int i = 0; i < mVehicleList.size() && devCount < mDispatchApp.getMapDevCount(); i++) {
            VehicleInfo vehicle = mVehicleList.get(i);
            if (!vehicle.isOnline() && vehicle.isGpsValid()) {
                if (firstMapIndex == -1) {
                    firstMapIndex = i;
                }
                this.addDeviceOverlay(vehicle, false);
                devCount++;
            }
        }

        if (firstMapIndex != -1) {
            mMapDevIndex = firstMapIndex;
        } else {
            mMapDevIndex = 0;
        }

        updateDeviceInMap(false, true);
    }

    /**
     * People are named by pname and vehicles by vehicle name. The toast is centred and is not
     * shown while mIsPause is true.
     */
    protected void showTipGpsUnvalid(VehicleInfo vehicle) {
        if (mIsPause == false) {
            String devName = "";
            if (vehicle.isPerson()) {
                devName = vehicle.getPname();
            } else {
                devName = vehicle.getVehiName();
            }
            Toast toast = Toast.makeText(mContext, devName + "  " + this.getText(R.string.gpsUnvalid),Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message to mHandler.
     */
    final class StatusTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MESSAGE_STATUS;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts a form field "json" holding {"devIdnos": "id1,id2,..."}, built from getDevIdnos, or ""
     * when that is null. The URL adds the map type and loadAll=1. The request is tagged with this
     * fragment, so onWaitCancel and cancelLogin can cancel it.
     */
    private void requestDeviceStatus() {
        String params = "";
        String url = mDispatchApp.getServerAddress() + "StandardPositionAction_statusEx.action?toMap=" + mDispatchApp.getMapType();
        UrlEncodedFormEntity entity = null;

        try {
            JSONObject object = new JSONObject();
            params = mDispatchApp.getDevIdnos() != null ? StringUtil.joinStringArray(mDispatchApp.getDevIdnos(), ",") : "";
            object.put("devIdnos", params);
            List<BasicNameValuePair> pairList = new ArrayList<>();
            pairList.add(new BasicNameValuePair("json", object.toString()));
            entity = new UrlEncodedFormEntity(pairList, "UTF-8");

        } catch (JSONException e) {
            logger.trace("requestDeviceStatus JSONException " + e.getMessage());

        } catch (UnsupportedEncodingException e) {
            logger.trace("requestDeviceStatus UnsupportedEncodingException " + e.getMessage());
        }

        AsyncHttpClient.sendRequest(this, url + "&loadAll=1", entity, new StatusResponseListener());
    }

    /**
     * On result 0 each status entry is parsed: 808 servers send DeviceStatusLite, which is
     * converted through SplashActivity.copyStatusLite. Entries for vehicles with getDevAdt true
     * are skipped when getmVelExpireRemind is 0. Every other entry is stored in the app as both
     * current and original status, may refresh the selected marker, and may trigger address
     * lookup. Broadcasts follow the loop. Any exception stops processing and is printed.
     */
    final class StatusResponseListener extends AbstractAsyncResponseListener {
        @Override
        protected void onSuccess(JSONObject response) {

            // Ignores responses that arrive while the host activity is finishing.
            if (mActivity.isFinishing()) {
                return;
            }

            try {
                if (response.getInt("result") == 0) {
                    // The selected vehicle is read once. A vehicle can own several devices, so
                    // each status is matched by hasDevice rather than by id equality.
                    VehicleInfo curVehi = mVehicleList.get(mMapDevIndex);

                    JSONArray statusArray = response.getJSONArray("status");

                    for (int i = 0; i < statusArray.length(); i++) {
                        JSONObject jsonObject = statusArray.getJSONObject(i);

                        DeviceStatusInfo status;
                        if (mDispatchApp.is808Server()) {
                            status = SplashActivity.copyStatusLite((DeviceStatusLite) JsonUtil.fromJsonToJava(mContext, jsonObject, DeviceStatusLite.class));
                        } else {
                            status = (DeviceStatusInfo) JsonUtil.fromJsonToJava(mContext, jsonObject, DeviceStatusInfo.class);
                        }

                        VehicleInfo findVehicle = mDispatchApp.findVehicleWithDevIdno(status.getDevIdno());

                        boolean updateStatus = true;

                        if (mDispatchApp.getmVelExpireRemind() == 0 && findVehicle != null && findVehicle.getDevAdt()) {
                            updateStatus = false;
                        }

                        if (updateStatus) {
                            status.formatGpsTime();

                            mDispatchApp.setVehicleStatus(status);
                            mDispatchApp.setOrgVehicleStatus(status);

                            // Refreshes only the selected vehicle's marker and the panel, without
                            // moving the map selection.
                            if (curVehi.hasDevice(status.getDevIdno())) {
                                updateDeviceInMap(true, false);
                            }

                            // Address lookup runs only for valid GPS positions of known vehicles.
                            if (status.isGpsValid() && findVehicle != null) {
                                mDispatchApp.geoVehiAddress(findVehicle.getVehiIDNO(), findVehicle.isOnline());
                            }
                        }
                    }

                    // The list refresh broadcast goes out only after the list screen has been
                    // entered; the device-status broadcast is sent for every successful response.
                    if (mDispatchApp.isEnterListActivity()) {
                        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
                        mContext.sendBroadcast(intent);
                    }

                    Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DEV_STATUS");
                    mContext.sendBroadcast(intent);
                }
            } catch (Exception e) {

                e.printStackTrace();

            }
        }

        @Override
        protected void onFailure(Throwable error) {
            if (mActivity.isFinishing()) {
                return;
            }
        }
    }

    /**
     * Same 10 s initial delay and period, used by the polling timer that StatusTaskPeople drives.
     */
    private int DELAY_PEOPLE_TIMER_STATUS = 10000;

    private Timer mTimerPeople;

    /**
     * Cancels any earlier timer first, so at most one status timer runs at a time.
     */
    private void runTimerStatus() {
        cancelTimerStatus();
        mTimer = new Timer();

        mTimer.schedule(new StatusTask(), DELAY_TIMER_STATUS, DELAY_TIMER_STATUS);
    }

    private void cancelTimerStatus() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    final class StatusTaskPeople extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MESSAGE_STATUS_PEOPLE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Same pattern as runTimerStatus. InitData starts it when the map is enabled and there are
     * vehicles.
     */
    private void runTimerPelopeStatus() {
        cancelTimerPelopeStatus();
        mTimerPeople = new Timer();

        mTimerPeople.schedule(new StatusTaskPeople(), DELAY_PEOPLE_TIMER_STATUS, DELAY_PEOPLE_TIMER_STATUS);
    }

    private void cancelTimerPelopeStatus() {
        if (mTimerPeople != null) {
            mTimerPeople.cancel();
        }
        mTimerPeople = null;
    }

    /**
     * isInit is set by onCreateView just before InitData. isLoadOver makes InitData's body run
     * only once and gates setUserVisibleHint.
     */
    private boolean isVisible = false;
    private boolean isInit =false;

    // 标志位，标志已经初始化完成。
    private boolean isLoadOver =false;

    /**
     * Before InitData has run, only the flag is stored. After that, becoming visible clears
     * mIsPause and consumes the pending selection: the app value is reset to "" before use, so it
     * applies once. Becoming hidden sets mIsPause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
        if (isLoadOver) {
            if (isVisibleToUser) {
                mIsPause = false;

                String selectDevIdno = mDispatchApp.getSelectDevIdno();
                mDispatchApp.setSelectDevIdno("");
                if (!selectDevIdno.equals("")) {
                    selectDevice(selectDevIdno);
                }
            } else {
                mIsPause = true;
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated view is kept in mMonitorView, so InitData and its listeners are set up only on
     * the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMonitorView == null) {
            mMonitorView = inflater.inflate(R.layout.map_fragment, container, false);
            isInit =true;

            InitData();
        }

        return mMonitorView;
    }

    /**
     * The receiver is unregistered and set to null here, so onResume registers a fresh one and
     * onDestroy's unregister does nothing.
     */
    @Override
    public void onPause() {
        mIsPause = true;
        if (mMessageReceiver != null) {
            mContext.unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("MonitorFragment onDestroy ");

        unregisterMessageReceiver();

        cancelTimerStatus();

        cancelTimerPelopeStatus();

        logger.info("MonitorFragment onDestroy cancelTimerStatus" );

        // The watchdog service is stopped only when the daemon-service flag is set.
        if (GDispatchApp.PREFERENCES_EXIST_DEAMON_SERVICE) {
            Intent serviceIntent = new Intent(mActivity, TtxDogService.class);
            mActivity.stopService(serviceIntent);
            logger.info("MonitorFragment onDestroy stop dog service ");
        }

        logger.info("MonitorFragment onDestroy end" );
    }

    /**
     * Consumes the pending selection the same way setUserVisibleHint does, then registers the
     * broadcast receiver.
     */
    @Override
    public void onResume() {
        String selectDevIdno = mDispatchApp.getSelectDevIdno();
        mDispatchApp.setSelectDevIdno("");

        if (!selectDevIdno.equals("")) {
            selectDevice(selectDevIdno);
        }

        registerMessageReceiver();

        super.onResume();
    }

    /**
     * Entry point for results forwarded by the host. Every path for codes 1000 and 1101 releases
     * camera 0. For code 1000 with RESULT_OK, the capture file is also compressed, saved under
     * gdispatch/image with a timestamp name, and uploaded through the net binder. A return of 0
     * from uploadJpegFile shows the waiting toast; any other value shows the failure toast.
     */
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                if (mDispatchApp.getNetBind() != null)
                {
                    try {
                        mDispatchApp.getNetBind().AppReleaseCamera(0);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // Without mounted external storage, nothing is saved or uploaded; the camera has
                // already been released above.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, getString(R.string.map_list_text_no_store_picture), Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap uploadbitmap = compressBitmap(getCaptureFile());

                // The pattern gives eight date digits, an underscore and six time digits, to which
                // ".jpg" is appended.
                String nowTime = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)).toString();
                String fileName = nowTime + ".jpg";
                String bitmapPath = BitmapUtil.saveBitmap2File(uploadbitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdispatch/image/", fileName);

                if (mDispatchApp.getNetBind() != null)
                {
                    try {

                        mDispatchApp.getNetBind().SetPicCaptureType(mPicType);

                        int uploadRet =  mDispatchApp.getNetBind().uploadJpegFile(0, bitmapPath);

                        if (uploadRet == 0) {
                            Toast.makeText(mContext, getString(R.string.map_list_text_upload_picture_waitting), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, getString(R.string.map_list_text_upload_picture_fail), Toast.LENGTH_LONG).show();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (requestCode == 1101) {

                if (mDispatchApp.getNetBind() != null)
                {
                    try {
                        mDispatchApp.getNetBind().AppReleaseCamera(0);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (requestCode == 1000 ||
                    requestCode == 1101) {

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
     * Creates camera 0 through the net binder and then opens LiveActivity from the host activity
     * with code 1101. The result therefore goes to the host, and the camera release for 1101
     * happens in onTabActivityResult.
     */
    private void liveVideo(boolean isAutoLive)
    {
        if (mDispatchApp.getNetBind() != null)
        {
            try {
                mDispatchApp.getNetBind().AppCreateCamera(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        intent.putExtra("autolive", isAutoLive);
        mActivity.startActivityForResult(intent, 1101);
    }

    private int mPicType;

    /**
     * The null check stops duplicate registration between onResume calls. The filter listens for
     * one refresh action with priority 1000.
     */
    private void registerMessageReceiver() {
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();

            IntentFilter filter = new IntentFilter();

            filter.setPriority(1000);

            filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_CURRENT_STATUS_ACTION");
            mContext.registerReceiver(mMessageReceiver, filter);
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * The null check avoids a second unregisterReceiver, which would throw
     * IllegalArgumentException.
     */
    protected void unregisterMessageReceiver() {
        if (mMessageReceiver != null) {
            mContext.unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
    }

    /**
     * Reads the device id from the host's intent and removes the extra, so a later call returns ""
     * unless a new id is put there.
     */
    protected String getDevIdnoIntent(){
        String devIdno = "";
        Intent intent = mActivity.getIntent();
        if (intent.hasExtra(DEV_INDO)) {
            devIdno = intent.getStringExtra(DEV_INDO);
            intent.removeExtra(DEV_INDO);
        }
        return devIdno;
    }

    /**
     * Created lazily by talkback(String) and set to null by stopTalkback, so each session starts
     * with a new instance and the current sample-rate preference.
     */
    private Talkback mTalkback = null;

    private boolean mIsTalkback = false;

    private String mCurrentTalkId;

    /**
     * Requests intercom through the net binder only when it reports online and no talkback is
     * running; otherwise a toast reports why.
     */
    private void talkback() {

        if (mDispatchApp.getNetBind() != null)
        {
            try {
                if (mDispatchApp.getNetBind().isOnline()) {

                    if ( mDispatchApp.getNetBind().IsTalkback()) {

                        Toast.makeText(mContext, "正在对讲...", Toast.LENGTH_SHORT).show();
                    } else {

                        mDispatchApp.getNetBind().SendAudioIntercom(true);

                        Toast.makeText(mContext, "已向上级平台发送对讲请求，请等待", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "中心连接中断，发送请求失败", Toast.LENGTH_SHORT).show();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the five adapter items: 0 preview, 1 track, 2 playback, 3 text delivery, 4 talkback.
     * The checks come before any action: the own account may not use 0, 3 or 4; a getDevAdt
     * vehicle with getmVelExpireRemind 0 may use only 4; a positive getStatusVel blocks
     * everything. The target is the map selection, not the clicked item.
     */
    final class OnMapClickListener implements RecyclerViewMapAdapter.OnMapClickListener {
        @Override
        public void onClick(int position, View view) {
            String devIdno = getPopDevIdno();
            VehicleInfo vehicle = mDispatchApp.findVehicleWithVehiIdno(devIdno);

            if (vehicle == null) {
                ToastUtil.showToastEx(getActivity(), getString(R.string.no_operate_terminal));
            } else {
                if ((position == 0 || position == 3 || position == 4) && devIdno.equals(mDispatchApp.getAccount())) {
                    ToastUtil.showToastEx(getActivity(), getString(R.string.map_list_text_current_user) + "," + getString(R.string.map_list_text_no_operation_permission));
                } else if (vehicle.getDevAdt() && mDispatchApp.getmVelExpireRemind() == 0 && position != 4) {
                    ToastUtil.showToastEx(getActivity(), getString(R.string.terminal_service_expired_tv));
                } else if (vehicle.getStatusVel() != null && vehicle.getStatusVel() > 0) {
                    ToastUtil.showToastEx(getActivity(), getString(R.string.unnormal_status));
                } else {
                    //实时监控
                    if (position == 0) {
                        Intent deviceInfoIntent = new Intent();
                        deviceInfoIntent.putExtra(DEV_INDO, devIdno);
                        deviceInfoIntent.setClass(getActivity(), PreviewActivity.class);
                        startActivityForResult(deviceInfoIntent, 2000);
                        logger.info("mBtnPlay");

                        //历史轨迹
                    } else if (position == 1) {
                        Intent deviceInfoIntent = new Intent();
                        deviceInfoIntent.putExtra(DEV_INDO, devIdno);
                        deviceInfoIntent.setClass(getActivity(), TrackPlayActivity.class);
                        startActivityForResult(deviceInfoIntent, 2001);

                        //文本下发
                    } else if (position == 3) {

                        // The dialog receives all device ids of the vehicle and the shared
                        // preferences.
                        String devIdnos = vehicle.getDevIdnos();
                        mDialog = new TextDeliveryDialogLayout(mActivity, mPreferences, devIdnos, mDispatchApp);
                        mDialog.show();

                        //语音对讲
                    } else if (position == 4) {
                        talkback(devIdno);

                        //历史回放
                    } else if (position == 2) {
                        Intent deviceInfoIntent = new Intent();
                        deviceInfoIntent.putExtra(DEV_INDO, devIdno);
                        deviceInfoIntent.setClass(getActivity(), PlaybackListActivity.class);
                        startActivityForResult(deviceInfoIntent, 2003);
                    }
                }
            }
        }
    }

    private SharedPreferences mPreferences;

    /**
     * Toggles talkback: a second call while active stops it. The sample rate is set to 16000 only
     * when the audio_samples_16k preference is true; otherwise the Talkback default is kept. The
     * session uses the vehicle's video LAN address and video device id, and the adapter is told
     * the new state.
     */
    private void talkback(String devIdno) {
        if (!mIsTalkback) {
            if (mTalkback == null) {
                mTalkback = new Talkback();

                if (mPreferences.getBoolean("audio_samples_16k", false)) {//16000 8000
                    mTalkback.setTalkSampleRate(16000);
                }

                mTalkback.setTalkListener(new TalkbackListener());
            }

            VehicleInfo vehi = mDispatchApp.findVehicleWithVehiIdno(devIdno);

            mTalkback.setLanInfo(vehi.getVideoLanIp(), vehi.getVideoLanPort());
            mTalkback.startTalkback(vehi.getVideoDevIdno(), 0);
            mIsTalkback = true;

            mAdapter.setIsTalkBack(mIsTalkback);

            ToastUtil.showToastLongEx(getContext(), "正在对讲中");
        } else {
            this.stopTalkback();
            ToastUtil.showToastLongEx(getContext(), "对讲结束");
        }
    }

    /**
     * Does nothing unless a session is active. Otherwise it stops the session, resets the flag,
     * updates the adapter and drops the instance.
     */
    public void stopTalkback() {
        if (mIsTalkback) {
            mTalkback.stopTalkback();
            mIsTalkback = false;
            mAdapter.setIsTalkBack(mIsTalkback);
            mTalkback = null;
        }
    }

    /**
     * When Talkback reports a stop, this shows a tip and resets the session state through
     * stopTalkback.
     */
    final class TalkbackListener implements Talkback.TalkListener {

        @Override
        public void onStop() {
            Toast.makeText(mContext, mContext.getText(R.string.talkback_exist_tip), Toast.LENGTH_SHORT).show();

            stopTalkback();
        }
    }

    /**
     * Runs its body only once, when onCreateView has set isInit and isLoadOver is still false. It
     * stores the activity references, then the vehicle list and preferences, binds views and
     * listeners, and sets visibility by user type and client mode. It also starts the polling
     * timer and the map web view, and sets up the action pager.
     */
    private void InitData() {

        if (isInit && !isLoadOver) {
            isLoadOver =true;
        } else {
            return;
        }

        mActivity = getActivity();
        mContext = getActivity();

        mDispatchApp = ((GDispatchApp) mActivity.getApplication());

        mVehicleList = mDispatchApp.getVehiList();
        if (mVehicleList == null) {
            mVehicleList = new ArrayList<>();
        }

        // Preference file read by talkback for the sample rate and handed to
        // TextDeliveryDialogLayout.
        mPreferences = mActivity.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);

        mBtnPlay = (Button) mMonitorView.findViewById(R.id.map_btn_play_device);
        mBtnLocation = (Button) mMonitorView.findViewById(R.id.map_btn_location);

        mBtnTrack = (Button) mMonitorView.findViewById(R.id.map_btn_track_device);
        mBtnPlayBack = (Button) mMonitorView.findViewById(R.id.map_btn_playback_device);
        mBtnMemberInfo = (Button) mMonitorView.findViewById(R.id.map_btn_memberinfo_device);
        mBtnMemberTts = (Button) mMonitorView.findViewById(R.id.map_btn_tts_device);

        mBtnStatusTalkPlay = (Button) mMonitorView.findViewById(R.id.map_status_talkplay);

        mCurrentDevName = (TextView) mMonitorView.findViewById(R.id.map_textview_title11);

        ButtonClickListener btnClickListener = new ButtonClickListener();
        mBtnPlay.setOnClickListener(btnClickListener);
        mBtnTrack.setOnClickListener(btnClickListener);
        mBtnPlayBack.setOnClickListener(btnClickListener);
        mBtnLocation.setOnClickListener(btnClickListener);
        mBtnMemberInfo.setOnClickListener(btnClickListener);
        mBtnMemberTts.setOnClickListener(btnClickListener);

        mBtnPrevDevice = (Button) mMonitorView.findViewById(R.id.map_btn_prev_device);
        mBtnNextDevice = (Button) mMonitorView.findViewById(R.id.map_btn_next_device);

        mMapDel = (Button) mMonitorView.findViewById(R.id.map_btn_del);
        mMapDel.setOnClickListener(btnClickListener);

        mLayoutDevfunction = (LinearLayout) mMonitorView.findViewById(R.id.map_layout_dev_function);

        mDevName = (TextView) mMonitorView.findViewById(R.id.map_textview_dev_name);
        mDevOnline = (TextView) mMonitorView.findViewById(R.id.map_textview_dev_online);

        mDevTime = (TextView) mMonitorView.findViewById(R.id.map_textview_dev_time_value);
        mDevAddr = (TextView) mMonitorView.findViewById(R.id.map_textview_dev_addr_value);
        mDevNetWork = (TextView) mMonitorView.findViewById(R.id.map_textview_dev_network_value);

        mLayoutDevStatus1 = (LinearLayout) mMonitorView.findViewById(R.id.map_layout_status1);
        mLayoutDevPosition = (LinearLayout) mMonitorView.findViewById(R.id.map_layout_position_status);

        mIsUserType = mDispatchApp.getUserType();
        // The status block and the action panel start hidden; selecting a device shows the panel.
        mLayoutDevStatus1.setVisibility(View.GONE);
        mLayoutDevfunction.setVisibility(View.GONE);
        // Outside user mode the position layout is hidden. The previous and next buttons are
        // hidden too, unless client mode is on.
        if (!mIsUserType) {
            if (!GDispatchApp.PREFERENCES_IS_CLIENT_MODE)
            {
                mBtnPrevDevice.setVisibility(View.GONE);
                mBtnNextDevice.setVisibility(View.GONE);
            }

            mLayoutDevPosition.setVisibility(View.GONE);
        }

        // The previous and next buttons get click handling only in client mode.
        if (GDispatchApp.PREFERENCES_IS_CLIENT_MODE) {
            DeviceMoveClickListener btnDeviceClickListener = new DeviceMoveClickListener();
            mBtnPrevDevice.setOnClickListener(btnDeviceClickListener);
            mBtnNextDevice.setOnClickListener(btnDeviceClickListener);
        }

        //百度地图
        if (!GDispatchApp.PREFERENCES_NO_BAIDU_MAP) {
            // The timer may tick before the map page loads; MyHandler drops those ticks until
            // mIsLoadDevInMap is true.
            if (mVehicleList !=null && mVehicleList.size() > 0 && mDispatchApp.isHasVehicle()) {
                runTimerPelopeStatus();
            }

            mWebView = (WebView) mMonitorView.findViewById(R.id.webview);
            mMapView = new MapWebView(mWebView, mActivity, new FragmentMyMapViewListener());
            mMapView.setupWebView();
        }

        mRecyclerView = mMonitorView.findViewById(R.id.map_recycler_view);
        mLayoutManagers = new PagerGridLayoutManager(1, 5, 1);
        mLayoutManagers.setOrientationType(1);
        mRecyclerView.setLayoutManager(mLayoutManagers);

        mSnapHelper = new PagerGridSnapHelper();
        mSnapHelper.attachToRecyclerView(mRecyclerView);

        //adapter
        mAdapter = new RecyclerViewMapAdapter();

        mAdapter.SetParamMyAdapter(mDispatchApp, mActivity, 5);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        OnMapClickListener listener = new OnMapClickListener();
        mAdapter.setOnMapClickListener(listener);

        //设备信息
        mDispatchApp.geoAllVehiAddress();
    }
}
