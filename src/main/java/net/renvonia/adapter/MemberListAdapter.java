/*
 * Presents talk groups as sections of a RecyclerView, with one header per MemberGroup, one row per
 * MemberInfo and a single footer after the last section. setData supplies the group list. A header
 * tap flips that section's flag in mBooleanMap, which decides whether the section's rows are
 * counted, and then calls notifyDataSetChanged so the sectioned base recounts. Header and row
 * buttons call NetStream group operations, treat a return of 0 as success and show a failure toast
 * otherwise. Member, vehicle and temporary-group state is read from and written back to the shared
 * GDispatchApp.
 */
package net.renvonia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renvonia.api.NetStream;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.holder.GroupFooterHolder;
import net.renvonia.gdispatch.holder.GroupHeaderHolder;
import net.renvonia.gdispatch.holder.GroupMemberHolder;

public class MemberListAdapter extends SectionedRecyclerViewAdapter<GroupHeaderHolder, GroupMemberHolder, GroupFooterHolder, RecyclerView.ViewHolder> {

    /**
     * Groups to show, one section each; null until setData, and every count and bind below treats
     * null as an empty list.
     */
    private List<MemberGroup> mGroupList;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Shared application state: the logged-in member, vehicle lookups by id number, the account
     * name and the temporary group this app created.
     */
    private GDispatchApp mDispatchApp;

    /**
     * Expanded flag per section position, not per group id, so a flag stays with its position
     * across setData; an absent key reads as false, so every section starts collapsed.
     */
    private SparseBooleanArray mBooleanMap;


