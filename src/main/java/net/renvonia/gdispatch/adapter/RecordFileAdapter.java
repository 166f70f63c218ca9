/*
 * Shows FileInfo entries as fixed-size Gallery items, each labelled with the file's time. The
 * label is coloured blue when the file is flagged as playing and black otherwise.
 */
package net.renvonia.gdispatch.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

import net.renvonia.adapter.CustomBaseAdapter;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.model.FileInfo;

public class RecordFileAdapter extends CustomBaseAdapter<FileInfo> {
    protected Activity mActivity;

    public RecordFileAdapter(Activity ctx) {
        super(ctx);
        mActivity = ctx;
    }

    public RecordFileAdapter(Activity ctx, List<FileInfo> list) {
        super(ctx, list);
        mActivity = ctx;
    }

	@Override
	protected View createConvertView(int position) {
		View view = getLayoutInflater().inflate(R.layout.record_gallery_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.lyFileItem_name1);
        view.setTag(holder);
        // Gallery children need Gallery.LayoutParams. The values 180 by 140 are raw pixels, not
        // dp, so the item's physical size varies with screen density.
        view.setLayoutParams(new Gallery.LayoutParams(180, 140));
        return view;
	}

	@Override
	protected View freshConvertView(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		FileInfo fInfo = getItem(position);

        holder.tvName.setText(fInfo.time);

		// Both branches set a colour, so a recycled item never keeps the blue of a file that was
		// playing earlier.
		if(fInfo.isPlaying){
            holder.tvName.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
        }else{
            holder.tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        return convertView;
	}

	static final class ViewHolder {
        TextView tvName;
    }
}
