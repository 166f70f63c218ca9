/*
 * Shows a settings screen with one toggle for the first due-reminder option. The toggle starts
 * from the static flag GDispatchApp.PREFERENCES_DEFAULT_DUE_REMINDER_MORE[0]. Each change is
 * written both to that flag and to the app's shared preferences file.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

public class DueReminderActivity extends AppCompatActivity {
	private static final Logger logger = LoggerFactory.getLogger();
	// 设置
	private SharedPreferences mPreferences;
	private ImageView mIvReturn; // 返回
	private GDispatchApp gDispatchApp;
	private ToggleButton mBtnDueReminder1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.due_reminder);
		gDispatchApp = (GDispatchApp) getActivity().getApplication();
		PropertyConfigurator.getConfigurator(getActivity()).configure();

		// Opens, in private mode 0, the preferences file that the reminder flag is saved to.
		mPreferences = getActivity().getSharedPreferences(
				"net.renvonia.gdispatch_cmsv9",
				0);

		mIvReturn = (ImageView) findViewById(R.id.due_reminder_iv_back);

		mIvReturn.setVisibility(View.VISIBLE);
		mIvReturn.setOnTouchListener(new View.OnTouchListener() { // 返回按键
					@Override
					public boolean onTouch (View v, MotionEvent event){
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundColor(Color.TRANSPARENT);
						}
						return false;
					}
				});
		mIvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				getActivity().setResult(RESULT_CANCELED, null);
			}
		});

		mBtnDueReminder1 = (ToggleButton)findViewById(R.id.due_reminder_check1);
		// The initial state comes from the in-memory flag, not from the preferences file.
		mBtnDueReminder1.setChecked(GDispatchApp.PREFERENCES_DEFAULT_DUE_REMINDER_MORE[0]);
		mBtnDueReminder1.setOnCheckedChangeListener(new Tog1DueReminderClickListener());

	}

	@Override
	public void onDestroy() {
		AsyncHttpClient.cancelRequest(this);
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
	}


	/**
	 * Keeps the static flag and the stored preference in step on each toggle.
	 */
	final class Tog1DueReminderClickListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor editor = mPreferences.edit();

			GDispatchApp.PREFERENCES_DEFAULT_DUE_REMINDER_MORE[0] = isChecked;
			// Formats to the key due_reminder_more0; index 1 would give due_reminder_more1, and so
			// on.
			String key = String.format("due_reminder_more%d", 0);
			editor.putBoolean(key, isChecked);
			// commit writes synchronously on the main thread, and its success result is ignored.
			editor.commit();
		}
	};

	public Activity getActivity() {
		return this;
	}
}
