/*
 * Lists strings from a FixSizeLinkedList in a RecyclerView, each row holding a text view and a
 * delete icon. Taps on non-empty rows are reported through OnItemClickListener with which set to 1
 * for the text or 2 for the delete icon, plus the position. Empty rows hide the delete icon and
 * ignore text taps. The one-argument constructor leaves the data null, yet getItemCount and
 * onBindViewHolder both read it.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.common.util.FixSizeLinkedList;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

public class TextDeliveryAdapter extends RecyclerView.Adapter<TextDeliveryAdapter.ViewHoder>  {

    private LayoutInflater inflater;
    /**
     * Set only by the three-argument constructor; it is dereferenced on every count and bind.
     */
    private FixSizeLinkedList<String> data;
    private GDispatchApp gDispatchApp;
    private Context mContext;
    public OnItemClickListener mItemClickListener;

    public TextDeliveryAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public TextDeliveryAdapter(Context context, FixSizeLinkedList<String> params, GDispatchApp gDispatchApp){
        mContext = context;
        data = params;
        this.gDispatchApp = gDispatchApp;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mItemClickListener = listener;
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.text_delivery_item,parent,false);
        ViewHoder viewHoder = new ViewHoder(view);
        return viewHoder;
    }

    @Override
    public void onBindViewHolder(ViewHoder hoder, final int position) {
        // An empty string marks a blank slot. For "hi" at position 3, tapping the text calls
        // onClick(1, 3, v) and tapping the delete icon calls onClick(2, 3, v).
        if(!data.get(position).isEmpty()){
            hoder.mTvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is not null-checked here, so one must be set before any
                    // non-empty row can be tapped.
                    mItemClickListener.onClick(1,position,v);
                }
            });

            hoder.mIvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onClick(2,position,v);
                }
            });

            hoder.mIvDel.setVisibility(View.VISIBLE);
        }else{
            // Removes the text listener a recycled non-empty row may still carry. The delete icon
            // keeps its old listener but is hidden.
            hoder.mTvText.setOnClickListener(null);
            hoder.mIvDel.setVisibility(View.GONE);
        }
        hoder.mTvText.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    class ViewHoder extends RecyclerView.ViewHolder {
        TextView mTvText;
        ImageView mIvDel;

        public ViewHoder(View itemView) {
            super(itemView);
            mTvText = (TextView) itemView.findViewById(R.id.tv_text_delivery_item);
            mIvDel = (ImageView) itemView.findViewById(R.id.im_text_delivery_item);
        }
    }

    public interface OnItemClickListener{
        void onClick(int which,int postion,View view);
    }
}
