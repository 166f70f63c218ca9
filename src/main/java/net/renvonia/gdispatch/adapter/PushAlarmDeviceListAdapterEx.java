/*
 * Adapts a list of PushAlarmVehicleInfo entries to push_alarm_device_item rows. The list is handed
 * in through setContent and read by getCount, getItem and getView. For vehicle entries, getView
 * resolves the VehicleInfo through the app object to fill in the name and status icon. It then
 * shows the alarm type and time lines only when those strings are non-empty. Inflated rows are
 * reused through a ViewHolder kept as the view tag, and setContent must be given a non-null list
 * before the widget asks for getCount.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.util.GpsUtil;

/**
 * 用于展示设备列表的Adapter
 */
public class PushAlarmDeviceListAdapterEx extends BaseAdapter {


	private GDispatchApp gDispatchApp = null;

	/**
	 * Set only by setContent; getCount and getItem dereference it directly.
	 */
	private List<PushAlarmVehicleInfo> VehicleInfoList = null;
	private Context mContext;

    public PushAlarmDeviceListAdapterEx(GDispatchApp app, Context c)
    {
    	gDispatchApp = app;
    	mContext = c;
    }
    
    /**
     * Keeps the caller's list reference and does not notify the widget itself, so the caller must
     * refresh the list after changing it.
     */
    public void setContent(List<PushAlarmVehicleInfo> devlist)
    {
    	VehicleInfoList  = devlist;
    }   
    
	public int getCount() {
		return VehicleInfoList.size();
	}

	public Object getItem(int position) {
		return VehicleInfoList.get(position);
	}

	/**
	 * The id is simply the position, so ids change whenever entries are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the six child views found once per inflated row, so recycled rows skip the
	 * findViewById lookups.
	 */
	static final class ViewHolder {
		// 设备名称
		TextView  tvPushAlarmTitle;
		// 子设备说明
		TextView  tvPushAlarmSubTitle;
		// 红色字母
		TextView  tvPushAlarmLetter;
		// 设备状态指示
		ImageView ivPushAlarmImage;
		// 是否有报警录像状态
		ImageView ivPushAlarmFile;
		// 报警时间
		TextView  tvPushAlarmTimeTitle;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VehicleInfo  vInfo = null;
		ViewHolder holder;
        // A recycled row already carries its holder, attached as the tag when it was first
        // inflated in the branch below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
        	// 新创建一个holder对象
            holder = new ViewHolder();

            // Inflating with a null parent means the item layout's root layout params are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.push_alarm_device_item, null);
            
            // 初始化布局中个组件元素
            holder.tvPushAlarmTitle = (TextView) convertView
                    .findViewById(R.id.push_alarm_device_item_title);

            holder.tvPushAlarmSubTitle = (TextView) convertView
                    .findViewById(R.id.push_alarm_device_sub_title);

            holder.tvPushAlarmLetter = (TextView) convertView
                    .findViewById(R.id.push_alarm_device_item_catalog);


            holder.ivPushAlarmImage = (ImageView) convertView
                    .findViewById(R.id.push_alarm_device_item_image);
            
            holder.ivPushAlarmFile = (ImageView) convertView
                    .findViewById(R.id.push_alarm_device_item_file_title);
            
            holder.tvPushAlarmTimeTitle = (TextView) convertView
                    .findViewById(R.id.push_alarm_device_item_time_title);
            
            // 将holder保存到convertView中以便复用
            convertView.setTag(holder);
        }
        
		// With no list set, the inflated row is returned without any content bound to it.
		if (VehicleInfoList == null) {
			return convertView;
		}
		
        PushAlarmVehicleInfo pushAlarmVehicleInfo = VehicleInfoList.get(position);

        // Clears the title and icon first because a recycled row still shows the previous entry's
        // values. They stay empty when the entry is not a vehicle or the vehicle lookup returns
        // null.
        holder.tvPushAlarmTitle.setText("");
        holder.ivPushAlarmImage.setImageDrawable(null);

        if (pushAlarmVehicleInfo.isbIsVehi()) {
        	vInfo = gDispatchApp.findVehicleWithVehiIdno(pushAlarmVehicleInfo.getVehiIDNO());
            if (vInfo != null) {
                holder.tvPushAlarmTitle.setText(vInfo.getPname());
            }
        }

       	// The letter badge is always hidden. The file icon is hidden by default and made visible
       	// only in the vehicle branch below.
       	holder.tvPushAlarmLetter.setVisibility(View.GONE);

        holder.ivPushAlarmFile.setVisibility(View.GONE);

        //显示报警类型字符串
        String alarmTypeStr = pushAlarmVehicleInfo.getAlarmTypeStr();

        String alarmTimeStr = pushAlarmVehicleInfo.getTime();

        // The status icon and the recording icon both need the resolved VehicleInfo. For example,
        // a vehicle entry whose ID is not found keeps an empty title and no icon, and its file
        // icon stays hidden even if isbIsAlarmFile is true.
        if (vInfo != null && pushAlarmVehicleInfo.isbIsVehi()) {
            holder.ivPushAlarmImage.setImageResource(GpsUtil.parseStatusImage(gDispatchApp, vInfo, vInfo.getIcon(), false, false));

            if (pushAlarmVehicleInfo.isbIsAlarmFile()) {
                holder.ivPushAlarmFile.setVisibility(View.VISIBLE);
            }
        }

        // A null or empty string hides the line, so a recycled row cannot keep showing an older
        // alarm's text.
        if (alarmTypeStr != null && !alarmTypeStr.isEmpty()) {
            holder.tvPushAlarmSubTitle.setText(alarmTypeStr);
            holder.tvPushAlarmSubTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvPushAlarmSubTitle.setVisibility(View.GONE);
        }

        if (alarmTimeStr != null && !alarmTimeStr.isEmpty()) {
            holder.tvPushAlarmTimeTitle.setText(alarmTimeStr);
            holder.tvPushAlarmTimeTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvPushAlarmTimeTitle.setVisibility(View.GONE);
        }

        convertView.setBackgroundResource(R.drawable.list_item_selector);

        return convertView;
    }
}
