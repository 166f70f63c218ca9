package net.renvonia.gdispatch;

import static net.renvonia.gdispatch.LoginFlowTest.got;
import static net.renvonia.gdispatch.LoginFlowTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import java.util.Arrays;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.view.LoginActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.SplashActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules login rests on: checks and result codes, client and terminal mode, the CMSV6 vehicle list, permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginRulesTest {
	Host h;
	final GDispatchApp app = (GDispatchApp) RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		GDispatchApp.PREFERENCES_IS_CLIENT_MODE = true;
		if (h != null) {
			h.stop();
		}
	}

	/** Splash's message for a refused login; OK goes back to the login screen. */
	private void refused(String server, String account, String pwd, String message) throws Exception {
		login(h, server, account, pwd);
		assertTrue(h.current() instanceof SplashActivity);
		assertNotNull(message, h.view(message));
		h.run("click OK");
		assertTrue(h.current() instanceof LoginActivity);
	}

	@Test
	public void emptyFieldsAskNothingAndServerResultCodesShowTheirMessage() throws Exception {
		h = new Host();
		assertEquals("Please enter the account", h.toasts().get(0)); // auto-login with nothing remembered
		h.run("type login_edittext_server ${server}", "click lyLogin_lySave", "type login_editview_account dispatcher",
				"type login_edittext_pwd", "click lyLogin_lySave");
		assertEquals("Please enter the account", h.toasts().get(1));
		assertEquals("Please enter the password", h.toasts().get(2));
		assertTrue(got(h, "Login", "3/22").isEmpty());
		refused("${server}", "nobody", "x", "User does not exist");
		refused("${server}", "dispatcher", "wrong", "Wrong password");
		refused("127.0.0.1:1", "dispatcher", "disp1234", "Cannot connect to the server");
		assertEquals(2, got(h, "LoginAction_loginMobile").size());
	}

	@Test
	public void terminalModeLogsInWithTerminalLogin() throws Exception {
		GDispatchApp.PREFERENCES_IS_CLIENT_MODE = false;
		h = new Host();
		login(h, "${host}", "dispatcher", "wrong");
		login(h, "${host}", "dispatcher", "disp1234");
		assertEquals(Arrays.asList("Wrong password", "Login succeeded"), h.toasts().subList(1, 3));
		assertNotNull(app.getMainActivity());
		assertEquals(2, got(h, "/3/22").size());
		assertEquals(2, got(h, "StandardLoginAction_terminalLogin.action?userAccount=dispatcher").size());
		assertTrue(got(h, "LoginAction_loginMobile").isEmpty());
		assertEquals("dispatcher", app.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE).getString("account", ""));
	}

	@Test
	public void aCmsv6ServerGivesDevicesAndAPlainUserNoGroups() throws Exception {
		h = new Host();
		h.server.config("vision", "cmsv6");
		login(h, "${server}", "viewer", "view1234");
		assertTrue(h.current() instanceof MapListActivity);
		assertFalse(app.is808Server());
		assertFalse(app.getUserType());
		assertEquals(1, got(h, "PriviAction_vehicle.action").size());
		assertTrue(got(h, "getUserVehicleEx", "getUserDispatch").isEmpty());
		assertEquals(2, app.getVehiList().size());
		VehicleInfo bus = app.findVehicleWithVehiIdno("D10101");
		assertEquals("BUS-101", bus.getVehiName());
		assertEquals(4, bus.getChnCount().intValue());
		assertEquals(2, app.getMapVehiTeam().get(2).getVehiCount().intValue());
	}

	@Test
	public void deniedPermissionsAreToldAtStart() throws Exception {
		h = new Host(false);
		assertTrue(h.toasts().contains("Permission denied"));
		assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.CAMERA));
	}
}
