/*
 * Holds the footer row of the alarm-info list for a RecyclerView; it looks up its layout once in
 * the constructor, so the adapter can reach it through a public field.
 */
package net.renvonia.gdispatch.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

/**
 * 报警信息底部
 */
public class GroupAlarmInfoFooterHolder extends RecyclerView.ViewHolder {

    public LinearLayout mLayoutGroupFooterInfo;

    public GroupAlarmInfoFooterHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View rootview) {
        mLayoutGroupFooterInfo = (LinearLayout) rootview.findViewById(R.id.layout_group_footer);
    }
}
