/*
 * Shows the vehicles and devices held by GDispatchApp in one of two modes chosen by mIsUserType: a
 * team tree of ListNodeEx nodes through DeviceListAdapter, or member groups of ListNodePtt nodes
 * through DeviceListPttAdapter. The All/Online/Offline header buttons set mDevStatus to 0, 1 or 2,
 * recount the totals and rebuild the tree. The search box instead builds a flat list filtered by
 * that same status. Tapping a row opens a bottom popup whose buttons launch preview, track or
 * playback screens, send a text message through a handler-built dialog, or issue group and
 * temporary-group commands through NetStream. A broadcast receiver is registered in onResume and
 * removed in onPause, and it redraws or rebuilds the list when the application announces changes.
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

public class DeviceListPttActivity extends Activity implements DeviceListPttAdapter.DeviceListOnClickCallback {

	private static final Logger logger = LoggerFactory.getLogger();

	private ListView mListView;
	private DeviceListAdapter mAdapter;
	private View head;
	private EditText mEditSearch;

	private DeviceListPttAdapter mAdapterPtt;

	private FrameLayout mLayoutList;

	private Button mBtnEnterLeft;// 进入/离开
	private Button mBtnTmpGroup;// 创建/删除临时组
	private Button mBtnMap;// 地图
	private Button mBtnVideo;// 视频
	private Button mBtnTrack;// 轨迹
	private Button mBtnPlayBack;// 录像回放
	private Button mBtnTts;//文字播报
	private Button mBtnCancel;// 取消

	private Button mBtnDeviceAll;
	private Button mBtnDeviceOnline;
	private Button mBtnDeviceOffline;
	private Integer mTerminlId;// 文字播报所需终端ID

	private AlertDialog mDlgText;
	/**
	 * Bracketed totals such as "(5)", appended to the header button labels by countDevStatusNum.
	 */
	private String mBtnDeviceAllNum;
	private String mBtnDeviceOnlineNum;
	private String mBtnDeviceOfflineNum;

	/**
	 * Counts behind those labels; the total is fixed in onCreate from the size of mVehicleList,
	 * while online and offline are recomputed on every header button press.
	 */
	private int mDeviceAllNum;
	private int mDeviceOnlineNum;
	private int mDeviceOfflineNum;
	/**
	 * Only 0 (all), 1 (online) and 2 (offline) are used; every filter and rebuild in this class
	 * reads it the same way.
	 */
	private int mDevStatus = 0;//device status,当前为显示的设备在线离线状态

	private boolean mIsSelectMode;// 是否为视频设备选择模式
	private SharedPreferences mPreferences;
	private ImageView mIvReturn;

	/**
	 * Created with the activity, so it runs on the main thread; its only job is to show the text
	 * message dialog after the popup has closed.
	 */
	private MyHandler mMyHandle = new MyHandler();

	/**
	 * At most one popup is live: each row click dismisses the previous one before building a new
	 * one, and onDestroy dismisses the last.
	 */
	private PopupWindow popupMenuWindow;
	private GDispatchApp gDispatchApp;

	/**
	 * Non-null only while registered, which is between onResume and onPause; the null check in
	 * registerMessageReceiver relies on this.
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * Captured once in onCreate; countDevStatusNum walks its first mDeviceAllNum entries.
	 */
	private List<VehicleInfo> mVehicleList;
	/**
	 * Set on every row click and then used to look up the VehicleInfo that the popup acts on.
	 */
	private String mSelectDevIdno;
	private boolean mIsUserType;//账户类型（普通用户或调度员）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		// The application object holds all vehicle, team and group maps, and every list in this
		// screen is rebuilt from it.
		gDispatchApp = (GDispatchApp)getApplication();
		mVehicleList = gDispatchApp.getVehiList();
		PropertyConfigurator.getConfigurator(this).configure();
		mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", Activity.MODE_PRIVATE);
		mListView = (ListView) findViewById(R.id.device_listview_device);

		// A transparent cache colour hint stops the list from painting a solid background while it
		// scrolls.
		mListView.setCacheColorHint(0);
		mListView.setAlwaysDrawnWithCacheEnabled(true);

		mIvReturn = (ImageView) findViewById(R.id.device_list_iv_back);
		// Gives the back icon a pressed highlight on ACTION_DOWN and clears it on up or cancel;
		// returning false leaves the event unconsumed, so the click listener still fires.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
				}  else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(0x00); //透明
				}
				return false;
			}
		});

		// Inflated without a parent and added as the list header, so the header takes adapter
		// position 0 and item clicks subtract one to reach node indices.
		head = LayoutInflater.from(this).inflate(R.layout.device_head, null);
		mListView.addHeaderView(head);
		mEditSearch = (EditText) head.findViewById(R.id.device_edittext_search);
		mEditSearch.addTextChangedListener(new SearchWatcher());

		mLayoutList = (FrameLayout) findViewById(R.id.devlist_layout_list);
		mBtnDeviceAll = (Button) head.findViewById(R.id.device_list_btn_all);
		mBtnDeviceOnline = (Button) head.findViewById(R.id.device_list_btn_online);
		mBtnDeviceOffline = (Button) head.findViewById(R.id.device_list_btn_offline);
		DevListContentClickListener mDevContentListener = new DevListContentClickListener();

		mBtnDeviceAll.setOnClickListener(mDevContentListener);
		mBtnDeviceOnline.setOnClickListener(mDevContentListener);
		mBtnDeviceOffline.setOnClickListener(mDevContentListener);

		mDeviceAllNum = mVehicleList.size();
		mDeviceOnlineNum = 0;
		mDeviceOfflineNum = 0;

		// Only when the "select" extra is true does the back icon stay visible; it then closes the
		// screen with RESULT_CANCELED.
		mIsSelectMode = getIntent().getBooleanExtra("select", false);
		if (!mIsSelectMode) {
			mIvReturn.setVisibility(View.INVISIBLE);
		} else {
			mIvReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					setResult(RESULT_CANCELED, null);
				}
			});
		}

		//当前账户类型，flase表示普通用户账户列表，true表示调度员账户列表
		mIsUserType = gDispatchApp.getUserType();
		mIsUserType = false;//三个按钮显示：全部、在线、离线

		// Group mode builds the member-group adapter, device mode builds the team tree adapter;
		// every later refresh checks the same flag to pick one of them.
		if (mIsUserType) {
			initMemberList();
		} else {
			initDeviceList();
		}

		// Sets status 0, fills the counts and the real tree, and marks the list screen as entered
		// in the application.
		showAllDevice();
	}

	@Override
	protected void onDestroy(){
		// Dismissing here keeps the popup window from outliving the activity; the flag reset
		// undoes the one set by showAllDevice.
		if (popupMenuWindow != null) {
			popupMenuWindow.dismiss();
		}
		gDispatchApp.setIsEnterListActivity(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unregisters from the application context, the same context used to register, then clears
		// the field so the next onResume registers again.
		if(mMessageReceiver != null)
		{
			this.getApplicationContext().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerMessageReceiver();
		super.onResume();
	}

	/**
	 * Only afterTextChanged does any work; the text is lowercased and trimmed, so "  AB12 "
	 * becomes "ab12" before matching.
	 */
	protected class SearchWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			String filterText = s.toString().toLowerCase().trim();//获取搜索框内容
			if (mIsUserType) {
				filterDevicePtt(filterText);
			} else {
				filterDevice(filterText);
			}
		}

		public void beforeTextChanged(CharSequence text, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence text, int start, int before,
								  int count) {
		}

	}

	/**
	 * Builds a flat, ungrouped list over every vehicle in the application map, in the map's
	 * iteration order. Each vehicle must pass the current status filter, and also matchKey when
	 * the search text is not empty. It is then shown as "name(devIdnos) " using the person name
	 * for persons and the vehicle name otherwise; for example "Truck" with device ids "1001" gives
	 * "Truck(1001) " with a trailing space. The result replaces the adapter's shown list.
	 */
	protected void filterDevicePtt(String filterText) {
		Map<String, VehicleInfo> vehiInfoMap = gDispatchApp.getMapVehiInfoWithVehiIdno();
		Iterator<String> iterator = vehiInfoMap.keySet().iterator();
		List<ListNodePtt> lstNode = new ArrayList<ListNodePtt>();
		String basInfo = "";
		while (iterator.hasNext()) {
			String idno = iterator.next();
			VehicleInfo vehicle = vehiInfoMap.get(idno);
			boolean isMobile = vehicle.isPerson();
			boolean isShow = false;

			if (mDevStatus == 1) {
				isShow = vehicle.isOnline() ? true : false;
			}else if (mDevStatus == 2) {
				isShow = vehicle.isOnline() ? false : true;
			}else {
				isShow = true;
			}

			if(isShow)
			{
				// An empty search string skips key matching, so only the status filter applies.
				if (!filterText.isEmpty()) {
					isShow = vehicle.matchKey(filterText,vehicle.isPerson());
				}
			}

			if(isShow) {
				if(isMobile){
					basInfo = vehicle.getPname();
				}else{
					basInfo = vehicle.getVehiName();
				}
				StringBuilder sbBasInfo = new StringBuilder(basInfo);
				sbBasInfo.append("(").append(vehicle.getDevIdnos()).append(") ");

				String name = sbBasInfo.toString();
				// Leaf node with no parent, keyed by the vehicle id, so a click on it can find the
				// vehicle again.
				ListNodePtt node = new ListNodePtt(null, name, vehicle.getVehiIDNO(), true, 0, 0, 0, 0);
				lstNode.add(node);
			}
		}
		mAdapterPtt.setShowNodeList(lstNode);
	}

	/**
	 * Same filtering and labelling as filterDevicePtt, but it produces ListNodeEx leaves for the
	 * team-tree adapter.
	 */
	protected void filterDevice(String filterText) {
		Map<String, VehicleInfo> vehiInfoMap = gDispatchApp.getMapVehiInfoWithVehiIdno();
		Iterator<String> iterator = vehiInfoMap.keySet().iterator();
		List<ListNodeEx> lstNode = new ArrayList<ListNodeEx>();
		String basInfo = "";
		while (iterator.hasNext()) {
			String idno = iterator.next();
			VehicleInfo vehicle = vehiInfoMap.get(idno);
			boolean isMobile = vehicle.isPerson();
			boolean isShow = false;

			if (mDevStatus == 1) {
				isShow = vehicle.isOnline() ? true : false;
			}else if (mDevStatus == 2) {
				isShow = vehicle.isOnline() ? false : true;
			}else {
				isShow = true;
			}

			if(isShow)
			{
				if (!filterText.isEmpty()) {
					isShow = vehicle.matchKey(filterText,isMobile);
				}
			}

			if(isShow) {
				if(isMobile){
					basInfo = vehicle.getPname();
				}else{
					basInfo = vehicle.getVehiName();
				}
				StringBuilder sbBasInfo = new StringBuilder(basInfo);
				sbBasInfo.append("(").append(vehicle.getDevIdnos()).append(") ");

				String name = sbBasInfo.toString();
				ListNodeEx node = new ListNodeEx(null, name, vehicle.getVehiIDNO(), true, 0, 0, 0);
				lstNode.add(node);
			}
		}
		mAdapter.setShowNodeList(lstNode);
	}

	//播放预览，终端轨迹，录像回放
	private void getPopupMenuWindow(final VehicleInfo vehicle, String name, int gid) {
		// Closes any open menu first, so two menus never stack when rows are tapped quickly.
		if (null != popupMenuWindow) {
			popupMenuWindow.dismiss();
		}
		initPopupMenuWindow(vehicle, name, gid);
	}

	/**
	 * Builds a full-screen popup for one vehicle. The action buttons are stored in fields so that
	 * JudgeDevGroupStatus can relabel or hide them. Every listener closes the popup, and the
	 * buttons that launch screens pass the vehicle name under "devIdno".
	 */
	protected void initPopupMenuWindow(final VehicleInfo vehicle, String name, final int gid) {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.device_list_menu, null, false);

		popupMenuWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A non-null background lets the focusable popup close on the back key or on a touch
		// outside its content.
		popupMenuWindow.setBackgroundDrawable(new BitmapDrawable());
		mBtnEnterLeft = (Button) popupWindow_view.findViewById(R.id.devlist_menu_enter_left);
		mBtnTmpGroup = (Button) popupWindow_view.findViewById(R.id.devlist_menu_create_temp_group);
		mBtnMap = (Button) popupWindow_view.findViewById(R.id.devlist_menu_map);
		mBtnVideo = (Button) popupWindow_view.findViewById(R.id.devlist_menu_video);
		mBtnTrack = (Button) popupWindow_view.findViewById(R.id.devlist_menu_track);
		mBtnPlayBack = (Button) popupWindow_view.findViewById(R.id.devlist_menu_playback);
		mBtnTts = (Button) popupWindow_view.findViewById(R.id.devlist_menu_tts);
		mBtnCancel = (Button) popupWindow_view.findViewById(R.id.devlist_menu_cancel);

		final String vehiName = vehicle.getVehiName();
		// In group mode, when the tapped row is the logged-in account itself, only enter/leave and
		// cancel stay visible.
		if (vehiName.equals(gDispatchApp.getAccount()) && mIsUserType ) {
			Toast.makeText(DeviceListPttActivity.this, getString(R.string.toast_current_scheduling_users), Toast.LENGTH_SHORT).show();
			mBtnMap.setVisibility(View.GONE);
			mBtnVideo.setVisibility(View.GONE);
			mBtnTrack.setVisibility(View.GONE);
			mBtnPlayBack.setVisibility(View.GONE);
			mBtnTmpGroup.setVisibility(View.GONE);
			mBtnTts.setVisibility(View.GONE);
		}

		// Persons are titled with the row label passed in; other vehicles are titled with their
		// vehicle name.
		TextView tvTip = (TextView)popupWindow_view.findViewById(R.id.devlist_menu_tip);
		if (vehicle.isPerson()) {
			tvTip.setText(name);
		} else {
			tvTip.setText(vehiName);
		}
		// Group mode sets the enter/leave and temp-group labels from the member's state; device
		// mode hides both buttons.
		if (mIsUserType) {
			JudgeDevGroupStatus(vehiName, gid);
		}else {
			mBtnEnterLeft.setVisibility(View.GONE);
			mBtnTmpGroup.setVisibility(View.GONE);
		}

		mBtnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenuWindow.dismiss();
			}
		});

		// The video, track and playback buttons each start their activity with a distinct request
		// code: 1100, 1101 and 1102.
		mBtnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenuWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("devIdno", vehiName);
				intent.setClass(getActivity(), PreviewActivity.class);
				startActivityForResult(intent, 1100);
			}
		});

		mBtnTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenuWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("devIdno", vehiName);
				intent.setClass(getActivity(), TrackPlayActivity.class);
				startActivityForResult(intent, 1101);
			}
		});

		mBtnPlayBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenuWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("devIdno", vehiName);
				intent.setClass(getActivity(), PlaybackListActivity.class);
				startActivityForResult(intent, 1102);
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenuWindow.dismiss();
			}
		});

		mBtnEnterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The command is sent before the popup closes; vehiName and gid are the values
				// captured when this menu was built.
				JudgeDevEnterLeft(vehiName, gid);
				popupMenuWindow.dismiss();
			}
		});

		mBtnTmpGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JudgeDevTempGroup(vehiName, gid);
				popupMenuWindow.dismiss();
			}
		});

		// The terminal id is parked in mTerminlId and read later, when the dialog's OK is pressed,
		// so the handler message only has to trigger the dialog.
		mBtnTts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenuWindow.dismiss();
				mTerminlId = vehicle.getTerminalId();
				mMyHandle.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Starts the adapter with a placeholder root; updateGroupListView later resets it and adds one
	 * root per member group.
	 */
	private void initMemberList(){
		ListNodePtt mListNodePtt = new ListNodePtt(null, "0", "", false, 0, 0, 0, 0);
		mAdapterPtt = new DeviceListPttAdapter<>(gDispatchApp, this, mListNodePtt, this);

		mListView.setAdapter(mAdapterPtt);
		mListView.setOnItemClickListener(new DeviceItemClickListener());
		mLayoutList.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds an initial tree from parent id 0 with no status filter; showAllDevice at the end of
	 * onCreate replaces it with the company-rooted tree.
	 */
	private void initDeviceList(){
		ListNodeEx mListNodeEx = new ListNodeEx(null, "0", "", false, 0, 0, 0);
		InsertChildGroupAndDevice(mListNodeEx, 0, 0);
		mAdapter = new DeviceListAdapter(gDispatchApp, this, mListNodeEx);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DeviceItemClickListener());
		mLayoutList.setVisibility(View.VISIBLE);
	}

	/**
	 * Recursively builds the tree below mNode. Each team whose parent id equals companyId is added
	 * if it has vehicles of its own or anywhere below it. Its subtree is filled before the node is
	 * attached. Vehicles whose company id equals companyId are then added as leaves. For example,
	 * team 5 under parent 0 with no vehicles, whose child team 7 has 2, is still included, because
	 * checkChildGroupHasVehicle finds team 7.
	 */
	private void InsertChildGroupAndDevice(ListNodeEx mNode, int companyId, int status){
		Map<Integer, VehicleTeam> vehiTeamMap = gDispatchApp.getMapVehiTeam();

		for (Integer teamId : vehiTeamMap.keySet()) {
			VehicleTeam team = vehiTeamMap.get(teamId);
			if (companyId == team.getParentId()) {
				if (team.getVehiCount() > 0 || checkChildGroupHasVehicle(team)) {
					// Group nodes carry the team id as a decimal string and are not leaves, unlike
					// vehicle leaves, which carry the vehicle id.
					ListNodeEx tempChildNode = new ListNodeEx(mNode,
							team.getName(),
							getGroupGid(team.getId()),
							false,
							0, 0, 0);
					InsertChildGroupAndDevice(tempChildNode, team.getId(), status);
					mNode.addChildNode(tempChildNode);
				}
			}
		}
		InsertChildDevice(mNode, companyId, status);
	}

	/**
	 * Depth-first search that stops at the first descendant team with a positive vehicle count; a
	 * team with no children returns false.
	 */
	private boolean checkChildGroupHasVehicle(VehicleTeam team){
		List<VehicleTeam> childTeams = team.getLstChildTeam();
		boolean bFound = false;
		for(int i=0; i < childTeams.size(); i++)
		{
			VehicleTeam curTeam = childTeams.get(i);

			if (0 < curTeam.getVehiCount() ||
					checkChildGroupHasVehicle(curTeam)) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	/**
	 * Adds the vehicles directly under one team or company that pass the status filter, then sorts
	 * all children of mNode, including group nodes added earlier.
	 */
	private void InsertChildDevice(ListNodeEx mNode, int companyId, int status){
		Map<String, VehicleInfo> vehiInfoMap = gDispatchApp.getMapVehiInfoWithVehiIdno();

		for(String idno : vehiInfoMap.keySet()){
			VehicleInfo vehicle = vehiInfoMap.get(idno);
			if(vehicle.getCompanyId() == companyId){
				boolean isShow = false;

				if (status == 1) {
					isShow = vehicle.isOnline() ? true : false;
				}else if (status == 2) {
					isShow = vehicle.isOnline() ? false : true;
				}else {
					isShow = true;
				}
				if(isShow){

					String basInfo = "";
					// Device types 4 and 5 use the person name and other types use the vehicle
					// name; a null type leaves the label empty.
					if(vehicle.getDevType() != null){
						if((vehicle.getDevType() == 4) || (vehicle.getDevType() == 5)){
							basInfo = vehicle.getPname();
						}else{
							basInfo = vehicle.getVehiName();
						}
					}
					ListNodeEx tempChildNode = new ListNodeEx(mNode, basInfo, vehicle.getVehiIDNO(), true, 0, 0, 0);
					mNode.addChildNode(tempChildNode);
				}
			}
		}
		// Nodes whose id finds no vehicle sort before those that do. Online vehicles come before
		// offline ones, and online pairs are ordered by name, while offline pairs compare equal
		// and keep their insertion order in this stable sort. For example, online "B", offline
		// "A", online "A" become online "A", online "B", offline "A".
		if(null != mNode.getChildren()){
			try{
				Collections.sort(mNode.getChildren(), new Comparator<Object>() {
					@Override
					public int compare(Object obj1, Object obj2) {
						ListNodeEx tempChildNode1 = (ListNodeEx)obj1;
						ListNodeEx tempChildNode2 = (ListNodeEx)obj2;

						VehicleInfo vehicle1 = gDispatchApp.findVehicleWithVehiIdno(tempChildNode1.getOid());
						VehicleInfo vehicle2 = gDispatchApp.findVehicleWithVehiIdno(tempChildNode2.getOid());
						if(vehicle1 != null && vehicle2 != null){
							if(vehicle1.isOnline() && vehicle2.isOnline()){
								return tempChildNode1.getName().compareTo(tempChildNode2.getName());
							}else if(vehicle1.isOnline()){
								return -1;
							}else if(vehicle2.isOnline()){
								return 1;
							}else{
								return 0;
							}
						}else if(vehicle1 == null && vehicle2 == null){
							return 0;
						}else if(vehicle1 == null){
							return -1;
						}else {
							return 1;
						}
					}
				});
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recounts online and offline vehicles against the total fixed at creation. With 5 vehicles of
	 * which 3 are online, the buttons read the all, online and offline labels followed by "(5)",
	 * "(3)" and "(2)".
	 */
	private void countDevStatusNum(){
		mDeviceOnlineNum = 0;
		mDeviceOfflineNum = 0;

		if(mDeviceAllNum > 0){
			for(int i=0; i<mDeviceAllNum; i++){
				if(mVehicleList.get(i).isOnline()){
					mDeviceOnlineNum += 1;
				}else{
					mDeviceOfflineNum += 1;
				}
			}
		}

		mBtnDeviceAllNum = "(" + String.valueOf(mDeviceAllNum) + ")";
		mBtnDeviceOnlineNum = "(" + String.valueOf(mDeviceOnlineNum) + ")";
		mBtnDeviceOfflineNum = "(" + String.valueOf(mDeviceOfflineNum) +")";

		mBtnDeviceAll.setText(getText(R.string.devlist_all) + mBtnDeviceAllNum);
		mBtnDeviceOnline.setText(getText(R.string.devlist_online) + mBtnDeviceOnlineNum);
		mBtnDeviceOffline.setText(getText(R.string.devlist_offline) + mBtnDeviceOfflineNum);
	}

	/**
	 * Each show method highlights its own button with the non-night background, dims the other
	 * two, recounts, then rebuilds the list for the chosen status.
	 */
	private void showAllDevice(){
		mDevStatus = 0;
		mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left);
		mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle_night);
		mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right_night);
		countDevStatusNum();
		if (mIsUserType) {
			updateGroupListView(mDevStatus);
		}else {
			updateListView(mDevStatus);
		}
		// Only the All view sets this application flag, and onDestroy clears it.
		gDispatchApp.setIsEnterListActivity(true);
	}

	private void showOnlineDevice(){
		mDevStatus = 1;
		mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left_night);
		mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle);
		mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right_night);
		countDevStatusNum();
		if (mIsUserType) {
			updateGroupListView(mDevStatus);
		}else {
			updateListView(mDevStatus);
		}
	}

	private void showOfflineDevice(){
		mDevStatus = 2;
		mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left_night);
		mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle_night);
		mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right);
		countDevStatusNum();
		if (mIsUserType) {
			updateGroupListView(mDevStatus);
		}else {
			updateListView(mDevStatus);
		}
	}

	/**
	 * Rebuilds the whole tree from scratch under an expanded root named by the monitor-center
	 * string and keyed by the company id, then swaps it into the adapter.
	 */
	private void updateListView(int status){
		ListNodeEx mListNodeEx = new ListNodeEx(null,
				getText(R.string.devlist_monitor_center).toString(),
				getGroupGid(gDispatchApp.getCompanyId()),
				false, 0, 0, 0);
		mListNodeEx.setExpanded(true);
		InsertChildGroupAndDevice(mListNodeEx,gDispatchApp.getCompanyId(),status);
		mAdapter.setNodeRoot(mListNodeEx);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the adapter's roots and adds one root per member group that has vehicles directly or
	 * in a descendant group, each filled with its members filtered by status. The group id is also
	 * stored on the node, so row clicks can get it back.
	 */
	private void updateGroupListView(int status) {
		Map<Integer, MemberGroup> memGroupMap = gDispatchApp.getMapMemGroup();

		Iterator<Integer> iterator = memGroupMap.keySet().iterator();
		mAdapterPtt.resetNodeRoot();
		while(iterator.hasNext()) {
			Integer gid = iterator.next();
			MemberGroup memGroup = memGroupMap.get(gid);

			if (memGroup.getVehiCount() > 0 || checkChildGroupHasVehicle(memGroup)) {
				ListNodePtt mListNodePtt = new ListNodePtt(null,
						memGroup.getName(),
						getGroupGid(memGroup.getId()),
						false, 0, 1, 0, memGroup.getId());
				InsertChildMember(mListNodePtt, memGroup.getId(), status);
				mAdapterPtt.addNodeRoot(mListNodePtt);
			}
		}
		mAdapterPtt.notifyDataSetChanged();
	}

	/**
	 * Looks each member up as a vehicle by member name and adds the members that pass the status
	 * filter as leaves tagged with groupId, then sorts them with the same order as
	 * InsertChildDevice.
	 */
	private void InsertChildMember(ListNodePtt mNode, int groupId, int status){
		MemberGroup memberGroup = gDispatchApp.findMemberGroupWithGroupId(groupId);
		List<MemberInfo> lstMembers = memberGroup.getLstMember();
		for(int i = 0; i < lstMembers.size(); i++) {
			MemberInfo memberInfo = lstMembers.get(i);
			VehicleInfo vehicle = gDispatchApp.findVehicleWithVehiIdno(memberInfo.getName());
			if(vehicle == null){
				return;
			}
			boolean isShow = false;
			if (status == 1) {
				isShow = vehicle.isOnline() ? true : false;
			}else if (status == 2) {
				isShow = vehicle.isOnline() ? false : true;
			}else {
				isShow = true;
			}
			if(isShow){
				String basInfo = "123";
				if(vehicle.getDevType() != null){
					if((vehicle.getDevType() == 4) || (vehicle.getDevType() == 5)){
						basInfo = vehicle.getPname();
					}else{
						basInfo = vehicle.getVehiName();
					}
				}
				ListNodePtt tempChildNode = new ListNodePtt(mNode, basInfo, vehicle.getVehiIDNO(), true, 0, 0, 0, groupId);
				mNode.addChildNode(tempChildNode);
			}
		}
		if(null != mNode.getChildren()){
			try{
				Collections.sort(mNode.getChildren(), new Comparator<Object>() {
					@Override
					public int compare(Object obj1, Object obj2) {
						ListNodePtt tempChildNode1 = (ListNodePtt)obj1;
						ListNodePtt tempChildNode2 = (ListNodePtt)obj2;

						VehicleInfo vehicle1 = gDispatchApp.findVehicleWithVehiIdno(tempChildNode1.getOid());
						VehicleInfo vehicle2 = gDispatchApp.findVehicleWithVehiIdno(tempChildNode2.getOid());
						if(vehicle1 != null && vehicle2 != null){
							if(vehicle1.isOnline() && vehicle2.isOnline()){
								return tempChildNode1.getName().compareTo(tempChildNode2.getName());
							}else if(vehicle1.isOnline()){
								return -1;
							}else if(vehicle2.isOnline()){
								return 1;
							}else{
								return 0;
							}
						}else if(vehicle1 == null && vehicle2 == null){
							return 0;
						}else if(vehicle1 == null){
							return -1;
						}else {
							return 1;
						}
					}
				});
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Group ids become node ids as plain decimal strings, for example 42 becomes "42".
	 */
	private String getGroupGid(int gid) {
		return String.format("%d", gid);
	}

	/**
	 * Same depth-first search as the VehicleTeam overload, applied to member groups.
	 */
	private boolean checkChildGroupHasVehicle(MemberGroup team){
		List<MemberGroup> childTeams = team.getLstChildTeam();
		boolean bFound = false;
		for(int i=0; i < childTeams.size(); i++)
		{
			MemberGroup curTeam = childTeams.get(i);

			if (0 < curTeam.getVehiCount() ||
					checkChildGroupHasVehicle(curTeam)) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	@Override
	public void Onclick(String idno, int gid, int devStatusIndex) {

	}

	/**
	 * One instance serves all three header buttons and tells them apart by identity.
	 */
	final class DevListContentClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if(v.equals(mBtnDeviceAll)){
				showAllDevice();
			}else if(v.equals(mBtnDeviceOnline)){
				showOnlineDevice();
			}else if(v.equals(mBtnDeviceOffline)){
				showOfflineDevice();
			}
		}
	}

	/** 设备列表条目响应 */
	final class DeviceItemClickListener implements
			AdapterView.OnItemClickListener {

		/**
		 * Subtracts one for the header row, ignores rows for which the adapter returns no node,
		 * hides the search keyboard, and opens the menu for the tapped vehicle. Vehicles with a
		 * positive speed status get a toast instead of the menu. Only group mode supplies a group
		 * id; device mode passes 0.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			ListNodeEx device = null;
			ListNodePtt device_ptt = null;
			int gid = 0;
			String name = "";

			if (mIsUserType) {
				device_ptt = mAdapterPtt.OnListItemClick(position - 1);
				if (device_ptt == null) {
					return;
				}
				name = device_ptt.getName();
				gid = device_ptt.getMemberGroupId();
				mSelectDevIdno = device_ptt.getOid();
			} else {
				device = mAdapter.OnListItemClick(position - 1);
				if(device == null){
					return;
				}
				name = device.getName();
				mSelectDevIdno = device.getOid();
			}

			if (device_ptt == null && device == null) {
				return;
			}
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(),0);
			VehicleInfo vehicle = gDispatchApp.findVehicleWithVehiIdno(mSelectDevIdno);
			if (vehicle != null) {
				if(vehicle.getStatusVel() != null && vehicle.getStatusVel() > 0){
					Toast.makeText( DeviceListPttActivity.this.getActivity().getApplicationContext(),
							DeviceListPttActivity.this.getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();
					return;
				}

				getPopupMenuWindow(vehicle, name, gid);
				// Anchored at the bottom of the window that holds the tapped row.
				popupMenuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}

	}

	/**
	 * Handles three actions. An address update or a status update only redraws the current
	 * adapter. A list refresh rebuilds the member groups in group mode, but in device mode it only
	 * redraws.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9".equals(intent.getAction()))
			{
				if (mIsUserType) {
					mAdapterPtt.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
			else if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION".equals(intent.getAction()))
			{
				if (mIsUserType) {
					updateGroupListView(mDevStatus);
					mAdapterPtt.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
			else if("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION".equals(intent.getAction()))
			{
				if (mIsUserType) {
					mAdapterPtt.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The null check prevents a second registration. The priority only matters for ordered
	 * broadcasts. JudgeDevTempGroup sends the list-refresh action that this receiver handles.
	 */
	public void registerMessageReceiver() {
		if(mMessageReceiver == null)
		{
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1000);
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION");
			this.getApplicationContext().registerReceiver(mMessageReceiver, filter);
		}
	}

	/**
	 * Lets the inner listener and handler classes reach this activity by a short name.
	 */
	public Activity getActivity() {
		return (Activity)this;
	}

	/**
	 * Each message builds a fresh dialog with a one-line text field capped at 128 characters; the
	 * dialog is created on the parent activity that embeds this one.
	 */
	final class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			//edittext控件，输入发送信息内容
			final EditText TextContent = new EditText(getActivity());
			TextContent.setInputType(InputType.TYPE_CLASS_TEXT);
			TextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128)});

			mDlgText = new AlertDialog.Builder(getActivity().getParent())
					.setTitle("下发文字信息")
					.setView(TextContent)
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									//取得edittext控件输入的发送内容
									String MsContent = TextContent.getText().toString();
									//发送信息不能为空
									if (MsContent.equals("")) {
										Toast.makeText(getActivity(), "发送内容不能为空！" + MsContent, Toast.LENGTH_LONG).show();
									} else {
										// Sends the text to the terminal chosen in the popup;
										// empty text only shows a toast and sends nothing.
										NetStream.PttSendTts(0, mTerminlId, 1, MsContent);
										//内容已发送，请等待...
										Toast.makeText(getActivity(), "内容已发送，请等待...", Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							null).create();
			mDlgText.show();
		}
	}

	/**
	 * Relabels the popup's two group buttons from the member's state in group gid, and hides both
	 * when the group is not found. A temp-group member gets the delete-temporary and leave labels.
	 * Otherwise the temp button reads create-temporary, and the enter/leave button reads
	 * strong_pull or strong_demolitions for other members, or enter or leave for the logged-in
	 * account, choosing the second label when the member status is 1.
	 */
	private void JudgeDevGroupStatus(String vehiName, int gid) {
		MemberGroup memberGroup = gDispatchApp.findMemberGroupWithGroupId(gid);
		if (memberGroup == null) {
			mBtnEnterLeft.setVisibility(View.GONE);
			mBtnTmpGroup.setVisibility(View.GONE);
			return;
		}
		MemberInfo memebrInfo = memberGroup.findDevice(vehiName);
		if (memebrInfo.getTempGroup() == 1) {
			mBtnTmpGroup.setText(getString(R.string.device_ptt_list_del_temporary));
			mBtnEnterLeft.setText(getString(R.string.device_ptt_list_leave));
		}else {
			mBtnTmpGroup.setText(getString(R.string.device_ptt_list_create_temporary));
			if (!vehiName.equals(gDispatchApp.getAccount())) {
				mBtnEnterLeft.setText(getString(R.string.device_ptt_list_strong_pull));
				if (memebrInfo.getStatus() == 1) {
					mBtnEnterLeft.setText(getString(R.string.device_ptt_list_strong_demolitions));
				}
			}else {
				mBtnEnterLeft.setText(getString(R.string.device_ptt_list_enter));
				if (memebrInfo.getStatus() == 1) {
					mBtnEnterLeft.setText(getString(R.string.device_ptt_list_leave));
				}
			}
		}
	}

	/**
	 * Sends DoSwitchGroup for the member's dispatch id and terminal. The third argument is 0 when
	 * the member status is 1 and 1 otherwise. The fourth is 0 for the logged-in account and 1 for
	 * anyone else. A negative gid, a null name, or a missing group or vehicle sends nothing.
	 */
	private void JudgeDevEnterLeft(String vehiName, int gid) {
		if ((gid < 0 || vehiName == null)) {
			return;
		}
		MemberGroup memberGroup = gDispatchApp.findMemberGroupWithGroupId(gid);
		VehicleInfo vehicle = gDispatchApp.findVehicleWithVehiIdno(vehiName);
		if (memberGroup == null || vehicle == null) {
			return;
		}
		MemberInfo memebrInfo = memberGroup.findDevice(vehiName);
		if (vehiName.equals(gDispatchApp.getAccount())) {
			if (memebrInfo.getStatus() == 1) {
				NetStream.DoSwitchGroup(memebrInfo.getDisId(), vehicle.getTerminalId(), 0, 0);
			}else {
				NetStream.DoSwitchGroup(memebrInfo.getDisId(), vehicle.getTerminalId(), 1, 0);
			}
		}else {
			if (memberGroup != null) {
				if (memebrInfo.getStatus() == 1) {
					logger.info("DEVLIST_ITEM_BUTTON_Demolitions");
					//强拆
					NetStream.DoSwitchGroup(memebrInfo.getDisId(), vehicle.getTerminalId(), 0, 1);
				}else {
					logger.info("DEVLIST_ITEM_BUTTON_StrongPull");
					//强拉
					NetStream.DoSwitchGroup(memebrInfo.getDisId(), vehicle.getTerminalId(), 1, 1);
				}
			}
		}
	}

	/**
	 * Toggles temp-group membership. A member already in the temp group is removed. If the temp
	 * group holds fewer than 3 vehicles, or the member is the logged-in account, the whole group
	 * is removed remotely and locally instead; for example, with 2 vehicles any removal dissolves
	 * it, while with 4 only that other member leaves. A non-member either starts a new temp group
	 * or is added to the existing one.
	 */
	private void JudgeDevTempGroup(String vehiName, int gid) {
		if ((gid < 0 || vehiName == null)) {
			return;
		}
		MemberGroup memberGroup = gDispatchApp.findMemberGroupWithGroupId(gid);
		VehicleInfo vehicle = gDispatchApp.findVehicleWithVehiIdno(vehiName);
		MemberInfo memebrInfo = memberGroup.findDevice(vehiName);
		if (memberGroup == null || vehicle == null || memebrInfo == null) {
			return;
		}
		MemberGroup tempgroup = gDispatchApp.getCreateTempgroup();
		if (memebrInfo.getTempGroup() == 1) {
			int result = 0;
			// 删除临时组
			if (tempgroup == null) {
				return;
			}
			// Dissolving also clears the application's temp-group flag and sets the current group
			// name to the idle string.
			if (tempgroup.getVehiCount() < 3 || vehiName.equals(gDispatchApp.getAccount())) {
				result = NetStream.RemoveTempGroup(gid);
				gDispatchApp.RemoveMemberGroupWithGroupId(gid);
				gDispatchApp.setIsCreateTempGroup(false);
				gDispatchApp.SetCurrentGropuName(getString(R.string.device_ptt_list_idle));
			}else {
				result = NetStream.DelTempGroupMember(gid, vehicle.getTerminalId(), 1);
				tempgroup.removeMemberInfo(vehiName);
			}
			// A zero result broadcasts the list-refresh action, which rebuilds the member groups
			// through MessageReceiver.
			if (result == 0) {
				Intent intent =new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
				this.getApplicationContext().sendBroadcast(intent);
			}
		}else {
			if (!gDispatchApp.isCreateTempGroup()) {
				int result = NetStream.CreateTempGroup(gid, vehicle.getTerminalId(), 0, "");
				if (result != 0) {
					Toast.makeText(getActivity(), getString(R.string.toast_create_team_fail), Toast.LENGTH_SHORT).show();
					gDispatchApp.setIsCreateTempGroup(false);
				}
			} else {
				// After a successful add, the local copy is updated by hand: a member with status
				// 1 and temp flag 1 is inserted, the vehicle count goes up, and the list is
				// rebuilt, so the screen matches before the server reports back.
				int result = NetStream.AddTempGroupMember(tempgroup.getId(), vehicle.getTerminalId(), 1);
				if (result == 0) {
					MemberInfo memberInfo = new MemberInfo();
					memberInfo.setDisId(tempgroup.getId());
					memberInfo.setUserId(tempgroup.getUserId());
					memberInfo.setStatus(1);
					memberInfo.setName(vehiName);
					memberInfo.setTempGroup(1);
					tempgroup.addMemberInfo(memberInfo);
					tempgroup.addVehiCount();
					updateGroupListView(mDevStatus);
				}
			}
		}
	}
}
