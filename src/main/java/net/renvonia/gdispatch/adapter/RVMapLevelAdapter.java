/*
 * A RecyclerView adapter that shows each mapLevelLite as a round item labelled with its name. When
 * isSelect() is true the label is white on the hover background; otherwise it is gray on the
 * normal background. Clicking an item calls the registered OnItemClickListener with 0, the bound
 * position and the clicked view. The adapter itself never changes a selection flag, so callers
 * update the items and refresh.
 */
package net.renvonia.gdispatch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.mapLevelLite;

public class RVMapLevelAdapter extends RecyclerView.Adapter<RVMapLevelAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference. The isSelect flags on these items decide the highlight at the next bind.
     */
    private List<mapLevelLite> mLstLevel;
    private int mCount = 0;
    private OnItemClickListener mItemClickListener;
    private GDispatchApp gApp;

    public RVMapLevelAdapter(Context mContext, List<mapLevelLite> list,GDispatchApp gAp) {

        this.mContext = mContext;
        this.mLstLevel = list;
        gApp = gAp;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private RelativeLayout mRlyoutItem;

        public MyViewHolder(View view) {
            super(view);
            mRlyoutItem = view.findViewById(R.id.rllayout_map_levle_item);
            mTvTitle = view.findViewById(R.id.tv_map_level_item);
        }
    }

    @Override
    public int getItemCount() {
        // Also caches the size in mCount each time RecyclerView asks for the count.
        mCount = mLstLevel.size();
        return mCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        if(mLstLevel.size() > 0) {
            String strTitle = mLstLevel.get(position).getName();
            holder.mTvTitle.setText(strTitle);

            // Both branches set the colour and the background, so a recycled holder never keeps
            // the previous item's highlight.
            if(mLstLevel.get(position).isSelect() == true)
            {
                holder.mTvTitle.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                holder.mRlyoutItem.setBackground(mContext.getDrawable(R.drawable.input_shade_map_level_circle_hover));
            }
            else
            {
                holder.mTvTitle.setTextColor(ContextCompat.getColor(mContext,R.color.gray4));
                holder.mRlyoutItem.setBackground(mContext.getDrawable(R.drawable.input_shade_map_level_circle_normal));
            }

            // position is fixed when this listener is created, so after items move the rows must
            // be rebound for clicks to report current indices.
            holder.mRlyoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onClick(0, position, view);
                }
            });
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflating against parent with attachToRoot false keeps the item's XML layout parameters
        // and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_level_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    public interface OnItemClickListener {
        void onClick(int parent,int position,View v);
    }

}
