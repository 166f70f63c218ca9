/*
 * Holds one alarm-info entry row in a RecyclerView: a delete image, labels for type, time,
 * description and handling, and a divider view. The fields are looked up once in the constructor
 * and are public, so the adapter can set text, visibility and click handlers directly.
 */
package net.renvonia.gdispatch.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

/**
 * 报警信息子项
 */
public class GroupAlarmInfoHolder extends RecyclerView.ViewHolder {
    public ImageView mIvGroupAlarmInfoDel;
    public TextView mTvGroupAlarmInfoType;
    public TextView mTvGroupAlarmInfoTime;
    public TextView mTvGroupAlarmInfoDes;
    public TextView mTvGroupAlarmInfoHandle;
    public View mVwGroupAlarmInfoLine2;

    public GroupAlarmInfoHolder(View itemView) {
        super(itemView);
        // Lookup happens during construction, so a RecyclerView that recycles this holder reuses
        // these references; the adapter must reset every field on each bind to avoid showing stale
        // values.
        initView(itemView);
    }

    private void initView(View rootview) {
        mIvGroupAlarmInfoDel = (ImageView) rootview.findViewById(R.id.img_group_alarm_info_del);
        mTvGroupAlarmInfoType = (TextView) rootview.findViewById(R.id.tv_group_alarm_info_type);
        mTvGroupAlarmInfoTime = (TextView) rootview.findViewById(R.id.tv_group_alarm_info_time_value);
        mTvGroupAlarmInfoDes = (TextView) rootview.findViewById(R.id.tv_group_alarm_info_des_value);
        mTvGroupAlarmInfoHandle = (TextView) rootview.findViewById(R.id.tv_group_alarm_info_handle);
        mVwGroupAlarmInfoLine2 = (View)rootview.findViewById(R.id.vw_group_alarm_info_line2);

    }
}
