/*
 * Shows the company's vehicles and people as a group tree in a list, with a search box and three
 * status buttons (all, online, offline) in the list header. onCreateView inflates the layout once,
 * and InitData wires the header and builds the adapter over a placeholder root. showAllDevice then
 * fills the adapter with the real company tree. Each status button sets mDevStatus, recounts
 * online and offline totals from the app's vehicle list, and rebuilds the tree through
 * updateListView, which recurses through InsertChildGroupAndDevice. Typing in the search box
 * replaces the tree with a flat list of matching devices. A broadcast receiver, kept while the
 * fragment is resumed, redraws the list on address messages and rebuilds it on status messages.
 */
package net.renvonia.gdispatch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.renvonia.adapter.DeviceListAdapter;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.ListNodeEx;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleTeam;

public class DeviceListFragment extends Fragment {

	private static final Logger logger = LoggerFactory.getLogger();

	private MessageReceiver mMessageReceiver;

	private View mDevListView;

	private EditText mEditSearch;
	private PopupWindow popupMenuWindow;

	private ListView mListView;

	private View head;

	private Button mBtnDeviceAll;
	private Button mBtnDeviceOnline;
	private Button mBtnDeviceOffline;
	private Button mBtnTmpGroup;
	private int mDevStatus = 0;// status: 0 for all device; 1 for online; 2 for offline
	/**
	 * Vehicle ID of the row tapped last, set in DeviceItemClickListener.
	 */
	private String mSelectDevIdno;

	private GDispatchApp mDispatchApp;
	private DeviceListAdapter mAdapter;
	private FrameLayout mLayoutList;
	private Context mContext;
	private List<VehicleInfo> mVehicleList;
	/**
	 * Size of mVehicleList, taken once in InitData. countDevStatusNum indexes the list up to this
	 * count, so it assumes the list still holds at least that many entries.
	 */
	private int mDeviceAllNum;
	private int mDeviceOnlineNum;
	private int mDeviceOfflineNum;
	private String mBtnDeviceAllNum;
	private String mBtnDeviceOnlineNum;
	private String mBtnDeviceOfflineNum;

	private Activity mActivity;

	private SharedPreferences mPreferences;

	private Button mBtnEnterLeft;

	private Button mBtnMap;
	private AlertDialog mDlgText;

	private Button mBtnCancel;

	private Button mBtnTts;

	private Button mBtnVideo;

	private Button mBtnPlayBack;

	private Button mBtnTrack;

	private Integer mTerminlId;
	private boolean mIsSelectMode;

