/*
 * Holds one group-member row in a RecyclerView: a member image, an info label, two status labels
 * each inside its own layout, and the row's root layout. The views are looked up once in the
 * constructor and exposed as public fields.
 */
package net.renvonia.gdispatch.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

public class GroupMemberHolder extends RecyclerView.ViewHolder {
    public ImageView mIvMember;
    public TextView mTvMemberInfo;
    public TextView mTvMemberStatus1;
    public TextView mTvMemberStatus2;
    public LinearLayout mLayMemberStatus1, mLayMemberStatus2;
    public RelativeLayout mRlayMember;

    public GroupMemberHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * The generic findViewById infers each field's type, so no casts are written; a wrong view
     * type in the layout fails at runtime with ClassCastException.
     */
    private void initView(View rootview) {
        mIvMember = rootview.findViewById(R.id.iv_group_member);
        mTvMemberInfo = rootview.findViewById(R.id.tv_group_member_info);
        mTvMemberStatus1 = rootview.findViewById(R.id.tv_group_member_status_1);
        mTvMemberStatus2 = rootview.findViewById(R.id.tv_group_member_status_2);
        mLayMemberStatus1 = rootview.findViewById(R.id.lay_group_member_status_1);
        mLayMemberStatus2 = rootview.findViewById(R.id.lay_group_member_status_2);
        mRlayMember = rootview.findViewById(R.id.rl_group_member);
    }
}
