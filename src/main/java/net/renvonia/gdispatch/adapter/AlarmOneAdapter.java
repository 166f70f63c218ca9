/*
 * Feeds a RecyclerView with alarm rows built from a caller-owned list of PushAlarmVehicleInfo,
 * plus one trailing footer row that shows a loading bar. getItemCount adds the footer slot,
 * getItemViewType marks the last position as the footer, and onCreateViewHolder/onBindViewHolder
 * build and fill the matching holder. The footer is visible until setLoadFinshedStatus(true) is
 * called and the adapter is rebound. Each row reports clicks on its body and on its delete button
 * through one OnItemClickListener.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renvonia.common.util.DateUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;

public class AlarmOneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private Context mContext;
    /**
     * The constructor keeps the caller's list reference, so changes made by either side show up in
     * the other. It is null after the one-argument constructor, and getItemCount would then fail
     * until flashData supplies a list.
     */
    private List<PushAlarmVehicleInfo> data;
    private LayoutInflater inflater;
    private GDispatchApp gViewerApp;
    public OnItemClickListener mItemClickListener;
    /**
     * Read only when the footer is bound, so a change takes effect on the next bind, such as after
     * notifyDataSetChanged.
     */
    private boolean mIsLoadFinshed;

    public AlarmOneAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    public AlarmOneAdapter(Context context, List<PushAlarmVehicleInfo> data, GDispatchApp appCtx) {
        this.mContext = context;
        this.data = data;
        this.gViewerApp = appCtx;
        this.inflater = LayoutInflater.from(mContext);
    }

    //用于更新数据
    public void flashData(List<PushAlarmVehicleInfo> listData) {
        // Replaces the list reference and redraws every row, including the footer.
        this.data = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    public void setLoadFinshedStatus(boolean isFinshed){
        this.mIsLoadFinshed = isFinshed;
    }

    //用于addItem
    public void addData(PushAlarmVehicleInfo itemBean) {
        // Appends without notifying, so the caller must trigger a redraw for the new row to
        // appear.
        data.add(itemBean);
    }

    public List<PushAlarmVehicleInfo> getData(){
        return  data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.alarm_event_item_recycler, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_recycler_foot, parent, false);
            return new FootViewHolder(foot_view);
        }
        // Not reached in practice, because getItemViewType only returns TYPE_ITEM or TYPE_FOOTER.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {

            //判断当前数据是否大于零
            if (data.size() > 0) {
                if (gViewerApp != null) {
                    // Called on every bind when an app object was passed in. With the one-argument
                    // or null-app constructor this lookup is skipped.
                    gViewerApp.findVehiAlarmInfoWithGuid(data.get(position).getAlarmGuid());  //根据GUID获取报警信息
                }

                //设置警员(vehicle)、时间、事件类型
                ((ItemViewHolder) holder).mTvPoliceName.setText(data.get(position).getVehiIDNO());
                // When the time is null the TextView keeps whatever a recycled row showed before.
                if (data.get(position).getTime() != null) {
                    // 计算和显示时间
                    String tvTime;
                    tvTime=DateUtil.CalculateTime(mContext,data.get(position).getTime());
                    ((ItemViewHolder) holder).mTvTime.setText(tvTime);
                }

                //设置报警数量
                ((ItemViewHolder) holder).mTvAlarmNumber.setVisibility(View.VISIBLE);
                // Caps the badge at three characters: 42 shows "42", 99 shows "99", 150 shows
                // "99+". The value is unboxed, so a null count throws.
                Integer intNum = data.get(position).getAlarmNum();
                String tvNum = intNum.toString();
                if (intNum > 99){
                    tvNum = "99+";
                }
                ((ItemViewHolder) holder).mTvAlarmNumber.setText(tvNum);
                //设置报警类型
                ((ItemViewHolder) holder).mTvAlarmType.setText(data.get(position).getAlarmTypeStr());

                //设置item子项点击事件监听
                ((ItemViewHolder) holder).mRlayoutAlarmMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mItemClickListener != null) {
                            // Reports type 0, the same as the delete button, so the receiver can
                            // only tell the two apart by the View passed in.
                            mItemClickListener.onClick(0,position, view);
                        }
                    }
                });

                //设置Delete事件监听
                ((ItemViewHolder) holder).mBnAlarmDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            // Same type 0 as the row click. Deleting from the list is left to the
                            // listener.
                            mItemClickListener.onClick(0,position, v);
                        }
                    }
                });
            }

        } else {
            // Only a FootViewHolder reaches this branch, because the last position is always typed
            // as footer.
            if (mIsLoadFinshed) {
                ((FootViewHolder) holder).mLLayoutItemFoot.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).mLLayoutItemFoot.setVisibility(View.VISIBLE);
            }
        }
    }

    // 确定每个位置的视图类型，普通类型和底部加载栏显示类型
    @Override
    public int getItemViewType(int position) {
        // 判断最后一个位置View
        if ((position + 1) == getItemCount()) {
            //最后一个View类型是FootView
            return TYPE_FOOTER;
        } else {
            //普通类型View
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Five alarms give 6 positions: 0–4 are items and 5 is the footer. An empty list gives 0,
        // so no footer is shown.
        return data.size() == 0 ? 0 : data.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the default id, since this adapter does not declare stable ids.
        return super.getItemId(position);
    }

    //子项ViewHolder
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvAlarmType;          //  防疲劳
        private TextView mTvTime;               //  20-12-10 20:01:01
        private TextView mTvPoliceName;         //  京S123456
        private TextView mTvAlarmNumber;        //  8
        private RelativeLayout mRlayoutAlarmMain;
        private Button mBnAlarmDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvAlarmType = (TextView) itemView.findViewById(R.id.alarm_event_type);
            mTvTime = (TextView) itemView.findViewById(R.id.alarm_event_time);
            mTvPoliceName = (TextView) itemView.findViewById(R.id.alarm_event_police_name);
            mTvAlarmNumber = (TextView) itemView.findViewById(R.id.alarm_event_alarmNumber);
            mRlayoutAlarmMain = (RelativeLayout) itemView.findViewById(R.id.alarm_event_main);
            mBnAlarmDelete = (Button) itemView.findViewById(R.id.alarm_event_delete);
        }
    }

    // FootView ViewHolder
    class FootViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLLayoutItemFoot;

        public FootViewHolder(View footerView) {
            super(footerView);
            // The footer layout is shared with DueReDevListAdapter.
            mLLayoutItemFoot = (LinearLayout) footerView.findViewById(R.id.llayout_item_recycler_foot);
        }
    }

    // item里控件点击事件监听接口
    public interface OnItemClickListener {
        public void onClick(int type, int position, View view);
    }
}
