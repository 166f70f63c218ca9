/*
 * Lists device due-date reminders in a RecyclerView, with one footer row after the data that holds
 * a loading bar. Item rows show a reminder type, the date, the vehicle id and the company from
 * each DeviceLiteDueRe. The footer hides once setLoadFinshedStatus(true) has been called and the
 * adapter is rebound. Positions are split between items and footer by getItemViewType, using the
 * count that getItemCount returns.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.DeviceLiteDueRe;

public class DueReDevListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private Context mContext;
    /**
     * The caller's list reference is kept. Items the caller adds show up only after a notify call.
     */
    private List<DeviceLiteDueRe> data;
    private LayoutInflater inflater;
    private GDispatchApp gDispatchApp;
    public OnItemClickListener mItemClickListener;
    private boolean mIsLoadFinshed;

    public DueReDevListAdapter(Context context, List<DeviceLiteDueRe> data, GDispatchApp appCtx) {
        this.mContext = context;
        this.data = data;
        this.gDispatchApp = appCtx;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Each new view inflates through a fresh LayoutInflater.from call, using the adapter's
            // context rather than the parent's.
            View view = LayoutInflater.from(mContext).inflate(R.layout.due_reminder_details_item, parent, false);
            return new DueReItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_recycler_foot, parent, false);
            return new DueReFootViewHolder(foot_view);
        }
        // Not reached, because getItemViewType only yields the two types handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DueReItemViewHolder) {
            // When getItemCount is nonzero the list is non-empty, so in practice this check always
            // passes.
            if (data.size() > 0) {

                String dueReType = "";
                // Only type 0 has a label. Any other type shows an empty string, which also clears
                // a recycled row's old text.
                if (data.get(position).getType() == 0) {
                    dueReType = mContext.getString(R.string.mine_due_reminder1);
                }

                DueReItemViewHolder dueReItemViewHolder = ((DueReItemViewHolder) holder);
                dueReItemViewHolder.mTvDueReType.setText(dueReType);
                dueReItemViewHolder.mTvDueReDate.setText(data.get(position).getDateStr());
                dueReItemViewHolder.mTvDueReVelNo.setText(data.get(position).getVehiIdno());
                dueReItemViewHolder.mTvDueReCompany.setText(data.get(position).getCompany());
            }

        } else {
            // Reached only by the last position, which is always the footer holder.
            if (mIsLoadFinshed) {
                ((DueReFootViewHolder) holder).mLLayoutItemFoot.setVisibility(View.GONE);
            } else {
                ((DueReFootViewHolder) holder).mLLayoutItemFoot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stored only. The footer picks it up the next time it is bound.
     */
    public void setLoadFinshedStatus(boolean isFinshed){
        this.mIsLoadFinshed = isFinshed;
    }

    /**
     * Stored for later use. No view in the shown binding calls it.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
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
        // Three reminders give 4 positions, with the footer at index 3. An empty list gives 0, so
        // no footer is shown.
        return data.size() == 0 ? 0 : data.size() + 1;
    }

    class DueReItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDueReVelNo;
        private TextView mTvDueReCompany;
        private TextView mTvDueReType;
        private TextView mTvDueReDate;

        public DueReItemViewHolder(View itemView) {
            super(itemView);
            mTvDueReVelNo = (TextView) itemView.findViewById(R.id.tv_duere_velno);
            mTvDueReCompany = (TextView) itemView.findViewById(R.id.tv_duere_company);
            mTvDueReType = (TextView) itemView.findViewById(R.id.tv_duere_type);
            mTvDueReDate = (TextView) itemView.findViewById(R.id.tv_duere_date);
        }
    }

    // FootView ViewHolder
    class DueReFootViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLLayoutItemFoot;

        /**
         * Uses the same footer layout id as AlarmOneAdapter.
         */
        public DueReFootViewHolder(View footerView) {
            super(footerView);
            mLLayoutItemFoot = (LinearLayout) footerView.findViewById(R.id.llayout_item_recycler_foot);
        }
    }

    // item里控件点击事件监听接口
    public interface OnItemClickListener {
        public void onClick(int position, View view);
    }
}
