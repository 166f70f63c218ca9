/*
 * Holds the header row of an alarm-info group in a RecyclerView: an indicator image, the header
 * layout, a date label, a count label and two divider views. All of them are looked up once when
 * the holder is built, so the adapter binds through the public fields without searching the view
 * again.
 */
package net.renvonia.gdispatch.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

/**
 * 报警信息头部
 */
public class GroupAlarmInfoHeaderHolder extends RecyclerView.ViewHolder {
    public ImageView mImgGroupAlarmInfoShow;
    public LinearLayout mLlayoutGroupAlarmHeader;
    public TextView mTvGroupAlarmInfoDate;
    public TextView mTvGrouAlarmInfoNum;

    public View mVwGroupAlarmLine1;
    public View mVwGroupAlarmLine2;

    public GroupAlarmInfoHeaderHolder(View itemView) {
        super(itemView);
        // initView runs inside the constructor, so every field is set before any bind. An id that
        // is missing from the inflated layout leaves its field null.
        initView(itemView);
    }

    private void initView(View rootview) {
        mImgGroupAlarmInfoShow = (ImageView) rootview.findViewById(R.id.img_group_alarm_info_show);
        mLlayoutGroupAlarmHeader = (LinearLayout) rootview.findViewById(R.id.layout_group_alarm_header);
        mTvGroupAlarmInfoDate = (TextView) rootview.findViewById(R.id.tv_group_alarm_info_date);
        // This label uses the id tv_alarm_info_num, which has no group_ prefix, so renaming ids in
        // the layout must keep it.
        mTvGrouAlarmInfoNum = (TextView) rootview.findViewById(R.id.tv_alarm_info_num);
        mVwGroupAlarmLine1 = (View) rootview.findViewById(R.id.vw_group_line1);
        mVwGroupAlarmLine2 = (View) rootview.findViewById(R.id.vw_group_line2);

    }
}
