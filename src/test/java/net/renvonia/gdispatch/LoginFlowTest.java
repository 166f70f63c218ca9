package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.igexin.sdk.PushManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.LoginActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.SettingActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Login (typed server, remembered accounts, permissions, what the login reads, push ids), the main tabs and the map, list
 *  and group pages; each from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginFlowTest {
	Host h;
	final GDispatchApp app = (GDispatchApp) RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** Starts the program and logs in as a person would; waits until the main screen or a message shows. */
	static Host login(Host h, String server, String account, String pwd) throws Exception {
		int toasts = h.toasts().size();
		h.run("type login_edittext_server " + server, "type login_editview_account " + account, "type login_edittext_pwd " + pwd,
				"click lyLogin_lySave");
		until(h, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return h.current() instanceof MapListActivity || h.view("OK") != null || h.toasts().size() > toasts;
			}
		});
		return h;
	}

	static void until(Host h, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			h.run("wait 100");
		}
		h.run("wait 300");
	}

	/** Paths (with query) the server stand-in received that name one of the actions, in order. */
	static List<String> got(Host h, String... actions) {
		List<String> out = new ArrayList<>();
		for (String r : h.server.received) {
			for (String a : actions) {
				if (r.contains(a)) {
					out.add(r);
					break;
				}
			}
		}
		return out;
	}

	static boolean onScreen(Host h, String name) {
		View v = h.view(name);
		return v != null && v.getGlobalVisibleRect(new Rect());
	}

	@Test
	public void job1_logsInWithTheTypedServerProbingItsWebPort() throws Exception {
		login(h = new Host(), "${host}", "dispatcher", "disp1234");
		assertTrue(h.current() instanceof MapListActivity);
		List<String> asked = got(h, "/3/22", "LoginAction_loginMobile", "getUserVehicleEx", "listvehicleReminder", "getUserDispatch");
		assertEquals(5, asked.size());
		assertTrue(asked.get(0).startsWith("GET /3/22"));
		assertTrue(asked.get(1).contains("userAccount=dispatcher&password=disp1234"));
		assertTrue(asked.get(2).contains("getUserVehicleEx"));
		String last = asked.get(3) + asked.get(4);
		assertTrue(last.contains("listvehicleReminder.action?type=-1&reminder=1") && last.contains("getUserDispatch.action?excludeCom=1"));
		assertEquals(5, app.getVehiList().size());
		assertEquals(2, app.getGroupList().size());
	}

	@Test
	public void job2_picksAndDeletesARememberedAccount() throws Exception {
		login(h = new Host(), "${server}", "dispatcher", "disp1234");
		h.run("tab 2", "click lySetting_lyLogout", "wait 500");
		assertTrue(h.current() instanceof LoginActivity);
		h.run("type login_editview_account other", "type login_edittext_pwd x", "click login_iv_account_show", "click dispatcher", "wait 100");
		assertEquals("dispatcher", ((TextView) h.view("login_editview_account")).getText().toString());
		assertEquals("disp1234", ((TextView) h.view("login_edittext_pwd")).getText().toString());
		h.run("click login_iv_account_show", "click delImage", "wait 100");
		assertEquals("", ((TextView) h.view("login_editview_account")).getText().toString());
		assertEquals("", app.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE).getString("account_3des_more0", null));
		assertEquals(0, app.getmListAccountMsg().size());
	}

	/** With two remembered accounts, deleting both clears the slot each one was stored in. */
	@Test
	public void deletingRememberedAccountsClearsTheirOwnSlots() throws Exception {
		login(h = new Host(), "${server}", "dispatcher", "disp1234");
		h.run("tab 2", "click lySetting_lyLogout", "wait 500");
		login(h, "${server}", "viewer", "view1234");
		h.run("tab 2", "click lySetting_lyLogout", "wait 500");
		h.run("click login_iv_account_show", "click delImage", "wait 100", "click delImage", "wait 100");
		SharedPreferences p = app.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		assertEquals("", p.getString("account_3des_more0", null) + p.getString("account_3des_more1", null));
	}

	@Test
	public void job3_asksForRuntimePermissionsAtStart() throws Exception {
		h = new Host();
		assertTrue(h.current() instanceof LoginActivity);
		for (String p : new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}) {
			assertEquals(p, PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(p));
		}
		assertFalse(h.toasts().contains("Permission denied"));
	}

	@Test
	public void job4_loginReadsPrivilegesMapKeysVehiclesAndTeams() throws Exception {
		login(h = new Host(), "${server}", "dispatcher", "disp1234");
		assertTrue(app.checkPrivi("626"));
		assertFalse(app.checkPrivi("623"));
		assertEquals("gk-standin", app.getServerGoogleKey());
		assertEquals("bk-standin", app.getServerBaiduKey());
		assertTrue(app.getUserType());
		assertEquals(5, app.getVehiList().size());
		assertEquals(3, app.getMapVehiTeam().size());
		assertEquals(2, app.getMapVehiTeam().get(2).getVehiCount().intValue());
		assertEquals("D20101", app.findVehicleWithVehiIdno("VAN-201").getDevIdnos());
	}

	@Test
	public void job5_pushRegistrationIdsGoIntoTheLoginRequest() throws Exception {
		login(h = new Host(), "${server}", "dispatcher", "disp1234");
		String rid = JPushInterface.getRegistrationID(app), cid = PushManager.getInstance().getClientid(app);
		assertFalse(rid.isEmpty());
		String req = got(h, "LoginAction_loginMobile").get(0);
		assertTrue(req, req.contains("&register=" + rid + "&") && req.contains("&enablePush=1"));
		assertTrue(req, req.contains("&pushRegisterID=" + cid));
		assertEquals(rid, app.getmPushAlarmRid());
	}

	@Test
	public void job6_mainShowsThreeTabsWithTheUnreadAlarmBadge() throws Exception {
		login(h = new Host(), "${server}", "dispatcher", "disp1234");
		Activity main = app.getMainActivity();
		assertEquals(3, ((TabActivity) main).getTabWidget().getTabCount());
		assertTrue(onScreen(h, "Terminal") && onScreen(h, "Alarms") && onScreen(h, "Settings"));
		TextView badge = ((TabActivity) main).getTabWidget().getChildTabViewAt(1).findViewById(R.id.main_tab_new_message);
		assertEquals(View.GONE, badge.getVisibility());
		h.server("/host/raiseAlarm?guid=A0001"); // a panic alarm of BUS-101, pushed to this phone
		until(h, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", badge.getText().toString());
		h.run("tab 2");
		assertTrue(h.current() instanceof SettingActivity);
	}

	@Test
	public void job12_mapListAndGroupPagesSwitch() throws Exception {
		login(h = new Host(), "${server}", "dispatcher", "disp1234");
		h.run("click List", "wait 800");
		assertTrue(onScreen(h, "device_list_btn_all"));
		h.run("click Group", "wait 800");
		assertTrue(onScreen(h, "City Talk(2/2/3)"));
		assertTrue(onScreen(h, "This group"));
		h.run("click Map", "wait 800");
		assertTrue(onScreen(h, "map_textview_dev_name"));
		assertFalse(onScreen(h, "device_list_btn_all"));
	}
}
