package com.lee.wheel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Six-wheel date and time picker dialog. setTime takes the month as Calendar.MONTH (0-11); the listener gets
 * it as 1-12.
 */
public class SelectTimeDialogEx {
	public interface SelectTimeListenerEx {
		void onSelectTimeEx(int year, int month, int day, int hour, int minute, int second);
	}

	private static final int[] MIN = {1970, 1, 1, 0, 0, 0}, MAX = {2100, 12, 31, 23, 59, 59};
	private final Context mContext;
	private final SelectTimeListenerEx mListener;
	private final String mTitle;
	private final int[] mTime = new int[6];

	public SelectTimeDialogEx(Context context, SelectTimeListenerEx listener, String title) {
		mContext = context;
		mListener = listener;
		mTitle = title;
	}

	public void setTime(int year, int month, int day, int hour, int minute, int second) {
		mTime[0] = year;
		mTime[1] = month + 1;
		mTime[2] = day;
		mTime[3] = hour;
		mTime[4] = minute;
		mTime[5] = second;
	}

	public void showSelectTime() {
		LinearLayout box = new LinearLayout(mContext);
		box.setOrientation(LinearLayout.VERTICAL);
		final NumberPicker[] w = new NumberPicker[6];
		for (int i = 0; i < 6; i++) {
			if (i % 3 == 0) {
				box.addView(new LinearLayout(mContext));
			}
			w[i] = SelectTimeDialog.addWheel((LinearLayout) box.getChildAt(i / 3), MIN[i], MAX[i], mTime[i]);
		}
		SelectTimeDialog.linkDays(w[0], w[1], w[2]);
		new AlertDialog.Builder(mContext).setTitle(mTitle).setView(box)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSelectTimeEx(w[0].getValue(), w[1].getValue(), w[2].getValue(), w[3].getValue(),
								w[4].getValue(), w[5].getValue());
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