	private boolean isVisible = false;
	/**
	 * isInit is set once the layout is inflated, and isLoadOver once InitData has started.
	 * Together they let InitData run a single time.
	 */
	private boolean isInit = false;
	private boolean isLoadOver = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		isVisible = isVisibleToUser;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The inflated view is kept across view recreation, so later calls return the same view
		 // and skip all setup.
		 if(mDevListView==null) {
	    	mDevListView = inflater.inflate(R.layout.device_list_fragment, container, false);
	    	isInit = true;
	    	InitData(inflater);
		 }
		return mDevListView;
	}

	private void InitData(LayoutInflater inflater) {
		// Setup goes on only when isInit is true and isLoadOver is false. isLoadOver is then set,
		// so a repeat call returns at once.
		if (!(isInit == false || isLoadOver)) {

			isLoadOver = true;
		} else {
			return;
		}

		mActivity = this.getActivity();

		mContext = this.getActivity();
		mDispatchApp = (GDispatchApp)mActivity.getApplication();

		mVehicleList = mDispatchApp.getVehiList();

		mListView = (ListView) mDevListView
				.findViewById(R.id.device_listview_device);
		mListView.setCacheColorHint(0);
		mListView.setAlwaysDrawnWithCacheEnabled(true);
		// Add Header
		head = inflater.inflate(R.layout.device_head, null);
		// The header takes list position 0, which is why item clicks subtract one from the
		// position.
		mListView.addHeaderView(head);

		mEditSearch = (EditText) head.findViewById(R.id.device_edittext_search);
		mEditSearch.addTextChangedListener(new SearchWatcher());

		mLayoutList = (FrameLayout) mDevListView.findViewById(R.id.devlist_layout_list);

		mBtnDeviceAll = (Button) head.findViewById(R.id.device_list_btn_all);
		mBtnDeviceOnline = (Button) head.findViewById(R.id.device_list_btn_online);
		mBtnDeviceOffline = (Button) head.findViewById(R.id.device_list_btn_offline);
		// Set Listener for front remote list
		DevListContentClickListener clickListener = new DevListContentClickListener();
		mBtnDeviceAll.setOnClickListener(clickListener);
		mBtnDeviceOnline.setOnClickListener(clickListener);
		mBtnDeviceOffline.setOnClickListener(clickListener);

		// To get device Number to display
		mDeviceAllNum = 0;
		// With no vehicle list the total stays 0, and countDevStatusNum skips its loop.
		if (mVehicleList != null) {
			mDeviceAllNum = mVehicleList.size();
		}
		mDeviceOnlineNum = 0;
		mDeviceOfflineNum = 0;

		// Init front remote list
		initDeviceList();

		// Show all device
		showAllDevice();

		// The receiver is registered here and again in onResume, and onPause unregisters it.
		registerMessageReceiver();
	}

	@Override
	public void onPause() {
		if (mMessageReceiver != null) {
			mContext.unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerMessageReceiver();
	}

	/**
	 * Builds a flat list of leaf nodes from every vehicle in the ID-keyed map. A vehicle is kept
	 * if it passes the current status filter and, when filter is not empty, vi.matchKey. Each
	 * label is the person or vehicle name followed by the device IDs in parentheses, e.g. a
	 * vehicle Bus7 with IDs 1001 becomes "Bus7(1001) ". An empty filter therefore shows every
	 * device of the current status as a flat list, not as the group tree.
	 */
	protected void filterDevice(String filter) {
		Map<String, VehicleInfo> mapDevice = mDispatchApp.getMapVehiInfoWithVehiIdno();
		Iterator<String> iter = mapDevice.keySet().iterator();
		List<ListNodeEx> listDevice = new ArrayList<ListNodeEx>();
		VehicleInfo vi;
		String key;
		StringBuilder displayName;
		while (iter.hasNext()) {
			key = (String) iter.next();
			vi = mapDevice.get(key);

			boolean isPerson = vi.isPerson();

			boolean addToTreeView;

			if (mDevStatus == 1) {
				addToTreeView = vi.isOnline();
			} else if (mDevStatus == 2) {
				addToTreeView = !vi.isOnline();
			} else {
				addToTreeView = true;
			}

			if (addToTreeView) {
				if (!filter.isEmpty()) {
					addToTreeView = vi.matchKey(filter, isPerson);
				}
				if (addToTreeView) {
					String vname = isPerson ? vi.getPname() : vi.getVehiName();
					displayName = new StringBuilder(vname).append("(")
							.append(vi.getDevIdnos()).append(") ");
					ListNodeEx o = new ListNodeEx(null, displayName.toString(),
							vi.getVehiIDNO(), true, 0, 0, 0);
					listDevice.add(o);
				}

			}
		}
		// Replaces the adapter's shown nodes directly; the group tree comes back only through
		// updateListView.
		mAdapter.setShowNodeList(listDevice);
	}

	/**
	 * Creates the adapter over a placeholder root built for parent ID 0 and installs row click
	 * handling. showAllDevice later swaps in the real company root.
	 */
	private void initDeviceList() {
		ListNodeEx nodeRoot = null;
		// Status 0 takes every device regardless of online state.
		int devStatus = 0;
		nodeRoot = new ListNodeEx(null, "0", "", false, 0, 0, 0);
		nodeRoot.setOnlineNum(0);
		nodeRoot.setAllNum(0);
		InsertChildGroupAndDevice(nodeRoot, 0, devStatus);
		mAdapter = new DeviceListAdapter(mDispatchApp, mContext, nodeRoot);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DeviceItemClickListener());
		mLayoutList.setVisibility(View.VISIBLE);
	}

	/**
	 * Recursively attaches to listNodeParent each group whose parent ID is iParentID and that
	 * holds vehicles directly or in any descendant. It recurses into each group before adding it,
	 * then adds the devices whose company ID is iParentID. Group nodes carry their ID as a decimal
	 * string, plus their total and online counts.
	 */
	private void InsertChildGroupAndDevice(ListNodeEx listNodeParent,
			int iParentID, int devStatus) {
		Map<Integer, VehicleTeam> mapGroup = mDispatchApp.getMapVehiTeam();
		// Without group data nothing is added, not even devices, since the device step is skipped
		// too.
		if (mapGroup == null)
			return;
		VehicleTeam groupItem;
		Iterator<Integer> vehtIterator = mapGroup.keySet().iterator();
		ListNodeEx listNodeGroup;
		while (vehtIterator.hasNext()) {
			int key = (int) vehtIterator.next();
			groupItem = mapGroup.get(key);
			if (iParentID == groupItem.getParentId()) {
				if (groupItem.getVehiCount() > 0
						|| checkChildGroupHasVehicle(groupItem)) {
					listNodeGroup = new ListNodeEx(listNodeParent,
							groupItem.getName(), getGroupGid(groupItem.getId()),
							false, 0, 0, 0);
					listNodeGroup.setAllNum(groupItem.getVehiCount());
					listNodeGroup.setOnlineNum(groupItem.getVehiOnlineCount());
					InsertChildGroupAndDevice(listNodeGroup, groupItem.getId(),
							devStatus);

					listNodeParent.addChildNode(listNodeGroup);
				}
			}

		}
		InsertChildDevice(listNodeParent, iParentID, devStatus);
	}

	/**
	 * Depth-first search that returns true as soon as any descendant team has a positive vehicle
	 * count. An empty child list gives false.
	 */
	private boolean checkChildGroupHasVehicle(VehicleTeam vehicleTeamParent) {
		List<VehicleTeam> groupList = vehicleTeamParent.getLstChildTeam();
		boolean hasVeh = false;
		for (int i = 0; i < groupList.size(); i++) {
			VehicleTeam vehicleTeam = groupList.get(i);
			if (vehicleTeam.getVehiCount() > 0
					|| checkChildGroupHasVehicle(vehicleTeam)) {
				hasVeh = true;
				break;
			}
		}
		return hasVeh;
	}

	/**
	 * Adds a leaf node for each vehicle whose company ID equals companyID and that passes the
	 * devStatus filter. It then sorts all children of the parent, group nodes included.
	 */
	private void InsertChildDevice(ListNodeEx listNodeParent, int companyID,
			int devStatus) {
		Map<String, VehicleInfo> mapDevice = mDispatchApp.getMapVehiInfoWithVehiIdno();
		if (mapDevice == null)
			return;
		Iterator<String> iter = mapDevice.keySet().iterator();
		VehicleInfo vi;
		String key;
		boolean addToTreeView;
		String vname;
		ListNodeEx listNodeDevice;
		while (iter.hasNext()) {
			key = (String) iter.next();
			vi = mapDevice.get(key);

			if (vi.getCompanyId() == companyID) {
				if (devStatus == 1) {
					addToTreeView = vi.isOnline();
				} else if (devStatus == 2) {
					addToTreeView = !vi.isOnline();
				} else {
					addToTreeView = true;
				}

				if (addToTreeView) {
					// Device types 4 and 5 are labelled with the person name, other types with the
					// vehicle name, and a null type with an empty string.
					if (vi.getDevType() != null
							&& (vi.getDevType().equals(4) || vi.getDevType()
									.equals(5))) {
						vname = vi.getPname();
					} else if (vi.getDevType() != null) {
						vname = vi.getVehiName();
					} else {
						vname = "";
					}

					listNodeDevice = new ListNodeEx(listNodeParent, vname,
							vi.getVehiIDNO(), true, 0, 0, 0);
					listNodeParent.addChildNode(listNodeDevice);
				}
			}
		}
		if (listNodeParent.getChildren() != null) {
			try {
				// The comparator puts nodes that resolve to no vehicle, such as group nodes,
				// before all others. Online devices come next, ordered by name, and offline pairs
				// compare equal, so the stable sort keeps their order. Example: online B, offline
				// C, group G, online A sort to G, A, B, C.
				Collections.sort(listNodeParent.getChildren(),
						new Comparator<Object>() {
							@Override
							public int compare(Object o1, Object o2) {
								ListNodeEx node1 = (ListNodeEx) o1;
								ListNodeEx node2 = (ListNodeEx) o2;

								VehicleInfo v1 = mDispatchApp
										.findVehicleWithVehiIdno(node1.getOid());
								VehicleInfo v2 = mDispatchApp
										.findVehicleWithVehiIdno(node2.getOid());
								if (v1 != null && v2 != null) {
									if(v1.isOnline() && v2.isOnline()){
										return node1.getName().compareTo(
												node2.getName());
									}else if (v1.isOnline()) {
										return -1;
									}else if (v2.isOnline()) {
										return 1;
									}
									return 0;
									
								} else {
									if(v1 ==null && v2 == null){
										return 0;
									}
									if(v1 == null){
										return -1;
									}
									return 1;
								}
							}
						});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recounts online and offline vehicles over the first mDeviceAllNum entries of mVehicleList
	 * and appends the counts in parentheses to the button labels. Example: 12 vehicles with 5
	 * online give the suffixes (12), (5) and (7).
	 */
	private void countDevStatusNum() {
		mDeviceOnlineNum = 0;
		mDeviceOfflineNum = 0;
		if (mDeviceAllNum > 0) {
			for (int i = 0; i < mDeviceAllNum; i++) {
				if (mVehicleList.get(i).isOnline()) {
					mDeviceOnlineNum++;
				} else {
					mDeviceOfflineNum++;
				}
			}
		}

		mBtnDeviceAllNum = "(" + String.valueOf(mDeviceAllNum) + ")";
		mBtnDeviceOnlineNum = "(" + String.valueOf(mDeviceOnlineNum) + ")";
		mBtnDeviceOfflineNum = "(" + String.valueOf(mDeviceOfflineNum) + ")";
		mBtnDeviceAll.setText(getText(R.string.devlist_all) + mBtnDeviceAllNum);
		mBtnDeviceOnline.setText(getText(R.string.devlist_online) + mBtnDeviceOnlineNum);
		mBtnDeviceOffline.setText(getText(R.string.devlist_offline) + mBtnDeviceOfflineNum);
	}

	private void showAllDevice() {
		mDevStatus = 0;
		// Each show method gives its own button the plain drawable and the other two the night
		// variants before refreshing.
		mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left);
		mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle_night);
		mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right_night);
		countDevStatusNum();
		updateListView(mDevStatus);
		// Of the three show methods, only the all-devices view sets this app flag.
		mDispatchApp.setIsEnterListActivity(true);
	}

	private void showOnlineDevice() {
		mDevStatus = 1;
		mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left_night);
		mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle);
		mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right_night);
		countDevStatusNum();
		updateListView(mDevStatus);
	}

	/**
	 * Rebuilds the whole tree from the company root, labelled with the monitor-centre string and
	 * expanded. It hands the tree to the adapter with the status filter, which replaces any flat
	 * list shown by a search.
	 */
	private void updateListView(int devStatus) {
		ListNodeEx nodeRoot = new ListNodeEx(null, getText(R.string.devlist_monitor_center).toString(), getGroupGid(mDispatchApp.getCompanyId()), false, 0, 0, 0);
		nodeRoot.setAllNum(mDeviceAllNum);
		nodeRoot.setOnlineNum(mDeviceOnlineNum);
		nodeRoot.setExpanded( true );
		InsertChildGroupAndDevice(nodeRoot, mDispatchApp.getCompanyId(), devStatus);
		mAdapter.setNodeRoot(nodeRoot);
		mAdapter.setDevStatus(devStatus);
		mAdapter.notifyDataSetChanged();
	}

	private void showOfflineDevice() {
		mDevStatus = 2;
		mBtnDeviceAll.setBackgroundResource(R.drawable.btn_top_left_night);
		mBtnDeviceOnline.setBackgroundResource(R.drawable.btn_top_middle_night);
		mBtnDeviceOffline.setBackgroundResource(R.drawable.btn_top_right);
		countDevStatusNum();
		updateListView(mDevStatus);
	}

	final class DevListContentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Buttons are matched by equals against the three header buttons, and clicks from any
			// other view are ignored.
			if (v.equals(mBtnDeviceAll)) {
				showAllDevice();
			} else if (v.equals(mBtnDeviceOnline)) {
				showOnlineDevice();
			} else if (v.equals(mBtnDeviceOffline)) {
				showOfflineDevice();
			} 
		}
	}

	/**
	 * Formats the group ID as a decimal string, e.g. 37 becomes "37", the same form the tree nodes
	 * use as group IDs.
	 */
	private String getGroupGid(int gid) {
		return String.format("%d", gid);
	}

	// ListView Click Listener
	final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Position minus one skips the search header row; a null node ends the handler.
			ListNodeEx node = mAdapter.OnListItemClick(position-1);
			if (node == null)
				return;
			node.getName();
			mSelectDevIdno = node.getOid();
				
			// hide input method
			InputMethodManager imm = (InputMethodManager) (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
			// Hides the keyboard opened by the search box before acting on the selection.
			imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
			VehicleInfo vi = mDispatchApp.findVehicleWithVehiIdno(mSelectDevIdno);
			if (vi != null) {
				// vehicle in abnormal status
				if (vi != null && vi.getStatusVel() !=null && vi.getStatusVel() > 0) {
					Toast.makeText(getActivity().getApplicationContext(), getText(R.string.unnormal_status), Toast.LENGTH_SHORT).show();
					return;
				}
				// Passes the vehicle name to the app's list activity to switch to the monitor
				// fragment.
				mDispatchApp.getMapListActivity().switchFragmentMonitor(vi.getVehiName());

			}
		}
	}

	protected class SearchWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The key is lower-cased and trimmed, so "  Bus " searches for "bus". An empty key
			// brings back every device of the current status as a flat list.
			String key = s.toString().toLowerCase().trim();
			filterDevice(key);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Address updates only redraw rows, while status updates rebuild the counts and the
			// tree.
			if ("net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9".equals(intent.getAction())) {
				mAdapter.notifyDataSetChanged();
			} else if ("net.renvonia.MESSAGE_RECEIVED_DEV_STATUS".equals(intent.getAction())) {
				// Reset onlineCount
				Map<Integer, VehicleTeam> mapGroup = mDispatchApp.getMapVehiTeam();
				// Every group's online count is zeroed first so the loop below can count from
				// scratch.
				Iterator<Integer> vtI = mapGroup.keySet().iterator();
				while (vtI.hasNext()) {
					int key = (int) vtI.next();
					VehicleTeam g = mapGroup.get(key);
					g.setVehiOnlineCount(0);
				}

				// Reset vehicleGroup Online Count
				List<VehicleInfo> vehList = mDispatchApp.getVehiList();
				int cmpid = -1;
				for (int i = 0; i < vehList.size(); i++) {
					cmpid = vehList.get(i).getCompanyId();
					// Vehicles with company ID 0 or less are skipped. An online vehicle adds one
					// to the team keyed by its company ID, so that team must exist in the map.
					if (cmpid > 0) {
						VehicleTeam vehicleTeam = mapGroup.get(vehList
								.get(i).getCompanyId());
						if (vehList.get(i).isOnline()) {
							vehicleTeam.addVehiOnlineCount();
						}
					}
				}
				countDevStatusNum();
				// Rebuilds with the status filter now selected, so the chosen tab is kept.
				updateListView(mDevStatus);
			}
		}
	}

	public void registerMessageReceiver() {
		// The null check stops a second call from registering another receiver. onPause clears the
		// field so onResume can register again.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			// Priority affects only ordered broadcasts.
			filter.setPriority(1000);
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DEV_STATUS");
			mContext.registerReceiver(mMessageReceiver, filter);
		}
	}

}
