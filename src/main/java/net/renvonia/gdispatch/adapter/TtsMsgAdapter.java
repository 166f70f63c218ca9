/*
 * Shows TtsMessage items as tts_msg_item rows with the message text and its time. It uses
 * CustomBaseAdapter's two hooks: createConvertView inflates a row and tags it with a holder, and
 * freshConvertView reads that tag back and fills it for a position.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.renvonia.adapter.CustomBaseAdapter;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.model.TtsMessage;

public class TtsMsgAdapter extends CustomBaseAdapter<TtsMessage> {
	public TtsMsgAdapter(Context context) {
		super(context);
	}

	public TtsMsgAdapter(Context context, List<TtsMessage> list) {
		super(context, list);
	}

	@Override
	protected View createConvertView(int position) {
		View view = getLayoutInflater().inflate(R.layout.tts_msg_item, null);

		ViewHolder holder = new ViewHolder();

		holder.tvName = (TextView) view.findViewById(R.id.lyTtsReal_tvName);
		holder.tvTime = (TextView) view.findViewById(R.id.lyTtsMsg_tvTime);

		view.setTag(holder);

		return view;
	}

	@Override
	protected View freshConvertView(View convertView, int position) {
		// The cast relies on the row having been built by createConvertView, which sets this tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TtsMessage lsTtsMsg = getItem(position);

		holder.tvName.setText(lsTtsMsg.getMessage());
		holder.tvTime.setText(lsTtsMsg.getTime());

		return convertView;
	}

	static final class ViewHolder {
		public TextView tvName;
        public TextView tvTime;
	}
}
