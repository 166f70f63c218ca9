/*
 * Renders PushAlarmMsg items as push_alarm_details_item rows on top of CustomBaseAdapter. It
 * supplies two hooks: createConvertView builds a row and tags it with its holder, and
 * freshConvertView reads that tag back and fills the row for a position. Each row shows the alarm
 * type, the time, a handled or unhandled label and the alarm description.
 */
package net.renvonia.gdispatch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.renvonia.adapter.CustomBaseAdapter;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;

public class PushAlarmMsgAdapter extends CustomBaseAdapter<PushAlarmMsg> {
    protected	Activity 	mActivity;
    
	public PushAlarmMsgAdapter(Context context,Activity activity) {
        super(context);

        mActivity = activity;
	}

    
	@Override
	protected View createConvertView(int position) {
		View view = getLayoutInflater().inflate(
				R.layout.push_alarm_details_item, null);

		ViewHolder holder = new ViewHolder();

		holder.tvAlarmType = (TextView) view
				.findViewById(R.id.push_alarm_details_type);

        holder.tvAlarmTime = (TextView) view
                .findViewById(R.id.push_alarm_details_time);

        holder.tvAlarmHandle = (TextView) view
                .findViewById(R.id.push_alarm_details_handle);

        holder.tvAlarmStatus = (TextView) view
                .findViewById(R.id.push_alarm_details_status);

		view.setTag(holder);

		return view;
		
	}

	@Override
	protected View freshConvertView(View convertView, int position) {
		// The cast relies on the row having been built by createConvertView, which sets this tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		PushAlarmMsg lsTtsMsg = getItem(position);
		String handleAlarm;
        String alarmStatus = lsTtsMsg.getAlarmDesc();
        // Defaults to the unhandled label; only a handle status of exactly 1 switches it. Values
        // such as 0 or 2 therefore read as unhandled.
        handleAlarm = mActivity.getString(R.string.push_alarm_no_handle_alarm);

        if (lsTtsMsg.getHandelStatus() == 1) {
            handleAlarm = mActivity.getString(R.string.push_alarm_handle_alarm);
        }
        
        // List types 1 and 2 hide the type line, and any other value shows it. VISIBLE is set
        // again because a recycled row may have been hidden earlier.
        if (lsTtsMsg.getListType() == 1 || lsTtsMsg.getListType() == 2) {
        	holder.tvAlarmType.setVisibility(View.GONE);
        } else {
        	holder.tvAlarmType.setVisibility(View.VISIBLE);
        	holder.tvAlarmType.setText(lsTtsMsg.getAlarmTypeStr());
        }

        holder.tvAlarmTime.setText(lsTtsMsg.getTime());

        holder.tvAlarmHandle.setText(handleAlarm);

        holder.tvAlarmStatus.setText(alarmStatus);

		return convertView;
	}


	static final class ViewHolder {
		TextView	tvAlarmType;
		TextView    tvAlarmTime;
        TextView    tvAlarmHandle;
        TextView    tvAlarmStatus;
	}

}
