/*
 * Holds a group-list footer row for a RecyclerView, finding its layout once at construction so the
 * adapter can use the public field.
 */
package net.renvonia.gdispatch.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

/**
 * 分组底部
 */
public class GroupFooterHolder extends RecyclerView.ViewHolder {

    public LinearLayout mLayoutGroupFooterInfo;

    public GroupFooterHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View rootview) {
        mLayoutGroupFooterInfo = (LinearLayout) rootview.findViewById(R.id.layout_group_footer);
    }
}
