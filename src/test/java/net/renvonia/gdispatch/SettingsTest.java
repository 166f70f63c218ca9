package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import net.renvonia.api.NetStream;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.avenc.TtxAVEncService;
import net.renvonia.gdispatch.cmsv6.push.getui.geTuiPushAlarmApi;
import net.renvonia.gdispatch.view.LoginActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.SettingActivity;
import net.renvonia.gdispatch.view.SettingExActivity;
import net.renvonia.host.Host;
import net.renvonia.host.shadows.ShadowMapWebView;
import net.renvonia.host.shadows.ShadowNetStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The settings (account and logout, maps, alarm push and audio, push channel, the phone as a terminal, control
 *  parameters), from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
		TtxAVEncService.getInstance().setChnCount(1); // a static of the app, kept across tests
	}

	static Host login(Host h, String account, String pwd) throws Exception {
		h.run("type login_edittext_server ${server}", "type login_editview_account " + account, "type login_edittext_pwd " + pwd,
				"click lyLogin_lySave");
		for (int i = 0; i < 50 && !(h.current() instanceof MapListActivity); i++) {
			h.run("wait 200");
		}
		assertTrue("logged in as " + account, h.current() instanceof MapListActivity);
		for (int i = 0; i < 20 && map(h).scripts().isEmpty(); i++) { // the map page has loaded
			h.run("wait 200");
		}
		return h;
	}

	static String text(Host h, String id) {
		return ((TextView) h.view(id)).getText().toString();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("net.renvonia.gdispatch_cmsv9", 0);
	}

	static GDispatchApp app() {
		return (GDispatchApp) RuntimeEnvironment.getApplication();
	}

	/** The map page's WebView on the current screen: the page it loaded and the markers the app inserted. */
	static ShadowMapWebView map(Host h) {
		List<View> all = new ArrayList<>();
		all.add(h.current().getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof WebView) {
				return Shadow.extract(all.get(i));
			}
			if (all.get(i) instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(c));
				}
			}
		}
		return null;
	}

	static String page(ShadowMapWebView w) {
		for (String u : w.urls()) {
			if (!u.startsWith("javascript:")) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void job53and54_accountServerVersionShownThenLogout() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		h.run("tab 2");
		assertTrue(h.current() instanceof SettingActivity);
		String server = text(h, "lySetting_tvServer");
		assertEquals("dispatcher", text(h, "lySetting_tvAccount"));
		assertTrue(server, server.matches("127\\.0\\.0\\.1:\\d+"));
		String version = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(GDispatchApp.APP_PACKAGE_NAME, 0).versionName;
		assertEquals(version, text(h, "lySetting_tvVersion"));
		h.run("click lySetting_lyLogout", "wait 300");
		assertTrue(h.current() instanceof LoginActivity);
		assertFalse(prefs().getBoolean("auto_login", true));
		login(h, "viewer", "view1234").run("tab 2");
		assertTrue(h.current() instanceof SettingExActivity);
		assertEquals("viewer", text(h, "lySetting_tvAccount"));
		assertEquals(server, text(h, "lySetting_tvServer"));
		assertEquals(version, text(h, "lySetting_tvVersion"));
		h.run("click lySetting_lyLogout", "wait 300");
		assertTrue(h.current() instanceof LoginActivity);
	}

	/** A plain user who logged out from Settings and logged in again is logged out at the server when leaving. */
	@Test
	public void viewerLoggedInAgainIsLoggedOutWhenLeaving() throws Exception {
		h = login(new Host(), "viewer", "view1234");
		h.run("tab 2", "click lySetting_lyLogout", "wait 300");
		login(h, "viewer", "view1234");
		h.run("click btn_due_reminder_cancel", "back", "click OK");
		for (int i = 0; i < 30 && logouts(h) < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, logouts(h));
	}

	static long logouts(Host h) {
		long n = 0;
		for (String r : h.server.received) {
			if (r.contains("/LoginAction_logout.action")) {
				n++;
			}
		}
		return n;
	}

	static long countStartsWith(List<String> scripts, String prefix) {
		long n = 0;
		for (String s : scripts) {
			if (s.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void job55_mapTypeServerMapsAndMarkersUsedByTheMapPage() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		assertEquals(1, countStartsWith(map(h).scripts(), "insertVehicle"));
		h.run("tab 2", "click lySetting_lySetMapType");
		assertNotNull(h.view("OpenStreetMap"));
		assertNull("mapShield 4 hides Bing", h.view("Bing map"));
		h.run("click OpenStreetMap", "click setting_layout_devcount", "click 4", "click lySetting_btnMapServer");
		assertEquals(10, prefs().getInt("map_type", 0));
		assertEquals(4, prefs().getInt("map_dev_count", 0));
		assertTrue(prefs().getBoolean("map_server", false));
		h.run("click lySetting_lyLogout");
		login(h, "dispatcher", "disp1234");
		ShadowMapWebView w = map(h);
		assertTrue(page(w), page(w).matches("http://127\\.0\\.0\\.1:\\d+/mobile/map/openStreetTiles/gmap(_cn)?\\.html"));
		assertEquals(4, countStartsWith(w.scripts(), "insertVehicle"));
	}

	@Test
	public void job56_alarmPush16kAudioAndEchoSavedAndUsed() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		assertNull(ShadowNetStream.kept("Echo"));
		h.run("tab 2", "click lySetting_btnPushAlarm", "click lySetting_btnAudioSamples16K", "click lySetting_btnEcho");
		assertTrue(ShadowToast.showedToast("Echo cancellation setting changed"));
		assertFalse(prefs().getBoolean("push_alarm", true));
		assertTrue(prefs().getBoolean("audio_samples_16k", false));
		assertTrue(prefs().getBoolean("used_echo", false));
		assertTrue(GDispatchApp.mIsStopPushAlarm);
		h.run("click lySetting_lyLogout");
		login(h, "dispatcher", "disp1234");
		assertFalse(app().getAlarmPush());
		int[] fmt = new int[4];
		NetStream.TBGetWavFormat(fmt);
		assertEquals(16000, fmt[2]);
		assertEquals("true,390", ShadowNetStream.kept("Echo"));
	}

	@Test
	public void job57_pushChannelChosenAndUsedAtTheNextLogin() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		assertFalse(geTuiPushAlarmApi.isPushTurnedOn(app()));
		h.run("tab 2", "click setting_layout_pushchannel", "click Getui");
		assertEquals(1, prefs().getInt("push_channel_num", 0));
		assertEquals("Getui", text(h, "setting_push_channel_value"));
		h.run("click lySetting_lyLogout");
		login(h, "dispatcher", "disp1234");
		assertTrue(geTuiPushAlarmApi.isPushTurnedOn(app()));
	}

	@Test
	public void job58_phoneAsTerminalSettingsAppliedThroughTheBinder() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		int subKbps = GDispatchApp.PREFERENCES_quality_items[GDispatchApp.PREFERENCES_DEFAULT_VIDEO_RESOLUTION[1]][3];
		h.run("tab 2", "click lySetting_lyChnCount", "click 2", "click lySetting_lyGpsInterval", "click 30",
				"click lySetting_lyCameraSwitch", "click Front camera", "click lySetting_btnUsedCamera");
		assertEquals(2, TtxAVEncService.getInstance().getChnCount());
		assertEquals("30", ShadowNetStream.kept("GpsInterval"));
		h.run("click lySetting_lyFrameRate", "click 5");
		assertEquals("5", ShadowNetStream.kept("X264FrameRate"));
		h.run("click lySetting_lySubQuality", "click 4 (" + subKbps + "kbps)");
		assertEquals(String.valueOf(subKbps), ShadowNetStream.kept("X264Bitrate"));
		h.run("click lySetting_lyResolution", "click 720P(1280 X 720)");
		assertEquals(String.valueOf(NetStream.TTX_RESOLUTION_720P), ShadowNetStream.kept("Resolution0_0"));
		assertEquals(0, prefs().getInt("Camera_Switch", 1));
		assertFalse(prefs().getBoolean("used_camera", true));
		assertEquals("2", text(h, "lySetting_tvChnCount"));
		assertEquals("30", text(h, "lySetting_tvGpsInterval"));
		assertEquals("Front camera", text(h, "lySetting_tvCameraSwitch"));
		assertEquals("720P(1280 X 720)", text(h, "lySetting_tvResolution"));
	}

	@Test
	public void job59_controlParamsKeptByTheServerAndReadBackAtLogin() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		h.run("tab 2", "click lySetting_lyControlParamType", "click Close video without operation", "click lySetting_ly_Duration",
				"type editTextDuration 7", "click toggleButtonApproach", "click OK");
		assertEquals(7, prefs().getInt("control_param_duration1", 0));
		h.run("wait 300", "click lySetting_lyLogout");
		prefs().edit().remove("control_param_duration1").remove("control_param_approach1").commit(); // as on another phone
		login(h, "dispatcher", "disp1234").run("tab 2");
		assertEquals(7, prefs().getInt("control_param_duration1", 0));
		assertFalse(prefs().getBoolean("control_param_approach1", true));
		assertEquals("7", text(h, "lySetting_tvDuration"));
		assertEquals("Close automatically", text(h, "lySetting_tvApproach"));
	}

	@Test
	public void controlParamPromptOver30IsRefusedAndNothingIsSent() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		h.run("tab 2", "click lySetting_ly_Duration", "type editTextDuration 9", "type editTextPromptDuration 31", "click OK");
		assertTrue(ShadowToast.showedToast("Prompt time cannot exceed 30 seconds"));
		assertEquals(5, prefs().getInt("control_param_duration0", 5));
		h.run("click lySetting_lyLogout");
		prefs().edit().clear().commit();
		login(h, "dispatcher", "disp1234");
		assertFalse("the server kept nothing", prefs().contains("control_param_duration0"));
	}

	@Test
	public void viewerSettingsFollowTheServer() throws Exception {
		h = login(new Host(), "viewer", "view1234");
		h.run("tab 2");
		// limits set at the server (600 s) are read back at login; a plain user cannot change them
		assertEquals("10", text(h, "lySetting_tvDuration"));
		h.run("click lySetting_ly_Duration", "click lySetting_lyControlParamType");
		assertNull(h.view("editTextDuration"));
		assertNull(h.view("Close video without operation"));
		// this screen offers a fixed map list; a map the server shields is replaced at the next login
		h.run("click lySetting_lySetMapType", "click Bing map");
		assertEquals(3, prefs().getInt("map_type", 0));
		h.run("click lySetting_lyLogout");
		login(h, "viewer", "view1234");
		assertEquals(2, app().getMapType());
		assertEquals("file:///android_asset/baidu/baidu.html", page(map(h)));
		// the login does not allow this account to change its password
		h.run("tab 2", "click lySetting_lyModifyPwd");
		assertTrue(ShadowToast.showedToast("This account may not change its password"));
		assertFalse(h.view("modify_edittext_pwd_old").isFocusable());
		assertFalse(h.view("lyModifyPwd_lySave").hasOnClickListeners());
	}
}
