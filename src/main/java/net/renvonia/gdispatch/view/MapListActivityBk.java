/*
 * Builds a TabActivity with two tabs, each hosting a whole activity: a monitor tab and a device
 * list tab. Tab indices follow the order of the addTabEx calls, and the TAB_INDEX constants must
 * match that order. Selecting the list tab broadcasts a refresh action, and activity results are
 * passed to the embedded activity currently shown when it implements OnTabActivityResultListener.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

public class MapListActivityBk extends TabActivity {
	//日志
	private static final Logger logger = LoggerFactory.getLogger();

	private GDispatchApp gDispatchApp;
	public final static String DEV_INDO = "devIdno";
	
	private static String TOOLBAR_MONITOR = "monitor";
	private static String TOOLBAR_LIST = "list";
	
	private static int TAB_INDEX_MONITOR = 0;
	private static int TAB_INDEX_LIST = 1;
	
	/**
	 * The intents are kept so that switchMonitor can add the device id to the monitor tab's
	 * intent.
	 */
	private Intent[] mTabIntent;
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private Dialog mBackDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplist);
		gDispatchApp = (GDispatchApp)getApplication();
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		mTabHost.setup();

		// Index 0 holds the monitor intent and index 1 the list intent, matching TAB_INDEX_MONITOR
		// and TAB_INDEX_LIST.
		mTabIntent = new Intent[2];

		mTabIntent[0] = new Intent(this, MonitorActivity.class);
		addTabEx(mTabWidget, R.string.toolbar_monitor, TOOLBAR_MONITOR, mTabIntent[0]);

		mTabIntent[1] = new Intent(this, DeviceListActivity.class);
		addTabEx(mTabWidget, R.string.toolbar_list, TOOLBAR_LIST, mTabIntent[1]);

		mTabHost.setOnTabChangedListener(new TabHostChangeListener());
	}

	@Override
	protected void onDestroy() {
		if (null != mBackDialog) {
			mBackDialog.dismiss();
		}
		super.onDestroy();
	}

	public void addTabEx(TabWidget tabWidget, int strResId, String strTag, Intent intent) {
		// Passing tabWidget as the parent with attach set to false gives the indicator its layout
		// params without adding it to the widget; the layout's first child is cast to TextView and
		// used as the label.
		RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator_ex, tabWidget, false);
		TextView textView = (TextView)relativeLayout.getChildAt(0);
		textView.setText(strResId);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(strTag);
		tabSpec.setIndicator(relativeLayout);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
	}
	
	public void switchMonitor(String strDevIdno) {
		// The device id is put on the monitor intent under DEV_INDO before that tab is selected.
		mTabIntent[TAB_INDEX_MONITOR].putExtra(DEV_INDO, strDevIdno);
		mTabHost.setCurrentTab(TAB_INDEX_MONITOR);
	}

	public void exit(){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the embedded activity currently shown gets the result, and only if it implements
		// the listener below.
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) activity).onTabActivityResult(requestCode, resultCode, intent);
		}
	}
	
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent intent);
	}
	
	final class TabHostChangeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// The broadcast asks for the list to refresh each time the list tab is selected.
			if (tabId.equals(TOOLBAR_LIST)) {
				Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
				getApplicationContext().sendBroadcast(intent);
			}
		}
	}

	public Activity getActivity() {
		return this;
	}
}
