package net.renvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List&lt;T&gt;: a subclass makes a row view (createConvertView, once per view) and fills it
 * for a position (freshConvertView, every time).
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mList;

	public CustomBaseAdapter(Context context) {
		mContext = context;
	}

	public CustomBaseAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}

	public void setData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void clear() {
		mList = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(position);
		}
		return freshConvertView(convertView, position);
	}

	protected abstract View createConvertView(int position);

	protected abstract View freshConvertView(View convertView, int position);
}
