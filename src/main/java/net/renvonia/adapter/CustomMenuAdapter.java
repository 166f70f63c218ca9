package net.renvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.renvonia.gdispatch.R;

/**
 * Menu of icon and label pairs, one row per pair.
 */
public class CustomMenuAdapter extends BaseAdapter {
    private Context context;
    private int[] imgs;
    private String[] ss;
    private LayoutInflater inflater;

    public CustomMenuAdapter(Context context, int[] imgs, String[] ss) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        context.getResources();
        // The length comes from `imgs`, so `ss` needs at least that many entries or the copy
        // throws. Extra labels are dropped.
        this.imgs = new int[imgs.length];
        this.ss = new String[imgs.length];
        for (int i = 0; i < imgs.length; i++) {
            this.imgs[i] = imgs[i];
            this.ss[i] = ss[i];
        }
    }

    class ViewHolder {
        ImageView img;
        TextView tv;

        ViewHolder() {
        }
    }

    public int getCount() {
        return this.ss.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not the icon or the label.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's root layout params are not
            // applied.
            convertView = this.inflater.inflate(R.layout.custom_menu_item, (ViewGroup) null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.lyCustomMenu_img);
            holder.tv = (TextView) convertView.findViewById(R.id.lyCustomMenu_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.img.setBackgroundResource(this.imgs[position]);
        holder.tv.setText(this.ss[position]);
        return convertView;
    }
}
