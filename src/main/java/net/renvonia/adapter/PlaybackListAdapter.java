/*
 * Backs a list of playback search results in which each row shows the file time, its channel names
 * with the file type label, and a play button that reports the row position to a PlaybackItemClick
 * callback. Rows are built once in createConvertView, with their views cached in a ViewHolder tag,
 * and then refilled by freshConvertView. freshConvertView looks up the file's vehicle through
 * GDispatchApp to name the channels. Type 1 files are drawn in red and the rest in black.
 */
package net.renvonia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PlaybackListAdapter extends CustomBaseAdapter<SearchFile> {
    private Activity mActivity;

    public interface PlaybackItemClick {
        void onPlaybackItemClick(int position);
    }

    private PlaybackItemClick mItemClick;

    public PlaybackListAdapter(Activity context, PlaybackItemClick playbackItemClick) {
        super(context);
        mItemClick = playbackItemClick;
        mActivity = context;
    }

    /**
     * This constructor leaves mItemClick null, so play taps do nothing.
     */
    public PlaybackListAdapter(Activity context, List<SearchFile> fileList) {
        super(context, fileList);
        mActivity = context;
    }

    @Override
    protected View createConvertView(int position) {

        final View cv = getLayoutInflater().inflate(R.layout.playback_list_item, null);

        ViewHolder holder = new ViewHolder();
        holder.tvTime = cv.findViewById(R.id.lyPlaybackItem_tvTime);
        holder.tvType = cv.findViewById(R.id.lyPlaybackItem_tvType);
        holder.imgBtnPlay = (ImageButton)cv.findViewById(R.id.lyPlaybackItem_play);
        holder.imgSnapShot = (ImageView)cv.findViewById(R.id.lyPlaybackItem_imgSnapshot);

        cv.setTag(holder);

        return cv;
    }

    /**
     * Joins with commas the names of channels whose bit is set in the file's channel mask,
     * checking only bits 0 to chnCount-1; since >> binds tighter than &, each test is (mask >> i)
     * & 1. For example, mask 5 with 4 channels gives the names of channels 0 and 2. If no checked
     * bit is set, as with mask 4 and 2 channels, it falls back to the file's single channel.
     */
    protected String getFileChnInfo(VehicleInfo item, SearchFile fl) {
        Integer chnCount = item.getChnCount();

        int mask = fl.getChnMask();

        StringBuilder str = new StringBuilder();
        Boolean bFirst = true;

        for (int i = 0; i < chnCount; i++) {
            int tmp = mask >> i & 1;
            if (tmp > 0) {
                if (!bFirst) str.append(",");
                str.append(item.getChannelName(fl.getDevIdno(), i));
                bFirst = false;
            }
        }
        if (bFirst) {
            str.append(item.getChannelName(fl.getDevIdno(), fl.getChn()));
        }
        return str.toString();
    }

    @Override
    protected View freshConvertView(final View cv, final int position) {
        ViewHolder holder = (ViewHolder) cv.getTag();
        SearchFile fl = (SearchFile) getItem(position);
        VehicleInfo sVehicle = ((GDispatchApp) mActivity.getApplication()).findVehicleWithDevIdno(fl.getDevIdno());

        holder.tvTime.setText(fl.getFileTime());

        // Only a positive mask takes the multi-channel path; 0 or a negative mask shows the single
        // channel from getChn.
        if (fl.getChnMask() > 0) {
            holder.tvType.setText(getFileChnInfo(sVehicle, fl) + "   " + mActivity.getString(SearchFile.sGetFileTypeRsID(fl.getFileType())));
        }
        else {
            holder.tvType.setText(sVehicle.getChannelName(fl.getDevIdno(), fl.getChn()) + "   " + mActivity.getString(SearchFile.sGetFileTypeRsID(fl.getFileType())));
        }

        // Both colours are set in each branch since rows are reused.
        if (fl.getFileType() == 1) {
            holder.tvType.setTextColor(Color.RED);
            holder.tvTime.setTextColor(Color.RED);
        }
        else {
            holder.tvType.setTextColor(Color.BLACK);
            holder.tvTime.setTextColor(Color.BLACK);
        }

        // The listener is set again on every bind with the current position, so a reused row
        // reports the item it now shows.
        holder.imgBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null)
                    mItemClick.onPlaybackItemClick(position);
            }
        });

        cv.setBackgroundResource(R.drawable.list_item_selector);

        return cv;
    }

    static final class ViewHolder {
        public TextView tvLabelTime;
        public TextView tvTime;
        public TextView tvType;
        public ImageView imgSnapShot;
        public ImageButton imgBtnPlay;
    }

}