    public MemberListAdapter(Context context, GDispatchApp dispatchApp) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDispatchApp = dispatchApp;
        mBooleanMap = new SparseBooleanArray();
    }

    /**
     * Keeps the given list itself rather than a copy and redraws everything; later edits to that
     * list appear only after another notify.
     */
    public void setData(List<MemberGroup> data) {
        mGroupList = data;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return mGroupList != null ? mGroupList.size() : 0;
    }

    @Override
    protected int getItemCountForSection(int section) {

        // Reports the group's member count only while its section is expanded; for example, a
        // group of 5 members shows 0 rows collapsed and 5 after one header tap, and an empty group
        // shows 0 either way.
        int count = 0;
        if (mGroupList != null) {
            MemberGroup group = mGroupList.get(section);
            if (group != null) {
                int packItemCount = group.getMemberInfoSize();
                if (packItemCount < 1 || mBooleanMap.get(section)) {
                    count = packItemCount;
                }
                if (section == 0) {
                    if (mBooleanMap.get(section)) {
                        count = group.getMemberInfoSize();
                    }
                }

            }
        }
        return count;
    }

    /**
     * Only the last section gets a footer; with an empty list the index compared is -1, which
     * matches no section.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        return mGroupList != null && section == mGroupList.size() - 1;
    }

    /**
     * Each part inflates its own layout with attachToRoot false, leaving the RecyclerView to
     * attach the view.
     */
    @Override
    protected GroupHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_header_hotel_item, parent, false);
        return new GroupHeaderHolder(view);
    }

    @Override
    protected GroupFooterHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_footer_hotel_item, parent, false);
        return new GroupFooterHolder(view);
    }

    @Override
    protected GroupMemberHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_member_hotel_item, parent, false);
        return new GroupMemberHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(GroupHeaderHolder holder, int section) {
        if (mGroupList != null) {
            // The listener is replaced on each bind, so a recycled header toggles the section it
            // now shows; the whole adapter is redrawn because both the row count and the arrow
            // image change.
            holder.mLayoutGroupInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isExpand = mBooleanMap.get(section);
                    mBooleanMap.put(section, !isExpand);
                    notifyDataSetChanged();
                }
            });
            MemberGroup group = mGroupList.get(section);
            MemberInfo member = mDispatchApp.getCurrentMemberInfo();

            List<MemberInfo> lstMember = group.getLstMember();

            // The logged-in member's disId is compared with this group's id to tell whether this
            // is the member's current group.
            int mainDeviceId = member.getDisId();
            int nGroupId = group.getId();
            String groupName = group.isTempGroup() ? mContext.getString(R.string.ptt_list_temporary) : group.getName();
            // Title counts: members with status 1, members whose vehicle is online (found by using
            // the member name as the vehicle id number), and all members.
            int onlineVhCount = 0;
            int vehicleCount = 0;
            int onlineMemberCount = 0;
            if (lstMember != null) {
                vehicleCount = lstMember.size();
                for (int i = 0; i < vehicleCount; i++) {
                    MemberInfo memberInfo = lstMember.get(i);
                    if (memberInfo.getStatus() == 1) {
                        onlineMemberCount++;
                    }
                    VehicleInfo vehicleInfo = mDispatchApp.findOrgVehicleWithVehiIdno(memberInfo.getName());
                    if (vehicleInfo != null && vehicleInfo.isOnline()) {
                        onlineVhCount++;
                    }
                }
            }


            // Reads name(onlineMembers/onlineVehicles/total); for 4 members, 2 with status 1 and 3
            // with online vehicles, it shows Name(2/3/4).
            String str = groupName + "(" + Integer.toString(onlineMemberCount) + "/" + Integer.toString(onlineVhCount) + "/" + Integer.toString(vehicleCount) + ")";


            holder.mTvGroup.setText(str);

            holder.mTvGroupArrow.setText(group.getCompanyName());

            // Arrow image follows the expanded flag toggled by the header tap.
            if (mBooleanMap.get(section)) {
                holder.mIvGroupArrow.setBackgroundResource(R.drawable.icon_group_arrow_honver);
            } else {
                holder.mIvGroupArrow.setBackgroundResource(R.drawable.icon_group_arrow_noraml);
            }


            // The default look is set before the check below because headers are recycled; without
            // it a header once shown as the current group would stay blue.
            holder.mTvGroupStatus.setText(mContext.getString(R.string.device_ptt_list_enter));
            holder.mLayoutGroupStatus.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            //主群组是自己的分组
            if (mainDeviceId == group.getId() && member.getStatus() == 1) {
                holder.mLayoutGroupStatus.setBackgroundColor(mContext.getResources().getColor(net.renvonia.common.R.color.blue));
                holder.mTvGroupStatus.setText(mContext.getString(R.string.member_group_this_group));
            }

            holder.mLayoutGroupStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a vehicle for the logged-in member, ret stays -1 and the failure
                    // toast shows; the third DoSwitchGroup argument is 1 when the member's status
                    // is 1 and 0 otherwise.
                    VehicleInfo vehicleInfo = mDispatchApp.findOrgVehicleWithVehiIdno(member.getName());

                    int ret = -1;

                    if (vehicleInfo != null) {
                        if (member.getStatus() == 1) {
                            ret = NetStream.DoSwitchGroup(nGroupId, 0, 1, 0);
                        } else {
                            ret = NetStream.DoSwitchGroup(nGroupId, 0, 0, 0);
                        }
                    }
                    if (ret != 0) {
                        ToastUtil.showToastEx(mContext, mContext.getString(R.string.member_group_fail_operation));
                    }
                }
            });

        }

    }

    @Override
    protected void onBindItemViewHolder(GroupMemberHolder holder, int section, int position) {

        if (mGroupList != null) {
            MemberGroup group = mGroupList.get(section);

            if (group != null) {

                // position is the row index within the section and is used directly on that
                // group's member list.
                final MemberInfo memberInfo = group.getLstMember().get(position);

                String policeName = memberInfo.getPoliceName();

                // Status 1 marks the member as in this group: the name gets the this-group suffix
                // and the first button offers the dismantle action, otherwise pull.
                if (memberInfo.getStatus() == 1) {
                    policeName = policeName + "(" + mContext.getString(R.string.member_group_this_group) + ")";
                    holder.mTvMemberStatus1.setText(mContext.getString(R.string.member_group_dismantle));
                } else {
                    holder.mTvMemberStatus1.setText(mContext.getString(R.string.member_group_pull));
                }

                VehicleInfo vehicleInfo = mDispatchApp.findOrgVehicleWithVehiIdno(memberInfo.getName());
                // The offline icon is set first so that a recycled row never keeps the previous
                // member's online icon.
                holder.mIvMember.setImageResource(R.drawable.icon_group_member_offonline);

                if (vehicleInfo != null && vehicleInfo.isOnline()) {
                    holder.mIvMember.setImageResource(R.drawable.icon_group_member_online);
                }
                // The second button offers delete for a member already in the temporary group
                // (tempGroup 1) and add otherwise.
                if (memberInfo.getTempGroup() == 1) {
                    holder.mTvMemberStatus2.setText(mContext.getString(R.string.member_group_del));
                } else {
                    holder.mTvMemberStatus2.setText(mContext.getString(R.string.member_group_add));
                }

                holder.mTvMemberInfo.setText(policeName);

                holder.mRlayMember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only when getIsVelPlate is true; it finds the vehicle with
                        // findVehicleWithDevIdno rather than the org lookup used elsewhere here,
                        // then opens the monitor view for that vehicle name.
                        if (mDispatchApp.getIsVelPlate()) {
                            VehicleInfo vehiInfo = mDispatchApp.findVehicleWithDevIdno(memberInfo.getName());
                            if (vehiInfo != null) {
                                mDispatchApp.getMapListActivity().switchFragmentMonitor(vehiInfo.getVehiName());
                            }
                        }
                    }
                });

                holder.mLayMemberStatus1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ret starts at -1, so a member with no org vehicle also ends in the
                        // failure toast; both calls pass the member's disId and terminal id, and
                        // only the third argument differs.
                        int ret = -1;
                        VehicleInfo vehicleInfo = mDispatchApp.findOrgVehicleWithVehiIdno(memberInfo.getName());
                        if (vehicleInfo != null) {
                            //拆散组
                            if (memberInfo.getStatus() == 1) {

                                ret = NetStream.DoSwitchGroup(memberInfo.getDisId(), vehicleInfo.getTerminalId(), 0, 1);
                            } else {
                                //拉入组
                                ret = NetStream.DoSwitchGroup(memberInfo.getDisId(), vehicleInfo.getTerminalId(), 1, 1);
                            }
                        }

                        if (ret != 0) {
                            ToastUtil.showToastEx(mContext, mContext.getString(R.string.member_group_fail_operation));
                        }
                    }
                });

                holder.mLayMemberStatus2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The logged-in account's own entry can't be added to a temporary group;
                        // it passes this guard only when it is already in one, so it can still be
                        // deleted.
                        if (memberInfo.getName().equalsIgnoreCase(mDispatchApp.getAccount()) && memberInfo.getTempGroup() != 1) {
                            ToastUtil.showToastEx(mContext, mContext.getString(R.string.member_group_account));
                            return;
                        }

                        final int nGroupId = group.getId();
                        // memberGroup is the temporary group this app created, or null if there is
                        // none; nGroupId is the tapped section's group, which the create and
                        // delete calls below use.
                        MemberGroup memberGroup = mDispatchApp.getCreateTempgroup();
                        VehicleInfo vehicleInfo = mDispatchApp.findOrgVehicleWithVehiIdno(memberInfo.getName());

                        if (vehicleInfo != null) {
                            // A vehicle with pttType 0 is ignored without any message.
                            if (vehicleInfo.getPttType() == 0) {
                                return;
                            }
                            String strVehiName = vehicleInfo.getVehiName();
                            //如果已经在现有创建组里面
                            if (memberInfo.getTempGroup() == 1) {

                                if (memberGroup == null) {
                                    return;
                                }

                                int ret = -1;
                                // Deletes just this member when the temporary group has at least 3
                                // vehicles and this vehicle is not the logged-in account;
                                // otherwise the whole group is removed. For example, with 3
                                // vehicles a tap on another member deletes only that member, while
                                // with 2 the same tap removes the group.
                                if (!(memberGroup.getVehiCount() < 3 || strVehiName.equals(mDispatchApp.getAccount()))) {

                                    ret = NetStream.DelTempGroupMember(nGroupId, vehicleInfo.getTerminalId(), 1);
                                    if (ret == 0) {
                                        memberGroup.removeMemberInfo(strVehiName);
                                    }
                                } else {
                                    // Removing the group also clears the app's temporary-group
                                    // flag and resets the current group name to the idle text, so
                                    // the next add tap creates a new group.
                                    ret = NetStream.RemoveTempGroup(nGroupId);
                                    if (ret == 0) {
                                        mDispatchApp.RemoveGroupListEle(nGroupId);
                                        mDispatchApp.setIsCreateTempGroup(false);
                                        mDispatchApp.SetCurrentGropuName(mContext.getString(R.string.device_ptt_list_idle));
                                    }
                                }

                                // Success here is announced by a broadcast with this action; this
                                // delete path never calls notifyDataSetChanged itself.
                                if (ret == 0) {
                                    Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
                                    mContext.sendBroadcast(intent);
                                }

                            } else {
                                // With no temporary group yet, the first add creates one around
                                // the tapped member's terminal using the section's group id; on
                                // success nothing is changed locally here.
                                if (!mDispatchApp.isCreateTempGroup()) {
                                    int ret = NetStream.CreateTempGroup(nGroupId, vehicleInfo.getTerminalId(), 0, "");
                                    if (ret != 0) {
                                        Toast.makeText(mContext, mContext.getString(R.string.toast_create_team_fail), Toast.LENGTH_SHORT).show();
                                        mDispatchApp.setIsCreateTempGroup(false);
                                    }
                                } else {
                                    // Later adds join the existing temporary group. On success a
                                    // local copy of the member is appended with disId set to the
                                    // temporary group, status 1 and tempGroup 1, and the vehicle
                                    // count read by the 3-vehicle check above is raised.
                                    int ret = NetStream.AddTempGroupMember(memberGroup.getId(), vehicleInfo.getTerminalId(), 1);
                                    if (ret == 0) {
                                        MemberInfo rMember = new MemberInfo();
                                        rMember.setDisId(memberGroup.getId());
                                        rMember.setUserId(memberGroup.getUserId());
                                        rMember.setStatus(1);
                                        rMember.setName(memberInfo.getName());
                                        rMember.setPoliceName(memberInfo.getPoliceName());
                                        rMember.setTempGroup(1);
                                        rMember.setMemType(memberInfo.getMemType());
                                        rMember.setParentId(memberInfo.getParentId());
                                        rMember.setId(memberInfo.getId());

                                        memberGroup.addMemberInfo(rMember);
                                        memberGroup.addVehiCount();
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
            }

        }


    }

    /**
     * Footers carry no section data, so nothing is bound.
     */
    @Override
    protected void onBindSectionFooterViewHolder(GroupFooterHolder holder, int section) {


    }
}
