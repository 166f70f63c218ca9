/*
 * Exposes two methods to JavaScript in a WebViewActivity: comment stores text in the handle column
 * of matching alarm_log rows, and getInterface returns a fixed name.
 */
package net.renvonia.gdispatch.cmsv6.push.jiguang;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.WebViewActivity;

public class MyPushAlarmJavascriptInterface {

	private GDispatchApp mGDispatchApp;

	private SQLiteDatabase mDatabase;

	private WebViewActivity mWebViewActivity;

	public MyPushAlarmJavascriptInterface(WebViewActivity webViewActivity) {
		mWebViewActivity = webViewActivity;
		mGDispatchApp = (GDispatchApp) mWebViewActivity.getApplication();
	}

	@JavascriptInterface
	public void comment(String guid, String comment) {
		// The database is fetched again on each call; when the application has none, nothing is
		// written.
		mDatabase = mGDispatchApp.getDataBase();
		
		if(mDatabase == null) return ;
		
		ContentValues values = new ContentValues();
		values.put("handle", comment);
		// The guid is bound as a selection argument; every row with that ArmGuid is updated, or
		// none if there is no match.
		mDatabase.update("alarm_log", values, "ArmGuid = ?", new String[] { guid });
	}
	

	@JavascriptInterface
	public String getInterface() {
		return "androidPush";
	}
}
