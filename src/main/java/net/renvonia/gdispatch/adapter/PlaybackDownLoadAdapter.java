/*
 * An adapter that shows each DownLoadLite as a row with its date, time, type and schedule text.
 * getView inflates a row the first time and caches its views in a ViewHolder stored as the view's
 * tag, then refills that row when it is reused. Row clicks reach one OnItemClickListener with a
 * second argument of 0, while setTouchOnItemClickListener lets other code send the same callback
 * with 1. A layout listener on each row records the latest row width for getItemWidth.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.model.DownLoadLite;

public class PlaybackDownLoadAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held as passed, not copied. After the list changes, the adapter must be notified before rows
     * refresh.
     */
    private List<DownLoadLite> mList;
    private OnItemClickListener mItemClickListener;
    /**
     * Updated whenever a row is laid out.
     */
    private int mWidth = 0;

    public PlaybackDownLoadAdapter(Context context, List<DownLoadLite> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with its item when the list changes.
        return position;
    }

    public int getItemWidth(){
        return mWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent ignores the root layout parameters in the item XML.
            view = LayoutInflater.from(mContext).inflate(R.layout.playback_download_item, null);

            viewHolder.rlDownLoadItem = view.findViewById(R.id.lyPlaybackDownLoadItem_lyitem);
            viewHolder.tvDownLoadDate = view.findViewById(R.id.lyPlaybackDownLoadItem_tvTimeDate);
            viewHolder.tvDownLoadTime = view.findViewById(R.id.lyPlaybackDownLoadItem_tvTime);
            viewHolder.tvDownLoadType = view.findViewById(R.id.lyPlaybackDownLoadItem_tvType);
            viewHolder.tvDownLoadSchedule = view.findViewById(R.id.lyPlaybackDownLoadItem_tvSchedule);

            // Added only when a row is first inflated, so each row view carries one listener.
            // Every row writes the same field, so the width is that of whichever row was laid out
            // last.
            viewHolder.rlDownLoadItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mWidth = right - left;
                }
            });
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (mList.size() > 0) {

            viewHolder.tvDownLoadDate.setText(mList.get(position).getDate());
            viewHolder.tvDownLoadTime.setText(mList.get(position).getTime());
            viewHolder.tvDownLoadType.setText(mList.get(position).getType());

            viewHolder.tvDownLoadSchedule.setText(mList.get(position).getSchedule());
        }
        // Set on every bind, replacing the previous listener, so a recycled row reports its
        // current position rather than the one it was inflated for.
        viewHolder.rlDownLoadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(position, 0);
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        public RelativeLayout rlDownLoadItem;
        public TextView tvDownLoadDate;
        public TextView tvDownLoadTime;
        public TextView tvDownLoadType;

        public TextView tvDownLoadSchedule;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    /**
     * Calls the listener with where = 1 for pos without any row being clicked. Nothing happens if
     * no listener is set.
     */
    public void setTouchOnItemClickListener(int pos) {
        if (mItemClickListener != null) {
            mItemClickListener.onClick(pos, 1);
        }
    }

    public int setnDownLoadTvSchedule(int pro){

        return 0;
    }

    public interface OnItemClickListener {
        void onClick(int position,int where );
    }
}
