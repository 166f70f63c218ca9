/*
 * Builds a menu strip of icon-and-label items for a RecyclerView, where the position alone picks
 * the entry: video, track, playback, info, then talkback. SetParamMyAdapter must run before
 * binding, because onBindViewHolder reads strings from the activity and getItemCount returns the
 * count given there. Taps are forwarded with their position to an optional OnMapClickListener, and
 * setIsTalkBack chooses the talkback icon.
 */
package net.renvonia.gdispatch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

public class RecyclerViewMapAdapter extends RecyclerView.Adapter<RecyclerViewMapAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The number of items shown; with 0, nothing is bound. Positions 5 and above get an empty
     * label and keep whatever icon the recycled holder already had.
     */
    private int mCount;
    private Activity mActivity;
    private GDispatchApp gDispatchApp = null;

    public OnMapClickListener mMapClickListener;
    /**
     * Affects only position 4's icon, and a change shows only once that item is bound again.
     */
    private boolean mIsTalkback = false;

    /**
     * The count picks how many entries from the fixed order appear; for example, a count of 3
     * shows only video, track and playback.
     */
    public void SetParamMyAdapter(GDispatchApp app,Activity activity,int count){
        gDispatchApp = app;
        mActivity = activity;
        mCount = count;
    }

    public void setOnMapClickListener(OnMapClickListener listener){
        this.mMapClickListener = listener;
    }

    public void setIsTalkBack(boolean isTalkback){
        this.mIsTalkback = isTalkback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // while leaving the attachment to RecyclerView.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_layout_map_item,parent,false);

        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        String titleStr = "";
        if(position == 0){
            titleStr = mActivity.getString(R.string.devlist_menu_video);
            holder.iv_title.setImageResource(R.drawable.btn_play);
        }else if(position == 1){
            titleStr = mActivity.getString(R.string.devlist_menu_track);
            holder.iv_title.setImageResource(R.drawable.btn_track);
        }else if(position == 2){
            titleStr = mActivity.getString(R.string.devlist_menu_playback);;
            holder.iv_title.setImageResource(R.drawable.btn_playback);
        }else if(position == 3){
            titleStr = mActivity.getString(R.string.devlist_menu_info);;
            holder.iv_title.setImageResource(R.drawable.btn_tts);
        }else if(position == 4){
            titleStr = ""+mActivity.getString(R.string.preview_toolbar_talkback);
            // false shows btn_talkback_enter and true shows btn_talkback.
            if(!mIsTalkback){
                holder.iv_title.setImageResource(R.drawable.btn_talkback_enter);
            }else{
                holder.iv_title.setImageResource(R.drawable.btn_talkback);
            }
        }

        holder.tv_title.setText(titleStr);

        // A new listener per bind captures the bound position. The listener field is read at click
        // time, so one set after binding still receives taps, and with none set the tap does
        // nothing.
        holder.mLayoutMapItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMapClickListener!= null){
                    mMapClickListener.onClick(position,v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCount;
    }


    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_title;
        TextView tv_title;
        private LinearLayout mLayoutMapItem;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_title = (ImageView) itemView.findViewById(R.id.iv_map_image);
            tv_title = (TextView) itemView.findViewById(R.id.tv_map_title);
            mLayoutMapItem = (LinearLayout)itemView.findViewById(R.id.layout_page_map_item);
        }
    }

    public interface OnMapClickListener{
        void onClick(int postion, View view);
    }
}
