package net.renvonia.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renvonia.common.util.DateUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.AlarminfoBean;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.holder.GroupAlarmInfoFooterHolder;
import net.renvonia.gdispatch.holder.GroupAlarmInfoHeaderHolder;
import net.renvonia.gdispatch.holder.GroupAlarmInfoHolder;

/**
 * One header per AlarminfoBean and one item per PushAlarmMsg in it. Items show only while their
 * section is expanded, and no section has a footer.
 */
public class AlarmInfoAdapter extends SectionedRecyclerViewAdapter<GroupAlarmInfoHeaderHolder, GroupAlarmInfoHolder, GroupAlarmInfoFooterHolder, RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private GDispatchApp mDispatchApp;
    private List<AlarminfoBean> mLstGroupAlarmInfo;

    /**
     * Keyed by section index. A missing key reads false, so every section starts collapsed, and
     * the state stays with the index, not the group, across setData.
     */
    private SparseBooleanArray mBooleanMap;//记录head展开状态的集合
    public OnItemClickListener mItemClickListener;

    public AlarmInfoAdapter(Context context, GDispatchApp app) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDispatchApp = app;
        mBooleanMap = new SparseBooleanArray();
    }

    /**
     * The list is kept by reference and the expansion map is not reset.
     */
    public void setData(List<AlarminfoBean> lstGroupAlarmInfo) {
        this.mLstGroupAlarmInfo = lstGroupAlarmInfo;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected int getSectionCount() {
        return mLstGroupAlarmInfo != null ? mLstGroupAlarmInfo.size() : 0;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // 获取对应区域的Item数量
        int count = 0;
        if (null != mLstGroupAlarmInfo) {
            AlarminfoBean groupAlarmInfo = mLstGroupAlarmInfo.get(section);
            if (null != groupAlarmInfo) {
                count = groupAlarmInfo.getLstAlarmInfo().size();
                //  判断各个section的title的Boolean值，如果是false，说明是合并状态，Item数量为0
                if (count >= 1 && !mBooleanMap.get(section)) {
                    count = 0;
                }

                if ((section == 0) && mBooleanMap.get(section)) {
                    count = groupAlarmInfo.getLstAlarmInfo().size();
                }
            }
        }
        return count;
    }

    @Override
    protected GroupAlarmInfoHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // 设置头部布局
        GroupAlarmInfoHeaderHolder headerHolder = new GroupAlarmInfoHeaderHolder(mInflater.inflate(R.layout.group_alarm_header_hotel_item, parent, false));
        return headerHolder;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(GroupAlarmInfoHeaderHolder holder, int section) {
        // 设置头部布局的数据
        if (mLstGroupAlarmInfo != null) {
            holder.mLlayoutGroupAlarmHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read at click time so each tap flips it. The whole list rebinds
                    // because item counts change.
                    final boolean isExpanded = mBooleanMap.get(section);
                    mBooleanMap.put(section, !isExpanded);
                    notifyDataSetChanged();
                }
            });
            // Line1 is never shown on the first header. Line2 shows when the section is expanded,
            // or on the first header when there are several sections. A single collapsed section
            // hides both.
            if (mBooleanMap.get(section)) {
                if (section == 0) {
                    holder.mVwGroupAlarmLine2.setVisibility(View.VISIBLE);
                    holder.mVwGroupAlarmLine1.setVisibility(View.INVISIBLE);
                } else {
                    holder.mVwGroupAlarmLine2.setVisibility(View.VISIBLE);
                    holder.mVwGroupAlarmLine1.setVisibility(View.VISIBLE);
                }
            } else {
                if (mLstGroupAlarmInfo.size() > 1) {
                    if (section == 0) {
                        holder.mVwGroupAlarmLine2.setVisibility(View.VISIBLE);
                        holder.mVwGroupAlarmLine1.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mVwGroupAlarmLine2.setVisibility(View.INVISIBLE);
                        holder.mVwGroupAlarmLine1.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mVwGroupAlarmLine2.setVisibility(View.INVISIBLE);
                    holder.mVwGroupAlarmLine1.setVisibility(View.INVISIBLE);
                }

            }
            if (mBooleanMap.get(section)) {
                holder.mImgGroupAlarmInfoShow.setBackgroundResource(R.drawable.alarm_info_down_bac);
            } else {
                holder.mImgGroupAlarmInfoShow.setBackgroundResource(R.drawable.alarm_info_up_bac);
            }

            // 赋值报警日期
            String mstrAlarmDate = mLstGroupAlarmInfo.get(section).getAlarmDate();
            holder.mTvGroupAlarmInfoDate.setText(mstrAlarmDate);

            // 赋值报警数量
            String mstrAlarmDatenum = String.valueOf(mLstGroupAlarmInfo.get(section).getLstAlarmInfo().size());
            holder.mTvGrouAlarmInfoNum.setText(mstrAlarmDatenum);
        }
    }

    @Override
    protected GroupAlarmInfoHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // 设置Item布局
        View view = mInflater.inflate(R.layout.group_alarm_info_hotel_item, parent, false);
        GroupAlarmInfoHolder itemHolder = new GroupAlarmInfoHolder(view);
        return itemHolder;
    }

    @Override
    protected void onBindItemViewHolder(GroupAlarmInfoHolder holder, final int section, final int position) {
        // 设置Item布局数据

        if (mLstGroupAlarmInfo != null) {
            // Items are cast to PushAlarmMsg; any other element type throws ClassCastException.
            String strAlarmInfoType = ((PushAlarmMsg) mLstGroupAlarmInfo.get(section).getLstAlarmInfo().get(position)).getAlarmTypeStr();

            String strAlarmInfoDes = ((PushAlarmMsg) mLstGroupAlarmInfo.get(section).getLstAlarmInfo().get(position)).getAlarmDesc();

            String strAlarmInfoTime = DateUtil.getFormatHourMin((((PushAlarmMsg) mLstGroupAlarmInfo.get(section).getLstAlarmInfo().get(position)).getTime()));

            holder.mTvGroupAlarmInfoType.setText(strAlarmInfoType);
            holder.mTvGroupAlarmInfoTime.setText(strAlarmInfoTime);
            holder.mTvGroupAlarmInfoDes.setText(strAlarmInfoDes);
            // Status 0 means unhandled; every other value counts as handled.
            if (((PushAlarmMsg) mLstGroupAlarmInfo.get(section).getLstAlarmInfo().get(position)).getHandelStatus() == 0) {
                holder.mTvGroupAlarmInfoHandle.setText("未处理");
            } else {
                holder.mTvGroupAlarmInfoHandle.setText("已处理");
            }
            // `section` and `position` are captured at bind time; a rebind after data changes
            // refreshes them.
            holder.mIvGroupAlarmInfoDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(section, position, v);
                    }
                }
            });

            // Reset on every bind because holders are recycled. Only the last item of the last
            // section hides its line.
            holder.mVwGroupAlarmInfoLine2.setVisibility(View.VISIBLE);

            if ((mLstGroupAlarmInfo.size() == (section + 1)) &&
                    (mLstGroupAlarmInfo.get(section).getLstAlarmInfo().size() == (position + 1))) {
                holder.mVwGroupAlarmInfoLine2.setVisibility(View.INVISIBLE);
            }

        }

    }


    @Override
    protected boolean hasFooterInSection(int section) {
        // The null holder and empty bind below rely on footers being off.
        return false;
    }

    @Override
    protected GroupAlarmInfoFooterHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindSectionFooterViewHolder(GroupAlarmInfoFooterHolder holder, int section) {

    }

    /**
     * 自定义点击回调接口
     *
     */
    public interface OnItemClickListener {
        public void onClick(int section, int position, View v);
    }
}
