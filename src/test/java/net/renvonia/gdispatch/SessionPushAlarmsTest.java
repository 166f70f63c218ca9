package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.igexin.sdk.PushManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.push.jiguang.MyPushAlarmJavascriptInterface;
import net.renvonia.gdispatch.service.WebSocketService;
import net.renvonia.gdispatch.view.AlarmPushActivity;
import net.renvonia.gdispatch.view.LoginActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.PushAlarmDeviceListActivityBk;
import net.renvonia.gdispatch.view.ShowPushAlarmInfoActivityBk;
import net.renvonia.gdispatch.view.WebViewActivity;
import net.renvonia.host.Host;
import net.renvonia.host.HostShadows;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The session, push and alarm jobs from the launcher against the stand-ins: keep-alive and forced logout (ended session,
 *  WebSocket kick), pushed alarms stored and counted, the alarm detail page from a notification, exit, terminal upload
 *  toasts, the alarm tab (list, deletes, alarms by day) and the alarm push settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SessionPushAlarmsTest {
	Host h;
	final GDispatchApp app = (GDispatchApp) RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** Starts the program with the given settings (pref key, value pairs) and logs in as the dispatcher. */
	void login(Object... prefs) throws Exception {
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1] instanceof Boolean) {
				pref().edit().putBoolean((String) prefs[i], (Boolean) prefs[i + 1]).commit();
			} else {
				pref().edit().putInt((String) prefs[i], (Integer) prefs[i + 1]).commit();
			}
		}
		h = new Host();
		h.run("type login_edittext_server ${server}", "type login_editview_account dispatcher", "type login_edittext_pwd disp1234",
				"click lyLogin_lySave");
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return h.current() instanceof MapListActivity;
			}
		}, 10000);
		until(new BooleanSupplier() { // the due-reminder popup, when the reminders came in time
			@Override
			public boolean getAsBoolean() {
				return h.view("btn_due_reminder_cancel") != null;
			}
		}, 1500);
		if (h.view("btn_due_reminder_cancel") != null) {
			h.run("click btn_due_reminder_cancel");
		}
	}

	android.content.SharedPreferences pref() {
		return app.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
	}

	void until(BooleanSupplier done, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			h.run("wait 100");
		}
		h.run("wait 200");
	}

	/** Raises an alarm at the server stand-in; how many phones it was pushed to. */
	int raise(String query) throws Exception {
		return new JSONObject(h.server("/host/raiseAlarm?" + query)).getInt("pushed");
	}

	/** Requests (path and query) the server stand-in received that contain part. */
	List<String> got(String part) {
		List<String> out = new ArrayList<>();
		for (String r : h.server.received) {
			if (r.contains(part)) {
				out.add(r);
			}
		}
		return out;
	}

	void untilBadge(final String count) throws Exception {
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return count.equals(badge());
			}
		}, 5000);
	}

	String badge() {
		View v = h.view("main_tab_new_message");
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** The texts of the shown views with that id on the current screen, in order. */
	List<String> texts(String id) {
		List<String> out = new ArrayList<>();
		collect(h.current().getWindow().getDecorView(), app.getResources().getIdentifier(id, "id", app.getPackageName()), out);
		return out;
	}

	static void collect(View v, int id, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	List<String> column(String sql) {
		List<String> out = new ArrayList<>();
		try (Cursor c = app.getDataBase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	@Test
	public void job7_keepAliveSignsOutWhenTheServerEndsTheSession() throws Exception {
		login();
		String sid = app.getJsessionTmp();
		assertTrue(h.server("/host/endSession?account=dispatcher").contains("\"ended\":1"));
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return h.current() instanceof LoginActivity;
			}
		}, 20000);
		assertTrue(h.current() instanceof LoginActivity);
		assertTrue(got("getFixedTtsInfoList").get(0).endsWith("?jsession=" + sid));
		assertTrue(h.toasts().contains(app.getString(R.string.monitorActivity_session_invalid)));
		assertFalse(pref().getBoolean("auto_login", true));
	}

	/** With alarm push off (MainActivity's receiver is registered all the same), the WebSocket kick signs out. */
	@Test
	public void job71_webSocketKickSignsOutEvenWithAlarmPushOff() throws Exception {
		for (String f : new String[] {"isSendUser", "isSendHeart"}) {
			ReflectionHelpers.setStaticField(WebSocketService.class, f, false);
		}
		ReflectionHelpers.setStaticField(WebSocketService.class, "isClosed", true); // a new process, as each run on a phone
		login("push_alarm", false);
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !got("WS {\"code\":\"1\"").isEmpty();
			}
		}, 30000);
		assertEquals(1, got("GET /ws/webSocket").size());
		assertEquals("WS {\"code\":\"1\",\"userId\":\"" + app.getAccountId() + "\"\"session\":\"" + app.getJsession() + "\",",
				got("WS {\"code\":\"1\"").get(0));
		h.server("/host/kick?account=dispatcher&code=3"); // a code the app does not act on
		h.run("wait 500");
		assertTrue(h.current() instanceof MapListActivity);
		assertFalse(got("getFixedTtsInfoList").isEmpty()); // the keep-alive of a valid session changed nothing
		assertTrue(h.server("/host/kick?account=dispatcher&code=22").contains("\"sent\":1"));
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return h.current() instanceof LoginActivity;
			}
		}, 3000);
		assertTrue(h.current() instanceof LoginActivity);
		assertTrue(h.toasts().contains(app.getString(R.string.monitorActivity_session_invalid)));
	}

	@Test
	public void job72_8_pushedAlarmIsStoredAndCountedOnTheTab() throws Exception {
		login();
		String rid = JPushInterface.getRegistrationID(app);
		assertTrue(got("LoginAction_loginMobile").get(0).contains("&register=" + rid + "&"));
		assertEquals(1, raise("guid=A0001"));
		untilBadge("1");
		assertEquals("1", badge());
		assertEquals("[BUS-101|2|Panic button pressed|22.5480,114.0633|0]",
				column("SELECT VehiIDNO||'|'||ArmType||'|'||ArmDesc||'|'||ArmPos||'|'||isRead FROM alarm_log WHERE ArmGuid='A0001'").toString());
		assertEquals(1, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
		assertEquals(0, raise("guid=A0002")); // overspeed is not among the types this user has pushed
	}

	@Test
	public void job72_getuiWhenTheSettingsChooseIt() throws Exception {
		login("push_channel_num", 1);
		assertTrue(got("LoginAction_loginMobile").get(0).endsWith("&pushType=1&pushRegisterID=" + PushManager.getInstance().getClientid(app)));
		assertEquals(1, raise("guid=A0001"));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return nm.getActiveNotifications().length > 0;
			}
		}, 5000);
		assertEquals("getui", nm.getActiveNotifications()[0].getNotification().getChannelId());
		assertEquals("", badge()); // JPush is stopped on this channel
	}

	@Test
	public void job9_50_tappedAlarmOpensTheServersDetailPage() throws Exception {
		login();
		raise("guid=A0001");
		untilBadge("1");
		assertTrue(h.tapNotification("BUS-101"));
		h.run("wait 200");
		assertTrue(h.current() instanceof WebViewActivity);
		assertEquals("BUS-101", texts("webview_title").get(0));
		WebView wv = h.current().findViewById(R.id.webview);
		String url = shadowOf(wv).getLastLoadedUrl(), base = app.getServerAddress();
		assertTrue(url, url.startsWith(base + "808gps/mobile/alarmDetailMobile.html?VehiIDNO=BUS-101&ArmGuid=A0001"
				+ "&ArmTime=2024-05-20 08:12:30&armType=2&jsession=" + app.getJsessionTmp() + "&alarmHandle=0"));
		assertTrue(h.server(url.substring(base.length() - 1).replace(" ", "%20")).contains("Panic button pressed"));
		((MyPushAlarmJavascriptInterface) shadowOf(wv).getJavascriptInterface("androidPush")).comment("A0001", "called driver");
		assertEquals("[called driver]", column("SELECT handle FROM alarm_log WHERE ArmGuid='A0001'").toString());
		h.run("click webview_back");
		assertTrue(h.current() instanceof MapListActivity);
	}

	@Test
	public void job10_exitAsksThenLogsOutAndStopsServices() throws Exception {
		login();
		String sid = app.getJsessionTmp(), rid = app.getmPushAlarmRid();
		h.run("back");
		assertNotNull(h.view(app.getString(R.string.exit_tip)));
		h.run("click " + app.getString(R.string.cancel));
		assertTrue(h.current() instanceof MapListActivity);
		assertFalse(HostShadows.running().isEmpty());
		h.run("back", "click OK");
		for (int i = 0; i < 50 && got("LoginAction_logout").isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("GET /LoginAction_logout.action?isApp=1&register=" + rid + "&type=2", got("LoginAction_logout").get(0));
		assertTrue(HostShadows.running().isEmpty());
		assertTrue(h.server("/StandardApiAction_getFixedTtsInfoList.action?jsession=" + sid).contains("\"result\":5"));
	}

	/** With alarm push off, as MainActivity's receiver hears the terminal's uploads all the same. */
	@Test
	public void job11_toastWhenTheTerminalsUploadFinishes() throws Exception {
		login("push_alarm", false);
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return app.getNetBind() != null && !got("/NetStream/Login").isEmpty();
			}
		}, 5000);
		java.io.File jpg = new java.io.File(app.getFilesDir(), "snap.jpg");
		java.nio.file.Files.write(jpg.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		assertEquals(0, app.getNetBind().uploadJpegFile(0, jpg.getPath())); // as the group page does after a capture
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return h.toasts().contains(app.getString(R.string.toast_image_upload_success));
			}
		}, 5000);
		assertTrue(h.toasts().contains(app.getString(R.string.toast_image_upload_success)));
		assertTrue(got("/NetStream/Upload").get(0).contains("snap.jpg"));
	}

	@Test
	public void job47_48_alarmListLiveInsertAndDeletes() throws Exception {
		login();
		raise("guid=A0001");
		untilBadge("1");
		h.run("tab 1", "wait 200");
		assertTrue(h.current() instanceof PushAlarmDeviceListActivityBk);
		raise("devIdno=D10201&type=2&desc=Panic");
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return texts("alarm_event_police_name").size() == 2;
			}
		}, 5000);
		assertEquals("[BUS-102, BUS-101]", texts("alarm_event_police_name").toString());
		raise("devIdno=D10101&type=17");
		untilBadge("3");
		assertEquals("[BUS-101, BUS-102]", texts("alarm_event_police_name").toString());
		assertEquals("[2, 1]", texts("alarm_event_alarmNumber").toString());
		assertEquals("[Device online, Emergency]", texts("alarm_event_type").toString());
		// delete one vehicle's alarms (its row's delete button), then all
		View row = h.view("BUS-102");
		while (row.getId() != R.id.alarm_event_main) {
			row = (View) row.getParent();
		}
		((View) row.getParent()).findViewById(R.id.alarm_event_delete).performClick();
		h.run("wait 200");
		assertEquals("[BUS-101]", texts("alarm_event_police_name").toString());
		assertEquals("[BUS-101, BUS-101]", column("SELECT VehiIDNO FROM alarm_log").toString());
		assertEquals("2", badge());
		h.run("click push_iv_del", "click OK", "wait 200");
		assertTrue(texts("alarm_event_police_name").isEmpty());
		assertTrue(column("SELECT VehiIDNO FROM alarm_log").isEmpty());
		assertEquals("", badge());
	}

	@Test
	public void job49_vehicleAlarmsByDayAndDeleteOne() throws Exception {
		login();
		raise("guid=A0001");
		untilBadge("1");
		String guid = new JSONObject(h.server("/host/raiseAlarm?devIdno=D10101&type=17")).getString("guid");
		untilBadge("2");
		h.run("tab 1", "wait 200", "click BUS-101", "wait 200", "click layout_group_alarm_header", "wait 200");
		assertTrue(h.current() instanceof ShowPushAlarmInfoActivityBk);
		assertEquals("BUS-101", texts("push_alarm_info_textview_title").get(0));
		assertEquals(2, texts("tv_group_alarm_info_date").size());
		assertEquals("[Device online]", texts("tv_group_alarm_info_type").toString()); // the newest day, opened
		assertEquals("[1, 1]", column("SELECT isRead FROM alarm_log").toString());
		h.run("click img_group_alarm_info_del", "wait 200");
		assertEquals("[A0001]", column("SELECT ArmGuid FROM alarm_log").toString());
		assertFalse(column("SELECT ArmGuid FROM alarm_log").contains(guid));
		assertTrue(texts("tv_group_alarm_info_type").isEmpty());
	}

	@Test
	public void job51_52_alarmPushSettingsAreKeptAndReadBack() throws Exception {
		login();
		h.run("tab 1", "wait 200", "click push_iv_setting", "wait 200");
		assertTrue(h.current() instanceof AlarmPushActivity);
		h.run("click setting_pushalarm_check", "wait 300");
		assertTrue(got("LoginAction_enablePush").get(0).contains("&register=" + app.getmPushAlarmRid() + "&"));
		assertTrue(got("LoginAction_enablePush").get(0).endsWith("&enablePush=0"));
		assertEquals(0, raise("guid=A0001"));
		h.run("click setting_pushalarm_check", "wait 300");
		assertEquals(1, raise("guid=A0001"));
		h.run("click label_group_normal", "wait 200", "click alarm_push_expand_child_toggle_check", // "Emergency button" off
				"click alarm_push_save", "click OK", "wait 300");
		assertTrue(got("saveOrUpdateAppAlarmPush").get(0).endsWith("?armString=17,67,"));
		assertTrue(h.toasts().contains(app.getString(R.string.alarmpush_save_tip)));
		assertEquals(0, raise("guid=A0001"));
		assertEquals(1, raise("devIdno=D10101&type=17"));
		// read back at the next login
		h.run("click alarm_push_iv_back", "tab 2", "wait 200", "click lySetting_lyLogout", "wait 200", "click lyLogin_lySave");
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return h.current() instanceof MapListActivity;
			}
		}, 10000);
		h.run("tab 1", "wait 200", "click push_iv_setting", "wait 200", "click label_group_normal", "wait 200");
		assertEquals("[OFF, ON, ON, OFF, OFF, OFF]", texts("alarm_push_expand_child_toggle_check").toString());
	}
}
