/*
 * Holds a group header row in a RecyclerView: group image and name, an arrow image and arrow
 * label, a status label inside its own layout, and an outer info layout. The views are looked up
 * once in the constructor and exposed as public fields for the adapter to bind.
 */
package net.renvonia.gdispatch.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

/**
 * 分组头部
 */
public class GroupHeaderHolder extends RecyclerView.ViewHolder {
    public ImageView mIvGroup;
    public TextView mTvGroup;
    public ImageView mIvGroupArrow;
    public TextView mTvGroupArrow;
    public TextView mTvGroupStatus;
    public LinearLayout mLayoutGroupStatus;

    public LinearLayout mLayoutGroupInfo;

    public GroupHeaderHolder(View itemView) {
        super(itemView);
        // Lookup runs once per holder, so a recycled header keeps these references; the adapter
        // must set the arrow and status views on each bind, or values from the previous group stay
        // visible.
        initView(itemView);
    }

    private void initView(View rootview) {
        mIvGroup = (ImageView) rootview.findViewById(R.id.iv_group);
        mTvGroup = (TextView) rootview.findViewById(R.id.tv_group);
        mIvGroupArrow = (ImageView) rootview.findViewById(R.id.iv_group_arrow);
        mTvGroupArrow = (TextView) rootview.findViewById(R.id.tv_group_arrow);
        mTvGroupStatus = (TextView) rootview.findViewById(R.id.tv_group_status);
        mLayoutGroupStatus = (LinearLayout) rootview.findViewById(R.id.layout_group_status);
        // Uses the id layout_group_info, so the inflated layout must contain a LinearLayout with
        // that id, or the cast fails.
        mLayoutGroupInfo= (LinearLayout) rootview.findViewById(R.id.layout_group_info);
    }
}
