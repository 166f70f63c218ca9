package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.map.MapWebView;
import net.renvonia.gdispatch.view.DueReDevListActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.PlaybackListActivity;
import net.renvonia.gdispatch.view.PreviewActivity;
import net.renvonia.gdispatch.view.TrackPlayActivity;
import net.renvonia.gdispatch.view.VehiDetailActivity;
import net.renvonia.host.Host;
import net.renvonia.host.shadows.ShadowMapWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The map page of MonitorFragment, its status panel, buttons and grid, and the due-reminder popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapPageTest {
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** Logs in as the dispatcher; the map page selects its first online vehicle, BUS-101 (at 06:30, at its depot). */
	static Host login() throws Exception {
		Host h = new Host();
		h.server.timeOfDay = java.time.LocalTime.of(6, 30);
		h.run("type login_edittext_server ${server}", "type login_editview_account dispatcher", "type login_edittext_pwd disp1234",
				"click lyLogin_lySave", "wait 4000");
		return h;
	}

	static ShadowMapWebView map(Host h) {
		return (ShadowMapWebView) Shadow.extract(h.current().findViewById(R.id.webview));
	}

	static String text(Host h, String id) {
		return ((TextView) h.view(id)).getText().toString();
	}

	static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	/** Whether one of the scripts starts with prefix. */
	static boolean anyStartsWith(List<String> scripts, String prefix) {
		for (String s : scripts) {
			if (s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	static boolean sent(Host h, String... parts) {
		for (String r : h.server.received) {
			boolean all = true;
			for (String p : parts) {
				all &= r.contains(p);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** Logged in, the due-reminder popup closed, BUS-101 selected with its panel open. */
	private void loginOnBus101() throws Exception {
		h = login();
		h.run("click btn_due_reminder_cancel", "click map_btn_next_device", "click map_btn_prev_device", "wait 300");
		assertEquals("Driver Chen", text(h, "map_textview_dev_name"));
	}

	@Test
	public void mapShowsTheVehiclesAndPollsTheirStatusEvery10s() throws Exception {
		h = login();
		h.run("click btn_due_reminder_cancel", "click map_btn_next_device", "wait 300");
		ShadowMapWebView map = map(h);
		assertEquals("file:///android_asset/googleTiles/gmap.html", map.urls().get(0)); // the map type given at login
		List<String> js = map.scripts();
		assertTrue(js.contains("insertVehicle('BUS-101')"));
		assertTrue(anyStartsWith(js, "updateVehicle('BUS-101','114.057900','22.543100',"));
		assertTrue(anyStartsWith(js, "updateVehicle('BUS-102','114.066000','22.551000',4,"));
		JSONObject st = h.server.deviceStatus("D10201"); // BUS-102 comes online and moves
		st.fluentPut("ol", 1).fluentPut("lat", 22.56).fluentPut("lng", 114.07).fluentPut("sp", 300).fluentPut("hx", 90).fluentPut("pk", 0);
		int before = js.size();
		h.run("wait 10500");
		assertTrue(sent(h, "POST /StandardPositionAction_statusEx.action?toMap=11&loadAll=1",
				"json={\"devIdnos\":\"D10101,D10201,D20101,D30701,dispatcher\"}"));
		js = map.scripts().subList(before, map.scripts().size());
		assertTrue(js.toString(), anyStartsWith(js, "updateVehicle('BUS-102','114.070000','22.560000',2,"));
		assertEquals("Online", text(h, "map_textview_dev_online"));
	}

	@Test
	public void theServersMapPageIsUsedWhenTheSettingSaysSo() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE).edit()
				.putBoolean("map_server", true).commit();
		h = login();
		ShadowMapWebView map = map(h);
		assertEquals("http://127.0.0.1:" + h.server.getPort() + "/mobile/map/googleTiles/gmap.html", map.urls().get(0));
		assertTrue(map.scripts().contains("insertVehicle('BUS-101')"));
	}

	@Test
	public void prevNextAndOwnLocationSelectAVehicleAndShowItsStatus() throws Exception {
		h = login();
		h.run("click btn_due_reminder_cancel", "click map_btn_next_device", "wait 300");
		assertEquals("Driver Wu", text(h, "map_textview_dev_name"));
		assertEquals("Offline", text(h, "map_textview_dev_online"));
		assertEquals("2024-05-20 17:45:10", text(h, "map_textview_dev_time_value"));
		assertEquals("North Terminal, 300 Beihuan Avenue, Futian, Shenzhen", text(h, "map_textview_dev_addr_value"));
		List<String> js = map(h).scripts();
		assertEquals("[selectVehicleEx('BUS-102');, deleteVehicle('BUS-101');]", js.subList(js.size() - 2, js.size()).toString());
		h.run("click map_btn_prev_device", "click map_btn_prev_device"); // wraps round to the last: the account's own
		assertEquals("Dispatcher Ana", text(h, "map_textview_dev_name"));
		h.run("click map_btn_next_device", "click map_btn_location");
		assertEquals("Dispatcher Ana", text(h, "map_textview_dev_name"));
		js = map(h).scripts();
		assertEquals("[selectVehicleEx('dispatcher');, deleteVehicle('BUS-101');]", js.subList(js.size() - 2, js.size()).toString());
	}

	@Test
	public void buttonsAndGridOpenTheirScreenWithTheSelectedVehicle() throws Exception {
		loginOnBus101();
		Object[][] cases = {{"click map_btn_play_device", PreviewActivity.class}, {"click map_btn_track_device", TrackPlayActivity.class},
				{"click map_btn_playback_device", PlaybackListActivity.class}, {"click map_btn_memberinfo_device", VehiDetailActivity.class},
				{"row map_recycler_view 0", PreviewActivity.class}, {"row map_recycler_view 1", TrackPlayActivity.class},
				{"row map_recycler_view 2", PlaybackListActivity.class}};
		for (Object[] c : cases) {
			h.run((String) c[0], "wait 300");
			Activity a = h.current();
			assertEquals(c[0].toString(), c[1], a.getClass());
			assertTrue(c[0].toString(), texts(a.getWindow().getDecorView(), new ArrayList<>()).contains("BUS-101")); // its title
			a.finish();
			h.run("wait 300");
			assertTrue(h.current() instanceof MapListActivity);
		}
	}

	@Test
	public void ownAbnormalAndExpiredVehiclesAreRefused() throws Exception {
		h = login();
		GDispatchApp app = (GDispatchApp) RuntimeEnvironment.getApplication();
		h.run("click btn_due_reminder_cancel", "click map_btn_next_device", "click map_btn_location", "click map_btn_play_device",
				"click map_btn_tts_device", "click Talkback");
		String own = "This is the current user,no operation allowed";
		assertEquals(List.of(own, own, own), h.toasts().subList(h.toasts().size() - 3, h.toasts().size()));
		h.run("click map_btn_next_device", "click map_btn_next_device", "click map_btn_next_device"); // VAN-201: expired, abnormal
		assertEquals("Driver Ito", text(h, "map_textview_dev_name"));
		h.run("row map_recycler_view 1", "click map_btn_track_device", "click Talkback");
		assertEquals(List.of("Terminal service expired", "Abnormal status", "Abnormal status"), h.toasts().subList(h.toasts().size() - 3, h.toasts().size()));
		assertTrue(h.current() instanceof MapListActivity);
		int lat = app.findVehicleWithVehiIdno("VAN-201").getStatus().getWeiDu();
		h.server.deviceStatus("D20101").put("lat", 22.6);
		h.server.deviceStatus("D30701").put("lat", 22.6);
		h.run("wait 10500"); // the poll leaves out the expired vehicle
		assertEquals(22600000, (int) app.findVehicleWithVehiIdno("PATROL-7").getStatus().getWeiDu());
		assertEquals(lat, (int) app.findVehicleWithVehiIdno("VAN-201").getStatus().getWeiDu());
	}

	@Test
	public void quickTextIsSpokenByTheTerminal() throws Exception {
		loginOnBus101();
		h.run("click map_btn_tts_device", "type * Go to gate 3", "click OK", "wait 1500");
		assertEquals("Sending text, please wait…", h.toasts().get(h.toasts().size() - 1));
		assertTrue(sent(h, "/NetStream/PttTts?", "groupid=0&bitrates=1101&fromto=0&text=Go to gate 3"));
	}

	@Test
	public void textDeliverySavesATemplateAndSendsIt() throws Exception {
		loginOnBus101();
		h.run("click Details", "click dialog_iv_edit", "type et_text_delivery_content Return to depot", "click btn_text_delivery_sure",
				"click dialog_iv_add", "click Return to depot", "click btn_text_delivery_sure", "wait 1500");
		assertEquals("Return to depot", RuntimeEnvironment.getApplication()
				.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE).getString("text_delivery_more0", ""));
		assertTrue(sent(h, "POST /StandardTTSAction_sendTtsInformation.action?json={\"devIdnos\":\"D10101\",\"typeIdno\":\"Return to depot\"}"));
		assertEquals("Text sent", h.toasts().get(h.toasts().size() - 1));
	}

	@Test
	public void talkbackTogglesAndEndsWhenTheVehicleIsOffline() throws Exception {
		loginOnBus101();
		h.run("click Talkback", "wait 500", "click Talkback");
		assertEquals(List.of("正在对讲中", "对讲结束"), h.toasts().subList(h.toasts().size() - 2, h.toasts().size()));
		h.run("click map_btn_next_device", "click Talkback", "wait 4000"); // BUS-102 is offline: the session closes
		assertEquals("Talkback has ended", h.toasts().get(h.toasts().size() - 1));
	}

	@Test
	public void dueReminderPopupOpensTheDueList() throws Exception {
		h = login();
		assertNotNull(h.view("btn_due_reminder_sure"));
		h.run("click btn_due_reminder_sure", "wait 1500");
		assertTrue(h.current() instanceof DueReDevListActivity);
		assertEquals("VAN-201", text(h, "tv_duere_velno"));
		assertEquals("Service expiry", text(h, "tv_duere_type"));
		assertTrue(sent(h, "listvehicleReminder.action", "reminder=2"));
	}

	/** Coordinates just west of 0° or south of the equator keep their minus sign on the map and in the vehicle detail. */
	@Test
	public void coordinatesBelowZeroKeepTheirSign() {
		assertEquals("-0.500000", MapWebView.formatGeoPoint(-500000));
		assertEquals("-0.500000", VehiDetailActivity.decoderGeo(-500000));
		assertEquals("-113.123456", VehiDetailActivity.decoderGeo(-113123456));
	}
}
