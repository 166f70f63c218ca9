/*
 * Shows a tree of ListNodePtt nodes as a flat, indented list with expandable groups. addNodeRoot
 * walks each root twice: once into nodeList, which keeps every node, and once into nodeListToShow,
 * which keeps only nodes whose ancestors are all expanded. Clicking a group row flips expanded
 * flags in nodeList and rebuilds nodeListToShow from rootList. Each row's enter button toggles the
 * app's current group name and passes the result to DeviceListOnClickCallback.
 */
package net.renvonia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.ListNodePtt;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.util.GpsUtil;

// 设备列表适配器
public class DeviceListPttAdapter<ButtonClickListener> extends BaseAdapter
		implements SectionIndexer, View.OnClickListener {

	/**
	 * Every node under each added root in depth-first pre-order, collapsed or not;
	 * changeNodeExpandOrFold searches it by oid.
	 */
	private List<ListNodePtt> nodeList = new ArrayList<ListNodePtt>();

	/**
	 * The rows actually drawn; getCount, getItem, getView and MyClickListener all index into it by
	 * position.
	 */
	private List<ListNodePtt> nodeListToShow = new ArrayList<ListNodePtt>();
	
	/**
	 * Roots in the order they were added, used by setNodeListToShow to rebuild the visible rows.
	 */
	private List<ListNodePtt> rootList = new ArrayList<ListNodePtt>();
	
	private final Object mLock = new Object();

	private ViewHolder mViewHolder = null;
	private GDispatchApp gDispatchApp;	
	private Context mContext;
	private SectionIndexer mIndexer;
	private DeviceListOnClickCallback mCallback;
	/**
	 * getView creates a new one per bind, so the stored position matches the row even when views
	 * are recycled.
	 */
	protected class MyClickListener implements View.OnClickListener {
		protected int mPosition;
		protected int mButtonType;
		@Override
		public void onClick(View v) {
			// The node is read at click time, so it reflects whatever nodeListToShow holds then.
			ListNodePtt item = nodeListToShow.get(mPosition);
			String oid = item.getName();
			int state = item.getMemberGroupId();
			// Enter toggles: if this node's name is already the current group, the group is
			// cleared and state is 0; otherwise it becomes current and state is 1. The callback
			// then gets the oid, while other button types get the name and member group id.
			if(mButtonType == GDispatchApp.DEVLIST_ITEM_BUTTON_ENTER)
			{
				
				if(TextUtils.equals(oid, gDispatchApp.getCurrentGroupName()))
				{
					gDispatchApp.SetCurrentGropuName(null);
					state = 0;
				}
				else
				{
					gDispatchApp.SetCurrentGropuName(oid);
					state = 1;
				}
				oid = item.getOid();
			}
			if(mCallback != null)
			{
				mCallback.Onclick(oid,mButtonType,state);
			}
		}
		public void setPostion(int position) {
			mPosition = position;
		}
		public void setButtonType(int buttonType) {
			mButtonType = buttonType;
		}
	}
	
	
	/**
	 * Clears without notifying the list view.
	 */
	public void resetNodeRoot(){
		rootList.clear();
		nodeList.clear();
		nodeListToShow.clear();
	}
	/**
	 * Both lists are extended, not rebuilt, so adding the same root twice gives duplicate rows; no
	 * notifyDataSetChanged is called here.
	 */
	public void addNodeRoot(ListNodePtt root){
		rootList.add(root);
		establishNodeList(root);
		establishNodeListToShow(root);
	}
	public void setNodeRoot(ListNodePtt root){
		resetNodeRoot();
		addNodeRoot(root);
	}
	/**
	 * The list is kept by reference, so a later setNodeListToShow clears and refills the caller's
	 * list.
	 */
	public void setShowNodeList(List<ListNodePtt> list){
		nodeListToShow = list;
		notifyDataSetChanged();
	}

	/**
	 * A non-leaf whose children are null adds only itself.
	 */
	public void establishNodeList(ListNodePtt rootNode){
		nodeList.add(rootNode);
		
		if(rootNode.isLeafOrNot()){
			return;
		}else{
			List<ListNodePtt> childList = rootNode.getChildren();
			if(childList!=null){
				for(int i=0;i<childList.size();i++){
					establishNodeList(childList.get(i));
				}
			}		
		}
	}
	
	public void setNodeListToShow(){
		nodeListToShow.clear();
		for(int i=0; i<rootList.size(); i++) {
			establishNodeListToShow(rootList.get(i));
		}
	}
		
	
	/**
	 * The node is always added; descent happens only for an expanded non-leaf with children.
	 * Example: expanded root with collapsed group A (child A1) and leaf B gives root, A, B.
	 */
	public void establishNodeListToShow(ListNodePtt rootNode){
		nodeListToShow.add(rootNode);
		if(rootNode.getExpanded()==false || rootNode.isLeafOrNot() || rootNode.getChildren()==null){
			return;
		}else{
			List<ListNodePtt> childList = rootNode.getChildren();			
			for(int i=0;i<childList.size();i++){
				
				establishNodeListToShow(childList.get(i));				
			}
		}
	}
	
	/**
	 * Every node in nodeList with the same oid is flipped. Only flags change here; the visible
	 * list is rebuilt by the caller.
	 */
	public void changeNodeExpandOrFold(int position){
		String changeNodeName = nodeListToShow.get(position).getOid();
		for(int j=0;j<nodeList.size();j++){
			ListNodePtt tempNode = nodeList.get(j);	
			if(tempNode.getOid().equals(changeNodeName)){				
				boolean hisExpandStatus = tempNode.getExpanded();
				if(hisExpandStatus==true){
					tempNode.setExpanded(false);
				}else{
					tempNode.setExpanded(true);
				}
			}		
		}		
	}
	
	/**
	 * Returns the clicked leaf for the caller to handle, or null after toggling a group.
	 */
	public ListNodePtt OnListItemClick(int position){			
		ListNodePtt res = nodeListToShow.get(position);	
		if(res.isLeafOrNot()){
			//点到叶子节点，啥都不用变化，返回点到的节点代表的设备种类
			return res;		
		}else{
			//点到非叶子节点，需要修改原节点展开状态，并且根据新的展开状态，计算要展示的列表，最后更新列表框
			changeNodeExpandOrFold(position);
			// Must follow the toggle, since the rebuild reads the expanded flags just changed.
			setNodeListToShow();			
			notifyDataSetChanged();				
			return null;
		}
	}

	public ListNodePtt getPositionContent(int position){
		return nodeListToShow.get(position);
	}

	public DeviceListPttAdapter(GDispatchApp app, Context context, ListNodePtt root, DeviceListOnClickCallback callback) {
		gDispatchApp = app;
		mContext = context;
		mCallback = callback;
		// Builds both lists so the adapter has rows before the first getView; root must not be
		// null.
		setNodeRoot(root);
	}
	
	public interface DeviceListOnClickCallback {
		public void Onclick(String oid, int buttonType,int state1);
	}

	@Override
	public int getCount() {
		return nodeListToShow.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeListToShow.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever a group expands or collapses.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView != null) {
			// A recycled row already carries its ViewHolder in its tag.
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item_ptt, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.device_ptt_item_title);
			holder.tvSubTitle = (TextView) convertView.findViewById(R.id.device_ptt_sub_title);
			holder.tvSubStatusTitle = (TextView)convertView.findViewById(R.id.device_ptt_sub_status_title);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.device_ptt_item_catalog);			
			holder.ivImage = (ImageView) convertView.findViewById(R.id.device_ptt_item_image);
			holder.btnEnter=(Button)convertView.findViewById(R.id.device_ptt_list_btn_Enter);
			convertView.setTag(holder);
		}
		
		ListNodePtt item = nodeListToShow.get(position);
		//标题显示，缺省显示节点名称
		holder.tvTitle.setText(item.getName());
		// Optional views are hidden on every bind because recycled rows keep their previous
		// visibility.
		holder.tvLetter.setVisibility(View.GONE);
		holder.tvSubStatusTitle.setVisibility(View.GONE);
		holder.tvSubTitle.setVisibility(View.GONE);
		holder.btnEnter.setVisibility(View.GONE);
		MyClickListener listener = new MyClickListener();
		listener.setPostion(position);
		listener.setButtonType(GDispatchApp.DEVLIST_ITEM_BUTTON_ENTER);
		holder.btnEnter.setOnClickListener(listener);

		// Stays empty for group rows, so only leaves with a found vehicle can show an address.
		String strAddress = "";
		if(item.isLeafOrNot() == false) {
			//此节点不是叶节点，有下级，显示展开或折叠图标
			if(item.getExpanded()) {
				holder.ivImage.setImageResource(R.drawable.btn_coalesce);
			} else {
				holder.ivImage.setImageResource(R.drawable.btn_expand);
			}
			//临时组显示创建者
			if(item.getName().equals("Temporary")) {
				// The creator is found through the member group's user id used as a terminal id;
				// the title is replaced only if both lookups succeed.
				MemberGroup memGroup = gDispatchApp.findMemberGroupWithGroupId(item.getMemberGroupId());			
				VehicleInfo veh = memGroup == null ? null : gDispatchApp.findVehicleWithTerminalId(memGroup.getUserId());
				if(veh != null) {
					String strPostRemark = "(" + mContext.getString(R.string.ptt_list_creator) + veh.getPname() + ")";
					String strRemark =  mContext.getString(R.string.ptt_list_temporary) +strPostRemark;
					holder.tvTitle.setText(strRemark);
				}
			}
		} else {
			// A leaf's oid is looked up as a vehicle id number to choose the status icon and
			// address.
			VehicleInfo veh = gDispatchApp.findVehicleWithVehiIdno(item.getOid());
			if(veh != null) {
				holder.ivImage.setImageResource(GpsUtil.parseStatusImage(gDispatchApp, veh, veh.getIcon(), false, false));
				strAddress = veh.getAddress();
			}
			MemberGroup memGroup = gDispatchApp.findMemberGroupWithGroupId(item.getMemberGroupId());
			// Status 1 for this device within its member group shows the default-group tag.
			if(memGroup != null && memGroup.findDevice(item.getOid()).getStatus().intValue() == 1) {
				holder.tvSubStatusTitle.setVisibility(View.VISIBLE);
				String strSubStatus = mContext.getString(R.string.ptt_list_default_group);
				holder.tvSubStatusTitle.setText("[" + strSubStatus + "]");
			}
		}
		// The address appears only when the app's geo-address option is on and the text is
		// non-empty.
		if(gDispatchApp.isGeoAddress()) {
			if (strAddress != null && !strAddress.isEmpty()) {
				holder.tvSubTitle.setText(strAddress);
				holder.tvSubTitle.setVisibility(View.VISIBLE);
			}
		}
		
		// Indents 45 pixels per tree level, e.g. level 2 gives 90.
		convertView.setPadding(item.getLevel()*45,0,0,0);
		convertView.setBackgroundResource(R.drawable.list_item_selector);
		return convertView;
	}
	
	/**
	 * Cached in the row's tag so findViewById runs only when a row is inflated.
	 */
	static final class ViewHolder {
		TextView tvTitle;
		TextView tvSubTitle;
		TextView tvSubStatusTitle;
		TextView tvLetter;
		ImageView ivImage;
		Button btnEnter;
	}

	@Override
	public void onClick(View v) {
	
	}

	@Override
	public int getPositionForSection(int section) {
		// The '!' section maps to the top of the list.
		if (section == '!'){
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			ListNodePtt item = nodeListToShow.get(i);
			// The uppercased first character of each node's letter is compared with the section
			// character.
			char firstChar = item.getLetter().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i+1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
