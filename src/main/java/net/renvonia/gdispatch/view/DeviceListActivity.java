/*
 * Builds and shows the vehicle and device list screen, with a header that filters by all, online
 * or offline status and a search box. Each status change rebuilds a tree of team nodes and vehicle
 * nodes from the application's maps and hands its root to the list adapter. Typing in the search
 * box instead gives the adapter a flat list of matching vehicles. Tapping a vehicle opens a
 * full-screen popup menu that starts preview, track or playback screens, or opens a dialog that
 * sends text to the terminal. A broadcast receiver, registered only while the screen is resumed,
 * redraws the list when other parts of the app announce changes.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.renvonia.adapter.DeviceListAdapter;
import net.renvonia.adapter.DeviceListPttAdapter;
import net.renvonia.api.NetStream;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.ListNodeEx;
import net.renvonia.gdispatch.cmsv6.model.ListNodePtt;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleTeam;

/**
 * Also implements the PTT adapter's click callback, whose handler here has an empty body.
 */
public class DeviceListActivity extends Activity implements DeviceListPttAdapter.DeviceListOnClickCallback{
    private Button mBtnDeviceAll;
    private Button mBtnDeviceOnline;
    private Button mBtnDeviceOffline;

    /**
     * Count suffixes such as "(12)" that countDevStatusNum builds and appends to the three filter
     * button labels.
     */
    private String mBtnDeviceAllNum;
    private String mBtnDeviceOnlineNum;
    private String mBtnDeviceOfflineNum;

    private ListView mListView;
    private FrameLayout mLayoutList;
    private EditText mEditSearch;
    private ImageView mIvReturn;//返回键
    private Integer mTerminlId;        //终端ID，用于下发文字使用

    private View head;

    /**
     * The total is taken once from the vehicle list size in onCreate, and the two status counts
     * are recomputed on every filter change.
     */
    private int mDeviceAllNum;
    private int mDeviceOnlineNum;
    private int mDeviceOfflineNum;

    /**
     * True when the launching intent carries the "select" extra; only then is the back image shown
     * and wired to close the screen.
     */
    private boolean mIsSelectMode;
    /**
     * Set on each item click from the tapped node, then used to look up that vehicle in the
     * application.
     */
    private String mSelectDevIdno;
    private List<VehicleInfo> mVehicleList; // 车辆列表

    // 0: 全部, 1: 在线, 2: 离线
    private int mDevStatus = 0;
    /**
     * Created in initDeviceList; every later tree rebuild, search and broadcast goes through this
     * one adapter.
     */
    private DeviceListAdapter mAdapter;
    private GDispatchApp gDispatchApp;

    /**
     * Non-null exactly while registered, so onResume and onPause can pair register and unregister
     * without doing either twice.
     */
    private MessageReceiver mMessageReceiver;
    private SharedPreferences mPreferences;

    private static final Logger logger = LoggerFactory.getLogger();
    private AlertDialog mDlgText;

    /**
     * Created without a looper argument, so it binds to the thread that builds the activity, which
     * is the UI thread; the dialog it opens is therefore always built there.
     */
    private MyHandler mMyHandle = new MyHandler();

