/*
 * Shows saved login accounts in a dropdown list, each with a delete icon. Taps are not handled
 * here. They are posted as Messages to the Handler passed in, where what 1 carries the tapped
 * index under "selIndex" and what 2 carries it under "delIndex". The adapter never changes its
 * list, so the handler owner must remove the entry and refresh the list.
 */
package net.renvonia.gdispatch.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.model.UserLoginLite;

public class LoginOptionsAdapter extends BaseAdapter {
	private Activity activity = null;
	private Handler handler = null;
	private List<UserLoginLite> mList;

	public LoginOptionsAdapter(Activity activity, Handler handler, List<UserLoginLite> list) {
		this.activity = activity;
		this.handler = handler;
		this.mList = list;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.login_option_item,
					null);
			holder.textView = convertView.findViewById(R.id.item_text);
			holder.delImage = convertView.findViewById(R.id.delImage);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(mList.get(position).getAccount());
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The position is captured at bind time, so the receiver must read it against the
				// list as it stood then.
				bundle.putInt("selIndex", position);
				message.setData(bundle);
				message.what =1;
				handler.sendMessage(message);
			}
		});

		holder.delImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Deletion only sends the index. The list and the view stay unchanged until the
				// handler's owner acts.
				bundle.putInt("delIndex", position);
				message.setData(bundle);
				message.what =2;
				handler.sendMessage(message);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView delImage;
	}

}
