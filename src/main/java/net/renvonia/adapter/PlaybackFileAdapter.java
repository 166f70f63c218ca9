/*
 * Fills a Gallery with playback search results, one cell per SearchFile, showing its channel name,
 * begin time and end time. createConvertView inflates a cell and stores its three TextViews in a
 * ViewHolder tag, and freshConvertView reads that tag back to refill the cell for a given index.
 * The channel name comes from the vehicle that GDispatchApp finds by the file's device id number.
 * Text colour marks the file: blue while playing, red for file type 1, black otherwise.
 */
package net.renvonia.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

import net.renvonia.common.util.DateUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PlaybackFileAdapter extends CustomBaseAdapter<SearchFile> {

    /**
     * Kept as an Activity so freshConvertView can reach GDispatchApp through getApplication.
     */
    protected Activity mActivity = null;

    public PlaybackFileAdapter(Activity context) {
        super(context);
        mActivity = context;
    }

    public PlaybackFileAdapter(Activity context, List<SearchFile> fileList) {
        super(context, fileList);
        mActivity = context;
    }

    @Override
    protected View createConvertView(int position) {

        View cv = getLayoutInflater().inflate(R.layout.playback_gallery_item, null);

        ViewHolder holder = new ViewHolder();
        holder.tvName1 = (TextView) cv.findViewById(R.id.lyFileItem_name1);
        holder.tvName2 = (TextView) cv.findViewById(R.id.lyFileItem_name2);
        holder.tvName3 = (TextView) cv.findViewById(R.id.lyFileItem_name3);

        cv.setTag(holder);

        // Gallery.LayoutParams takes pixels, so each cell is 180 by 140 pixels whatever the screen
        // density.
        Gallery.LayoutParams param = new Gallery.LayoutParams(180, 140);
        cv.setLayoutParams(param);

        return cv;
    }

    @Override
    protected View freshConvertView(View cv, int index) {
        ViewHolder holder = (ViewHolder) cv.getTag();
        SearchFile fl = (SearchFile) getItem(index);
        VehicleInfo sVehicle = ((GDispatchApp) mActivity.getApplication()).findVehicleWithDevIdno(fl.getDevIdno());
        holder.tvName1.setText(sVehicle.getChannelName(fl.getDevIdno(), fl.getChn()));
        // Begin and end times are formatted by DateUtil.secondSwitchHourString.
        holder.tvName2.setText(DateUtil.secondSwitchHourString(fl.getBeginTime()));
        holder.tvName3.setText(DateUtil.secondSwitchHourString(fl.getEndTime()));

        // Every branch sets all three colours because cells are reused; without that a cell would
        // keep the previous file's colour.
        if (fl.getIsPlaying()) {
            holder.tvName1.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
            holder.tvName2.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
            holder.tvName3.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
        } else {
            if (fl.getFileType() != 1) {
                holder.tvName1.setTextColor(mContext.getResources().getColor(android.R.color.black));
                holder.tvName2.setTextColor(mContext.getResources().getColor(android.R.color.black));
                holder.tvName3.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
            else {
                holder.tvName1.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.tvName2.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.tvName3.setTextColor(mContext.getResources().getColor(R.color.red));
            }

        }

        return cv;
    }

    static final class ViewHolder {
        public TextView tvName1;
        public TextView tvName2;
        public TextView tvName3;
    }

}