    /**
     * Builds and shows the send-text dialog on any message; the tts menu button posts message 0
     * after storing the target terminal id in mTerminlId.
     */
    final class MyHandler extends  Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A fresh editor for each dialog, so no earlier text carries over.
            final EditText textContent = new EditText(getActivity());  // TextView
            textContent.setInputType(InputType.TYPE_CLASS_TEXT);
            // Input is capped at 128 characters before it reaches the send call.
            textContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });
            // The dialog is built on the parent activity returned by getParent, not on this one.
            mDlgText = new AlertDialog.Builder(getActivity().getParent())
                    .setTitle("下发文字信息") .setView(textContent)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener()
                            { public void onClick(DialogInterface dialog, int which)
                            {
                                String desc = textContent.getText().toString();
                                // Empty input only shows a toast; nothing is sent.
                                if (desc.equals("")) {
                                    Toast.makeText(getActivity(), "发送内容不能为空！" + desc, Toast.LENGTH_LONG).show();
                                } else {
                                    // mTerminlId is read when OK is pressed, so it targets the
                                    // vehicle chosen last from the popup menu.
                                    NetStream.PttSendTts(0, mTerminlId, 1, desc);
                                    Toast.makeText(getActivity(), "内容已发送，请等待...", Toast.LENGTH_LONG).show();
                                }
                            }
                            } ) .setNegativeButton(getString(R.string.cancel), null).create();
            mDlgText.show();
        }
    }

    /**
     * The order matters: the adapter is created in initDeviceList before showAllDevice, because
     * updateListView calls setNodeRoot on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_list);

        gDispatchApp = (GDispatchApp)getApplication();

        mVehicleList = gDispatchApp.getVehiList();

        // Loads the logger configuration before anything in this screen logs.
        PropertyConfigurator.getConfigurator(this).configure();
        mPreferences  = getSharedPreferences("net.renvonia.gdispatch_cmsv9", 0);

        mListView = (ListView) findViewById(R.id.device_listview_device);
        // A zero cache color hint keeps the list background from turning solid while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setAlwaysDrawnWithCacheEnabled(true);

        mIvReturn = (ImageView) findViewById(R.id.device_list_iv_back);
        // Gives the back image pressed feedback only; returning false lets the click listener
        // still fire.
        mIvReturn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundColor(0);
                }
                return false;
            }
        });

        // The header is added as the list's first row, so every adapter position is offset by one
        // (see DeviceItemClickListener).
        head = LayoutInflater.from(this).inflate(R.layout.device_head, null);
        // set headerview
        mListView.addHeaderView(head);

        // search
        mEditSearch = (EditText) head.findViewById(R.id.device_edittext_search);
        // 添加搜索监听事件
        mEditSearch.addTextChangedListener(new SearchWatcher());

        mLayoutList = (FrameLayout) findViewById(R.id.devlist_layout_list);

        // 按钮
        mBtnDeviceAll = (Button) head.findViewById(R.id.device_list_btn_all);
        mBtnDeviceOnline = (Button) head.findViewById(R.id.device_list_btn_online);
        mBtnDeviceOffline = (Button) head.findViewById(R.id.device_list_btn_offline);

        // 添加监听事件
        DevListContentClickListener btnClickListener = new DevListContentClickListener();
        mBtnDeviceAll.setOnClickListener(btnClickListener);
        mBtnDeviceOnline.setOnClickListener(btnClickListener);
        mBtnDeviceOffline.setOnClickListener(btnClickListener);

        // mVehicleList is the same list countDevStatusNum walks later; its size is not read again
        // after this point.
        mDeviceAllNum = mVehicleList.size();
        mDeviceOnlineNum = 0;
        mDeviceOfflineNum = 0;

        // When not in select mode the back image stays in the layout but is invisible and has no
        // click listener.
        mIsSelectMode = getIntent().getBooleanExtra("select", false);
        if (mIsSelectMode == false)
        {
            mIvReturn.setVisibility(View.INVISIBLE);
        }
        else //外部界面调用此页面选择设备
        {
            mIvReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    setResult(RESULT_CANCELED, null);
                }
            });
        }

        // 初始化设备列表
        initDeviceList();

        // 显示所有车辆
        showAllDevice();
    }

    /**
     * Dismissing the popup here keeps its window from outliving the activity; the flag cleared
     * here is the one showAllDevice sets.
     */
    @Override
    protected void onDestroy() {
        if(popupMenuWindow != null)
            popupMenuWindow.dismiss();

        gDispatchApp.setIsEnterListActivity(false);
        super.onDestroy();
    }

    /**
     * Broadcasts are received only between onResume and onPause, so a change announced while the
     * screen is in the background gives no redraw.
     */
    @Override
    protected void onPause() {
        if (mMessageReceiver != null) {
            getApplicationContext().unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onPause();
    }

    /**
     * Registration happens on every resume, and the null check in registerMessageReceiver keeps it
     * to one receiver.
     */
    @Override
    protected void onResume() {
        registerMessageReceiver();
        super.onResume();
    }

    // 注册广播
    public void registerMessageReceiver() {
        // The receiver is registered on the application context, so unregistering must also use
        // the application context, as onPause does.
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();

            IntentFilter filter = new IntentFilter();

            //设置广播的优先级
            filter.setPriority(1000);

            filter.addAction("net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9");
            filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
            filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION");

            // A priority of 1000 only affects the order of ordered broadcasts; all three actions
            // are handled the same way in MessageReceiver.
            getApplicationContext().registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * Replaces the tree with a flat list of every vehicle that passes both the current status
     * filter (mDevStatus) and the keyword. Example: in online mode with text "ab", an offline
     * vehicle is skipped at the status step and an online one is kept only if matchKey accepts
     * "ab". Empty text keeps every vehicle that passes the status filter.
     */
    protected void filterDevice(String filterText) {
        Map<String, VehicleInfo> mapVehiList = gDispatchApp.getMapVehiInfoWithVehiIdno();
        Iterator<String> iterator = mapVehiList.keySet().iterator();

        List<ListNodeEx> filterList = new ArrayList<ListNodeEx>();
        while (iterator.hasNext()) {
            String vehiIdno = iterator.next();
            VehicleInfo vehiInfo = mapVehiList.get(vehiIdno);
            // A person-type vehicle is matched and labelled by its person name; other vehicles use
            // the vehicle name.
            boolean bFilter = vehiInfo.isPerson();
            int nRemark = 1;

            //过虑状态
            if(mDevStatus == 1){
                // Status 1 keeps only online vehicles and status 2 keeps only offline ones; status
                // 0 keeps all of them.
                nRemark = (vehiInfo.isOnline() == false) ? 0 : 1;
            }else if(mDevStatus == 2){
                nRemark = (vehiInfo.isOnline() == true) ? 0 : 1;
            }

            if(nRemark == 0)
                continue;

            //过虑关键词
            if (filterText.isEmpty() == false) {
                // The text is already lower-cased and trimmed by SearchWatcher before it reaches
                // here.
                nRemark = (vehiInfo.matchKey(filterText,bFilter) == true) ? 1 : 0;
            }

            if(nRemark == 0)
                continue;

            String vehiName = "";
            if (bFilter) {
                vehiName = vehiInfo.getPname();
            }
            else {
                vehiName = vehiInfo.getVehiName();
            }

            // The label takes the form "name(devIdnos) ", with a trailing space.
            StringBuilder sb = new StringBuilder(vehiName);
            sb.append("(");
            sb.append(vehiInfo.getDevIdnos());
            sb.append(") ");

            // Nodes are made with no parent and marked as devices, so the result is a single flat
            // level with the vehicle id as its identifier.
            ListNodeEx node = new ListNodeEx(null, sb.toString(), vehiInfo.getVehiIDNO(),
                    true, 0, 0, 0);
            filterList.add(node);
        }

        // Leaves the node root from the last updateListView in the adapter; only the shown list
        // changes.
        mAdapter.setShowNodeList(filterList);
    }

    /**
     * Routes each of the three header buttons to its status view; each view updates mDevStatus,
     * the button images and the counts, then rebuilds the tree.
     */
    final class DevListContentClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.equals(mBtnDeviceAll)) {                          // 所有车辆
                showAllDevice();
            } else if (v.equals(mBtnDeviceOnline)) {             // 在线车辆
                showOnlineDevice();
            } else if (v.equals(mBtnDeviceOffline)) {            // 离线车辆
                showOfflineDevice();
            }
        }
    }

    /**
     * Handles taps on list rows, including the search header row.
     */
    final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Subtracts one because the header view is position 0; the adapter returns null for
            // rows it does not resolve to a node, and the tap is ignored.
            ListNodeEx node = mAdapter.OnListItemClick(position - 1);
            if (node == null) return;

            String devName = node.getName();
            // The node's oid is used as the vehicle id for the lookup below.
            mSelectDevIdno = node.getOid();

            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);

            // 车辆状态异常时提示
            VehicleInfo vehiInfo = gDispatchApp.findVehicleWithVehiIdno(mSelectDevIdno);
            // A vehicle whose status value is above zero gets a toast and no menu; an unknown
            // vehicle gets neither.
            if (vehiInfo != null && vehiInfo.getStatusVel() != null && vehiInfo.getStatusVel() > 0) {
                Toast.makeText(getActivity().getApplicationContext(), getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();
            } else if (vehiInfo != null) {
                getPopupMenuWindow(vehiInfo, devName, 0);
                popupMenuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }

    }

    /**
     * Menu buttons are looked up again each time the popup is rebuilt, so these fields always
     * refer to the latest popup.
     */
    private Button mBtnEnterLeft;
    private Button mBtnTmpGroup;
    private Button mBtnMap;
    private Button mBtnVideo;
    private Button mBtnTrack;
    private Button mBtnPlayBack;
    private Button mBtnTts;
    private Button mBtnCancel;

    /**
     * Only one popup exists at a time; getPopupMenuWindow dismisses the old one before a new one
     * is built.
     */
    private PopupWindow popupMenuWindow;

    /**
     * Builds a first tree from parent id 0 so the adapter has a root; showAllDevice replaces it
     * right away with the tree for the account's company.
     */
    private void initDeviceList() {
        ListNodeEx node = new ListNodeEx(null,  "0",  "", false, 0, 0, 0);
        InsertChildGroupAndDevice(node, 0, 0);

        mAdapter = new DeviceListAdapter(gDispatchApp, this, node);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DeviceItemClickListener());
        mLayoutList.setVisibility(FrameLayout.VISIBLE);
    }

    /**
     * Dismisses any open menu, then builds a new one; the caller shows it.
     */
    private void getPopupMenuWindow(VehicleInfo vehiInfo,String devIdno, int disId){
        if(popupMenuWindow != null)
            popupMenuWindow.dismiss();

        initPopupMenuWindow(vehiInfo,devIdno, disId);
    }

    /**
     * The name parameter is shown as the menu title for person-type vehicles; other vehicles show
     * their vehicle name.
     */
    @SuppressWarnings("deprecation")
    protected void initPopupMenuWindow(VehicleInfo vehiInfo,String personName, int groupId) {

        View popupWindow = getLayoutInflater().inflate(R.layout.device_list_menu, null,false);
        // The popup fills the screen and is focusable, so it takes the touch and back-key input.
        popupMenuWindow = new PopupWindow(popupWindow,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
        // On older platform versions a PopupWindow needs a background drawable before the back key
        // or an outside touch can dismiss it.
        popupMenuWindow.setBackgroundDrawable(new BitmapDrawable());

        mBtnEnterLeft = (Button)popupWindow.findViewById(R.id.devlist_menu_enter_left);
        mBtnTmpGroup = (Button)popupWindow.findViewById(R.id.devlist_menu_create_temp_group);
        mBtnMap = (Button)popupWindow.findViewById(R.id.devlist_menu_map);
        mBtnVideo = (Button)popupWindow.findViewById(R.id.devlist_menu_video);
        mBtnTrack = (Button)popupWindow.findViewById(R.id.devlist_menu_track);
        mBtnPlayBack = (Button)popupWindow.findViewById(R.id.devlist_menu_playback);
        mBtnTts = (Button)popupWindow.findViewById(R.id.devlist_menu_tts);
        mBtnCancel = (Button)popupWindow.findViewById(R.id.devlist_menu_cancel);

        // The vehicle name is captured once and sent as the "devIdno" extra by the video, track
        // and playback buttons.
        final String vehiName = vehiInfo.getVehiName();
        TextView tip = (TextView)popupWindow.findViewById(R.id.devlist_menu_tip);
        if (vehiInfo.isPerson() == true) {
            tip.setText(personName);
        } else {
            tip.setText(vehiName);
        }

        // The group enter/leave and temporary-group buttons stay hidden in this menu, so their
        // listeners below never fire from this screen.
        mBtnEnterLeft.setVisibility(View.GONE);
        mBtnTmpGroup.setVisibility(View.GONE);

        // The map button only closes the menu.
        mBtnMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenuWindow.dismiss();
            }
        });

        // Each launch button closes the menu first, then starts its screen with a separate request
        // code.
        mBtnVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenuWindow.dismiss();
                Intent intent = new Intent();
                intent.putExtra("devIdno", vehiName);
                intent.setClass(getActivity(), PreviewActivity.class);
                startActivityForResult(intent, 0x044C );//1100
            }
        });

        mBtnTrack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenuWindow.dismiss();

                Intent intent = new Intent();
                intent.putExtra("devIdno",vehiName);
                intent.setClass(getActivity(), TrackPlayActivity.class);
                startActivityForResult(intent, 0x044D); //1101
            }
        });

        mBtnPlayBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenuWindow.dismiss();

                // 视频回放
                Intent intent = new Intent();
                intent.putExtra("devIdno", vehiName);
                intent.setClass(getActivity(), PlaybackListActivity.class);
                startActivityForResult(intent, 0x44E);//1102
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenuWindow.dismiss();
            }
        });

        mBtnEnterLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JudgeDevEnterLeft(vehiName, groupId);
                popupMenuWindow.dismiss();
            }
        });

        mBtnTmpGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JudgeDevTempGroup(vehiName, groupId);
                popupMenuWindow.dismiss();
            }
        });

        // Stores the terminal id before posting to the handler, because the dialog's OK handler
        // reads the field rather than a captured value.
        mBtnTts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                popupMenuWindow.dismiss();
                mTerminlId = vehiInfo.getTerminalId();
                mMyHandle.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Recursively adds under the given node every team whose parent id equals companyId and that
     * has vehicles directly or in any descendant team, then adds the vehicles that belong to
     * companyId itself. Example: a team with no vehicles of its own whose child team has two is
     * still added, with the child beneath it.
     */
    private void InsertChildGroupAndDevice(ListNodeEx node, int companyId, int status) {
        Map<Integer, VehicleTeam> mapVehiTeams = gDispatchApp.getMapVehiTeam();
        for (Iterator<Integer> it= mapVehiTeams.keySet().iterator(); it.hasNext();) {
            VehicleTeam vehiTeam = mapVehiTeams.get(it.next());
            // Team ids double as the parent ids of child teams, and vehicles are matched to a team
            // through getCompanyId in InsertChildDevice.
            if (companyId == vehiTeam.getParentId()) {
                if(vehiTeam.getVehiCount() > 0 || checkChildGroupHasVehicle(vehiTeam)) {
                    ListNodeEx node1 = new ListNodeEx(node, vehiTeam.getName(), getGroupGid(vehiTeam.getId()), false, 0, 0, 0);
                    InsertChildGroupAndDevice(node1, vehiTeam.getId(), status);

                    // The child node is attached only after its own subtree is filled.
                    node.addChildNode(node1);
                }
            }
        }

        // Vehicles are added after all subgroups, then sorted only among the node's children.
        InsertChildDevice(node, companyId, status);
    }

    /**
     * Depth-first search that returns true at the first descendant team with a positive vehicle
     * count; an empty child list returns false.
     */
    private boolean checkChildGroupHasVehicle(VehicleTeam vehiTeam)
    {
        List<VehicleTeam> lstVehiTeams = vehiTeam.getLstChildTeam();
        for (int ii= 0; ii<lstVehiTeams.size(); ii++) {
            VehicleTeam vt = lstVehiTeams.get(ii);
            if(vt.getVehiCount() > 0) return true;
            //递归判断
            if(checkChildGroupHasVehicle(vt) == true) return true;
        }

        return false;
    }

    /**
     * Adds a device node for each vehicle whose company id equals id and that passes the status
     * filter (1 online only, 2 offline only, anything else all), then sorts the node's children.
     */
    private void InsertChildDevice(ListNodeEx node, int id, int status) {
        Map<String, VehicleInfo> mapVehiInfos = gDispatchApp.getMapVehiInfoWithVehiIdno();
        for (Iterator it = mapVehiInfos.keySet().iterator(); it.hasNext();) {
            VehicleInfo vehiInfo = mapVehiInfos.get(it.next());

            if (vehiInfo.getCompanyId() == id) {
                int remark = 1;
                if (status == 1)
                    remark = (vehiInfo.isOnline() == false) ? 0 : 1;
                else if (status == 2)
                    remark = (vehiInfo.isOnline() == true) ? 0 : 1;

                if(remark == 0)
                    continue;

                // A vehicle with no device type keeps an empty label; types 4 and 5 are labelled
                // by person name and all others by vehicle name.
                String oid = "";
                if (vehiInfo.getDevType() != null) {
                    if (vehiInfo.getDevType() == 4 || vehiInfo.getDevType() == 5) {
                        oid = vehiInfo.getPname();
                    } else {
                        oid = vehiInfo.getVehiName();
                    }
                }

                String vid = vehiInfo.getVehiIDNO();
                boolean isDevice = true;

                ListNodeEx node1 = new ListNodeEx(node, oid, vid, isDevice, 0, 0, 0);
                node.addChildNode(node1);
            }
        }

        // A node that never received a child has nothing to sort.
        if (node.getChildren() == null){
            return;
        }

        try {
            // Online nodes come before offline ones, and nodes with the same status are ordered by
            // name. A node whose oid finds no vehicle sorts before one that does.
            Collections.sort(node.getChildren(),new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    // 按车辆在线状态和车辆名称排序
                    ListNodeEx node1 = (ListNodeEx) obj1;
                    ListNodeEx node2 = (ListNodeEx) obj2;

                    VehicleInfo device1 = gDispatchApp.findVehicleWithVehiIdno(node1.getOid());
                    VehicleInfo device2 = gDispatchApp.findVehicleWithVehiIdno(node2.getOid());

                    if (device1 == null || device2 == null)
                    {
                        if(device1 == null && device2 == null)
                            return 0;
                        return device1 == null? -1 : 1;
                    }

                    if (device1.isOnline() == device2.isOnline())
                        return node1.getName().compareTo(node2.getName());
                    else if (device1.isOnline() == true)
                        return -1;
                    else
                        return 1;
                }
            });
        }catch(IllegalArgumentException e){
            // An IllegalArgumentException from the sort is only printed; the children keep
            // whatever order they hold at that point.
            e.printStackTrace();
        }
    }

    /**
     * Same depth-first check as the team version, over member groups and their child groups.
     */
    private boolean checkChildGroupHasVehicle(MemberGroup memberGroup)
    {
        List<MemberGroup> lstMemberGroups = memberGroup.getLstChildTeam();
        for (int ii= 0; ii<lstMemberGroups.size(); ii++) {
            MemberGroup mg = lstMemberGroups.get(ii);
            if(mg.getVehiCount() > 0) return true;
            //递归判断
            if(checkChildGroupHasVehicle(mg) == true) return true;
        }

        return false;
    }

    /**
     * Builds PTT member nodes for a member group, applying the same status filter, labels and
     * ordering as InsertChildDevice, and tags each node with the group id.
     */
    private void InsertChildMember(ListNodePtt node, int groupId, int status) {
        // Looks up the vehicle for each member through the member's name.
        List<MemberInfo> lstMembers = gDispatchApp.findMemberGroupWithGroupId(groupId).getLstMember();
        for (int ii = 0; ii < lstMembers.size(); ii++) {
            MemberInfo memberInfo = lstMembers.get(ii);
            VehicleInfo vehiInfo = gDispatchApp.findVehicleWithVehiIdno(memberInfo.getName());
            if (vehiInfo == null)
                return;

            int remark = 1;
            if (status == 1)
                remark = (vehiInfo.isOnline() == false) ? 0 : 1;
            else if (status == 2)
                remark = (vehiInfo.isOnline() == true) ? 0 : 1;

            if(remark == 0)
                continue;

            // The default label is kept when the vehicle has no device type.
            String oid = "123";
            if (vehiInfo.getDevType() != null) {
                if (vehiInfo.getDevType() == 4 || vehiInfo.getDevType() == 5) {
                    oid = vehiInfo.getPname();
                } else {
                    oid = vehiInfo.getVehiName();
                }
            }

            // Unlike the device tree, each node also carries groupId.
            ListNodePtt node1 = new ListNodePtt(node, oid, vehiInfo.getVehiIDNO(), true, 0, 0, 0, groupId);
            node.addChildNode(node1);
        }

        if (node.getChildren() == null){
            return;
        }

        try {
            // Orders members online first, then by name, with lookup misses before hits, as in
            // InsertChildDevice.
            Collections.sort(node.getChildren(),new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    // 按车辆在线状态和车辆名称排序
                    ListNodePtt node1 = (ListNodePtt) obj1;
                    ListNodePtt node2 = (ListNodePtt) obj2;

                    VehicleInfo device1 = gDispatchApp.findVehicleWithVehiIdno(node1.getOid());
                    VehicleInfo device2 = gDispatchApp.findVehicleWithVehiIdno(node2.getOid());

                    if (device1 == null || device2 == null)
                    {
                        if(device1 == null && device2 == null)
                            return 0;
                        return device1 == null? -1 : 1;
                    }

                    if (device1.isOnline() == device2.isOnline())
                        return node1.getName().compareTo(node2.getName());
                    else if (device1.isOnline() == true)
                        return -1;
                    else
                        return 1;
                }
            });
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Counts online and offline vehicles over the first mDeviceAllNum entries of mVehicleList and
     * writes the totals into the button labels. Example: 5 vehicles with 3 online give the
     * suffixes "(5)", "(3)" and "(2)".
     */
    private void countDevStatusNum() {
        mDeviceOnlineNum = 0;
        mDeviceOfflineNum = 0;

        // With no vehicles the loop is skipped and all three labels show "(0)".
        if(mDeviceAllNum > 0){
            for (int m = 0; m < mDeviceAllNum; m++) {
                if (mVehicleList.get(m).isOnline()) {
                    mDeviceOnlineNum++;
                } else {
                    mDeviceOfflineNum++;
                }
            }
        }

        mBtnDeviceAllNum = "(" + String.valueOf(mDeviceAllNum) + ")";
        mBtnDeviceOnlineNum = "(" + String.valueOf(mDeviceOnlineNum) + ")";
        mBtnDeviceOfflineNum = "(" + String.valueOf(mDeviceOfflineNum) + ")";

        // The localized label is joined directly to the count suffix.
        mBtnDeviceAll.setText(getText(R.string.devlist_all) + mBtnDeviceAllNum);
        mBtnDeviceOnline.setText(getText(R.string.devlist_online) + mBtnDeviceOnlineNum);
        mBtnDeviceOffline.setText(getText(R.string.devlist_offline) + mBtnDeviceOfflineNum);
    }

    // 显示所有车辆
    private void showAllDevice() {
        // The selected button uses the plain image and the others use the night image; the online
        // and offline views follow the same pattern.
        mDevStatus = 0;
        mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left);
        mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle_night);
        mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right_night);

        countDevStatusNum();
        updateListView(mDevStatus);

        // Set each time the all view is shown, including at startup; onDestroy clears it.
        gDispatchApp.setIsEnterListActivity(true);
    }

    // 显示在线车辆
    private void showOnlineDevice() {
        mDevStatus = 1;
        mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left_night);
        mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle);
        mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right_night);

        countDevStatusNum();
        updateListView(mDevStatus);
    }

    // 显示离线车辆
    private void showOfflineDevice() {
        mDevStatus = 2;
        mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left_night);
        mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle_night);
        mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right);

        countDevStatusNum();
        updateListView(mDevStatus);
    }

    /**
     * Builds a new tree from scratch for the given status, with an expanded root labelled as the
     * monitoring center and keyed by the account's company id, then swaps it into the adapter.
     */
    private void updateListView(int status) {
        ListNodeEx node = new ListNodeEx(null, getText(R.string.devlist_monitor_center).toString(),
                                          getGroupGid(gDispatchApp.getCompanyId()), false, 0, 0, 0);
        // The root starts expanded so its first level of teams and vehicles is visible without a
        // tap.
        node.setExpanded(true);

        InsertChildGroupAndDevice(node, gDispatchApp.getCompanyId(), status);
        //设置类的集合
        mAdapter.setNodeRoot(node);
        // Redraws the list for the new root; any search filtering is not reapplied here.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a numeric group id into the string id used by nodes, e.g. 12 becomes "12".
     */
    private String getGroupGid(int groupId) {
        return String.format("%d",groupId);
    }

    /**
     * Sets the texts of the enter/leave and temporary-group buttons from the device's membership
     * in the given group; an unknown group hides both buttons.
     */
    private void JudgeDevGroupStatus(String devIdno, int groupId){
        MemberGroup group = gDispatchApp.findMemberGroupWithGroupId(groupId);
        if(group == null) {
            mBtnEnterLeft.setVisibility(View.GONE);
            mBtnTmpGroup.setVisibility(View.GONE);
            return;
        }

        // A temporary-group member gets the delete and leave texts; otherwise the text depends on
        // whether the device is the logged-in account and whether its status is 1.
        MemberInfo memberInfo = group.findDevice(devIdno);
        if(memberInfo.getTempGroup()==1){
            mBtnTmpGroup.setText(getString(R.string.device_ptt_list_del_temporary));
            mBtnEnterLeft.setText(getString(R.string.device_ptt_list_leave));
        }
        else{
            mBtnTmpGroup.setText(getString(R.string.device_ptt_list_create_temporary));
            // Another device is offered pull, or removal when its status is 1; the account's own
            // entry is offered enter, or leave when its status is 1.
            if(!devIdno.equals(gDispatchApp.getAccount())){
                mBtnEnterLeft.setText(getString(R.string.device_ptt_list_strong_pull));
                if(memberInfo.getStatus()==1){
                    mBtnEnterLeft.setText(getString(R.string.device_ptt_list_strong_demolitions));
                }
            }
            else {
                mBtnEnterLeft.setText(getString(R.string.device_ptt_list_enter));
                if(memberInfo.getStatus()==1){
                    mBtnEnterLeft.setText(getString(R.string.device_ptt_list_leave));
                }
            }
        }
    }

    /**
     * Sends a group switch for the device's terminal. The third argument is 0 when the member
     * status is 1 and 1 otherwise; the fourth is 1 for another device and 0 for the logged-in
     * account.
     */
    private void JudgeDevEnterLeft(String devIdno, int groupId) {
        // A negative group id or a null device id does nothing.
        if (groupId < 0 ||devIdno == null) return;

        MemberGroup group = gDispatchApp.findMemberGroupWithGroupId(groupId);
        VehicleInfo vehiInfo  = gDispatchApp.findVehicleWithVehiIdno(devIdno);

        // Needs both the group and the vehicle; group.findDevice must return a member for the
        // status checks below.
        if (group == null || vehiInfo == null) return;
        MemberInfo memberInfo = group.findDevice(devIdno);
        //非登录用户
        if(!devIdno.equals(gDispatchApp.getAccount())) {
            if (group != null) {/*强拉、拆除*/
                // Status 1 is logged as removal; other status values are logged as a pull.
                if (memberInfo.getStatus() == 1) {
                    logger.info("DEVLIST_ITEM_BUTTON_Demolitions");
                    NetStream.DoSwitchGroup(memberInfo.getDisId(), vehiInfo.getTerminalId(), 0, 1);
                } else {
                    logger.info("DEVLIST_ITEM_BUTTON_StrongPull");
                    NetStream.DoSwitchGroup(memberInfo.getDisId(), vehiInfo.getTerminalId(), 1, 1);
                }
            }
        }
        else {
            //进入离开群组
            if(memberInfo.getStatus() == 1){
                // The account's own entry uses the same status rule with the last argument set to
                // 0.
                NetStream.DoSwitchGroup(memberInfo.getDisId(), vehiInfo.getTerminalId(), 0, 0);
            }
            else{
                NetStream.DoSwitchGroup(memberInfo.getDisId(), vehiInfo.getTerminalId(), 1, 0);
            }
        }
    }

    /**
     * For a temporary-group member, removes that member or dissolves the whole temporary group;
     * for any other device, creates a temporary group or adds the device to the existing one.
     */
    private void JudgeDevTempGroup(String devIdno, int groupId) {
        if (groupId < 0 ||devIdno == null) return;

        MemberGroup group = gDispatchApp.findMemberGroupWithGroupId(groupId);
        VehicleInfo vehiInfo  = gDispatchApp.findVehicleWithVehiIdno(devIdno);
        // findDevice is called only when the group exists, and a missing group, vehicle or member
        // ends the call.
        MemberInfo memberInfo = (group != null) ? group.findDevice(devIdno) : null;
        if (group == null || vehiInfo == null || memberInfo == null) return;

        // This is the application's record of the temporary group already created; removal does
        // nothing without it.
        MemberGroup createTempGroup = gDispatchApp.getCreateTempgroup();
        //是临时组成员
        if(memberInfo.getTempGroup() == 1){/*删除临时组员/解散临时组*/
            if(createTempGroup == null){
                return ;
            }
            int result = -1;
            // With at least 3 vehicles and a target that is not the account, only the member is
            // removed. Example: a count of 3 removes the member; a count of 2, or the account's
            // own entry, dissolves the group.
            if(createTempGroup.getVehiCount() >= 3 && !devIdno.equals(gDispatchApp.getAccount())){
                //删除临时组员
                result = NetStream.DelTempGroupMember(groupId, vehiInfo.getTerminalId(), 1);
                createTempGroup.removeMemberInfo(devIdno);
            } else{//解散临时组
                // Dissolving also drops the group from the application, clears the created flag
                // and resets the current group name to idle.
                result = NetStream.RemoveTempGroup(groupId);
                gDispatchApp.RemoveMemberGroupWithGroupId(groupId);
                gDispatchApp.setIsCreateTempGroup(false);
                gDispatchApp.SetCurrentGropuName(getString(R.string.device_ptt_list_idle));
            }
            // A zero result broadcasts a list refresh, which MessageReceiver turns into a redraw.
            if(result == 0) {
                Intent refreshList = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
                getApplicationContext().sendBroadcast(refreshList);
            }
        }
        else{
            //创建临时组
            if(!gDispatchApp.isCreateTempGroup()){
                // A nonzero result shows a failure toast and clears the created flag.
                int result = NetStream.CreateTempGroup(groupId,vehiInfo.getTerminalId(),0,"");
                if(result!=0){
                    Toast.makeText(this, getString(R.string.toast_create_team_fail), Toast.LENGTH_SHORT).show();
                    gDispatchApp.setIsCreateTempGroup(false);
                }
            }
            else {//添加临时组员
                // On success the member is mirrored locally with status 1 and the temporary flag
                // set, and the group's vehicle count is raised by one.
                int result = NetStream.AddTempGroupMember(createTempGroup.getId(), vehiInfo.getTerminalId(), 1);
                if(result == 0){
                    MemberInfo member = new MemberInfo();
                    member.setDisId(createTempGroup.getId());
                    member.setUserId(createTempGroup.getUserId());
                    member.setStatus(1);
                    member.setName(devIdno);
                    member.setTempGroup(1);
                    createTempGroup.addMemberInfo(member);
                    createTempGroup.addVehiCount();
                }
            }
        }
    }

    // ------------------------------------------------------- 控件事件 ------------------------------------------------------------------

    protected class SearchWatcher implements TextWatcher {
        /**
         * Runs after each edit, so every keystroke rebuilds the flat filtered list through
         * filterDevice.
         */
        public void afterTextChanged(Editable s) {
            // 获取字符串，并去除首尾空格
            String filterText = s.toString().toLowerCase().trim();
            // 根据关键字过滤设备
            filterDevice(filterText);
        }

        // 搜索框变化前
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int count,
                                  int after) {
        }
    }

    /**
     * Returns this activity so that code in the inner classes can reach it.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Each of the three registered actions only redraws the current nodes; the tree is not rebuilt
     * and the status counts are not recounted.
     */
    public class MessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing with the constant first means an intent with a null action matches no
            // branch and is ignored.
            if("net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9".equals(intent.getAction())){
                mAdapter.notifyDataSetChanged();
            }
            else if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION".equals(intent.getAction())){
                mAdapter.notifyDataSetChanged();
            }
            else if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION".equals(intent.getAction())){
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void Onclick(String nodeName, int reminds, int datasource) {

    }
}
