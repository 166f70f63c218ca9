/*
 * Backs an ExpandableListView of alarm-push settings. Group titles come from a string list, and
 * each group's children come from a map keyed by group index. Each child row shows an alarm type
 * label and a toggle. A toggle changed by the user writes its state straight into the matching
 * AlarmPushInfoBean, so the caller reads the choices back from the same map it passed in.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.AlarmPushInfoBean;

public class AlarmPushExtendableListViewAdapter extends BaseExpandableListAdapter{
	
	private static final Logger logger = LoggerFactory.getLogger();
	private Context mContext;
	private GDispatchApp gViewerApp;
	private ArrayList<String> mGroupLst;
    /**
     * Keys are group positions, not titles. Every index from 0 to getGroupCount()-1 needs an
     * entry, or getChildrenCount and getChildView throw on null.
     */
    private Map<Integer, List<AlarmPushInfoBean>> mMapAlarmPushLstAdapter;
    /**
     * Scratch holder that each getGroupView call overwrites. It only lives for that call.
     */
    private GroupViewHolder mGroupViewHolder;
    
    public AlarmPushExtendableListViewAdapter(Context context,GDispatchApp appCtx,ArrayList<String> groupLst,Map<Integer, List<AlarmPushInfoBean>> mapAlarmPushLst){
    	mContext = context;
    	gViewerApp = appCtx;
    	mGroupLst = groupLst;
    	mMapAlarmPushLstAdapter = mapAlarmPushLst;
    }
	
	@Override
	public int getGroupCount() {
		return mGroupLst.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mMapAlarmPushLstAdapter.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupLst.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the label string, not the bean. Callers that need the check state must go
		// through the map.
		return mMapAlarmPushLstAdapter.get(groupPosition).get(childPosition).getAlarmTypeStr();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, so they stay stable only while the group list and map are
		// not reordered.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views inflated here are reused through the tag, so labels must be set on every call,
			// not only when a view is first created.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_push_partent_item, parent,false);
			mGroupViewHolder = new GroupViewHolder();
			mGroupViewHolder.tvTitleGroup = (TextView) convertView.findViewById(R.id.label_group_normal);
			convertView.setTag(mGroupViewHolder);
		}else{
			mGroupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		mGroupViewHolder.tvTitleGroup.setText(mGroupLst.get(groupPosition));
		 
		return convertView;
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
		final ChildViewHolder mChildViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_push_child_item, parent,false);
			mChildViewHolder = new ChildViewHolder();
			mChildViewHolder.layoutToggleChild = (LinearLayout) convertView.findViewById(R.id.alarm_push_toggle_layout);
			mChildViewHolder.tvTitleChild = (TextView) convertView.findViewById(R.id.alarm_push_expand_child);
			mChildViewHolder.mBtnToggleChild = (ToggleButton) convertView.findViewById(R.id.alarm_push_expand_child_toggle_check);
			convertView.setTag(mChildViewHolder);
		}else {
			 mChildViewHolder = (ChildViewHolder) convertView.getTag();
		}

		String label = mMapAlarmPushLstAdapter.get(groupPosition).get(childPosition).getAlarmTypeStr();
		mChildViewHolder.tvTitleChild.setText(label);

		boolean on = mMapAlarmPushLstAdapter.get(groupPosition).get(childPosition).isAlarmCheck();
		// This runs before the new listener is attached, so the listener left from the view's
		// previous bind receives the change.
		mChildViewHolder.mBtnToggleChild.setChecked(on);

		mChildViewHolder.mBtnToggleChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Drops changes made by code, such as setChecked on a recycled view. Without this
				// the old listener would write the new row's state into the previous row's bean.
				if (!buttonView.isPressed()) {
					return;
				}
				AlarmPushInfoBean pushInfoBean = mMapAlarmPushLstAdapter.get(groupPosition).get(childPosition);
				// Only the shared bean changes. No notify is sent, because the toggle already
				// shows the new state.
				pushInfoBean.setAlarmCheck(isChecked);
			}
		});
		return convertView;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Adds nothing to the base behaviour.
		super.onGroupCollapsed(groupPosition);
	}
	
	static class GroupViewHolder {
		/** 父Item标题 */
		TextView tvTitleGroup;
	}

	static class ChildViewHolder {
		/**
		 * 子Item开关布局
		 */
		LinearLayout layoutToggleChild;
		/**
		 * 子Item标题
		 */
		TextView tvTitleChild;
		/**
		 * 子Item开关
		 */
		ToggleButton mBtnToggleChild;
	}
}
