package com.lee.wheel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Three-wheel picker dialog: a date (year, month 1-12, day) in date mode, else a time (hour, minute, second).
 * OK hands the three values to the listener in the same order.
 */
public class SelectTimeDialog {
	public interface SelectTimeListener {
		void onSelectTime(int first, int second, int third);
	}

	private final Context mContext;
	private final SelectTimeListener mListener;
	private final String mTitle;
	private boolean mDateMode;
	private int mFirst, mSecond, mThird;

	public SelectTimeDialog(Context context, SelectTimeListener listener, String title) {
		mContext = context;
		mListener = listener;
		mTitle = title;
	}

	public void setMode(boolean dateMode) {
		mDateMode = dateMode;
	}

	public void setTime(int first, int second, int third) {
		mFirst = first;
		mSecond = second;
		mThird = third;
	}

	public void showSelectTime() {
		LinearLayout row = new LinearLayout(mContext);
		final NumberPicker a, b, c;
		if (mDateMode) {
			a = addWheel(row, 1970, 2100, mFirst);
			b = addWheel(row, 1, 12, mSecond);
			c = addWheel(row, 1, 31, mThird);
			linkDays(a, b, c);
		} else {
			a = addWheel(row, 0, 23, mFirst);
			b = addWheel(row, 0, 59, mSecond);
			c = addWheel(row, 0, 59, mThird);
		}
		new AlertDialog.Builder(mContext).setTitle(mTitle).setView(row)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSelectTime(a.getValue(), b.getValue(), c.getValue());
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	static NumberPicker addWheel(LinearLayout row, int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(row.getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/** Keeps the day wheel within the days of the chosen year and month (1-12). */
	static void linkDays(final NumberPicker year, final NumberPicker month, final NumberPicker day) {
		NumberPicker.OnValueChangeListener update = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(year.getValue(), month.getValue() - 1, 1);
				day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		year.setOnValueChangedListener(update);
		month.setOnValueChangedListener(update);
		update.onValueChange(month, 0, 0);
	}
}
