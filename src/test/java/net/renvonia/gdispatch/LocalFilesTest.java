package net.renvonia.gdispatch;

import static net.renvonia.gdispatch.SettingsTest.app;
import static net.renvonia.gdispatch.SettingsTest.login;
import static net.renvonia.gdispatch.SettingsTest.prefs;
import static net.renvonia.gdispatch.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URLEncoder;
import com.alibaba.fastjson.JSON;
import javax.imageio.ImageIO;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.DueReDevListActivity;
import net.renvonia.gdispatch.view.FileSearchActivity;
import net.renvonia.gdispatch.view.LoginActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.PriStatementActivity;
import net.renvonia.gdispatch.view.RecordPlayActivity;
import net.renvonia.gdispatch.view.ShowImageActivity;
import net.renvonia.gdispatch.view.SplashActivity;
import net.renvonia.gdispatch.view.TtsMessageActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The TTS log, local snapshots and recordings, password change, privacy statement and due reminders; from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LocalFilesTest {
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
		GDispatchApp.PREFERENCES_DEFAULT_DUE_REMINDER_MORE[0] = true; // a static of the app, kept across tests
	}

	static View byId(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	static String vehicles(Host h, RecyclerView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
			b.append(i > 0 ? "," : "").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(
					h.current().getResources().getIdentifier("tv_duere_velno", "id", h.current().getPackageName()))).getText());
		}
		return b.toString();
	}

	/** A text the web platform sends to this phone (the dispatcher's own terminal), as a person there would. */
	static void textToThePhone(Host h, String text) throws Exception {
		String sid = JSON.parseObject(h.server("/LoginAction_loginMobile.action?userAccount=dispatcher&password=disp1234")).getString("JSESSIONID");
		h.server("/StandardTTSAction_sendTtsInformation.action?jsession=" + sid + "&json="
				+ URLEncoder.encode("{\"devIdnos\":\"dispatcher\",\"typeIdno\":\"" + text + "\"}", "UTF-8"));
	}

	@Test
	public void job60_ttsMessagesListedAndPullToRefresh() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		for (int i = 0; i < 30 && !JSON.parseObject(h.server("/host/terminal?account=dispatcher")).getBooleanValue("online"); i++) {
			h.run("wait 200");
		}
		textToThePhone(h, "Return to depot");
		h.run("wait 2500", "tab 2", "click lySetting_lyTtsLog", "wait 100");
		assertTrue(h.current() instanceof TtsMessageActivity);
		assertEquals("Message history", text(h, "lyTitleBar_tvTitle"));
		assertEquals("Return to depot", text(h, "lyTtsReal_tvName"));
		textToThePhone(h, "Call the office");
		h.run("wait 2500");
		assertNull(h.view("Call the office"));
		h.run("pull lyHistoryMessage_lvHistoryMessage", "wait 100");
		ListView rows = (ListView) h.current().findViewById(android.R.id.list);
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		h.run("click Call the office");
		assertNotNull("its dialog", h.view("Call the office"));
		assertTrue(h.current() instanceof TtsMessageActivity);
	}

	@Test
	public void job61to63_localSnapshotsAndRecordingsBrowsedShownAndPlayed() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		File pics = new File(app().getPicturePath()), recs = new File(app().getRecordPath());
		pics.mkdirs();
		recs.mkdirs();
		BufferedImage jpg = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB); // a snapshot as the camera saves it
		ImageIO.write(jpg, "jpg", new File(pics, "2024-05-01 10.20.30.jpg"));
		try (Writer w = new FileWriter(new File(recs, "D10101_CH1_20240501.grec"))) {
			w.write("GREC;D10101;0;" + System.currentTimeMillis() + "\n");
			for (int ms = 0; ms <= 2000; ms += 40) {
				w.write(ms + "\n");
			}
		}
		new File(recs, "notes.txt").createNewFile();
		h.run("tab 2", "click lySetting_lyPicture", "wait 100");
		assertTrue(h.current() instanceof FileSearchActivity);
		assertEquals("2024-05-01 10.20.30", text(h, "lyPictureItem_tv1"));
		h.run("click lyPictureItem_img1");
		assertTrue(h.current() instanceof ShowImageActivity);
		assertEquals("2024-05-01 10.20.30", text(h, "lyShowImage_time"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) h.view("lyShowImage_img")).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		h.run("back", "back", "click lySetting_lyRecord", "wait 100");
		assertEquals("D10101_CH1_20240501", text(h, "lyPictureItem_tv1"));
		assertNull("only .grec files", h.view("notes"));
		h.run("click lyPictureItem_img1", "wait 1500");
		Activity play = h.current();
		assertTrue(play instanceof RecordPlayActivity);
		assertEquals("D10101_CH1_20240501", ((TextView) byId(play, "lyPlaybackVod_tvTitle")).getText().toString());
		assertNotEquals("00:00:00", ((TextView) byId(play, "lyPlaybackVod_tvTime")).getText().toString());
		h.run("back");
		assertTrue(h.current() instanceof FileSearchActivity);
	}

	@Test
	public void job64_passwordChangedAtTheServerAndNeededAtTheNextLogin() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		h.run("tab 2", "click lySetting_lyModifyPwd", "type modify_edittext_pwd_old disp0000", "type modify_edittext_pwd_new fleet2024",
				"type modify_edittext_pwd_confirm fleet2024", "click lyModifyPwd_lySave");
		assertTrue(ShadowToast.showedToast("Old password is wrong"));
		h.run("type modify_edittext_pwd_old disp1234", "click lyModifyPwd_lySave", "wait 500");
		assertTrue(ShadowToast.showedToast("Password changed"));
		assertEquals("fleet2024", prefs().getString("password", ""));
		for (String r : h.server.received) {
			assertFalse("passwords in the URL: " + r, r.startsWith("GET /LoginAction_changePasswordApp"));
		}
		h.run("back", "click lySetting_lyLogout", "type login_edittext_pwd disp1234", "click lyLogin_lySave", "wait 800");
		assertTrue(h.current() instanceof SplashActivity);
		assertNotNull(h.view("Wrong password"));
		h.run("click OK");
		assertTrue(h.current() instanceof LoginActivity);
		login(h, "dispatcher", "fleet2024");
	}

	@Test
	public void passwordRulesCheckedBeforeAnythingIsSent() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		h.run("tab 2", "click lySetting_lyModifyPwd", "type modify_edittext_pwd_old disp1234");
		String[][] cases = {{"", "", "Password cannot be empty"}, {"disp1234", "disp1234", "New password must differ from the old one"},
				{"fleet2024", "fleet2025", "New password and confirmation differ"}, {"abc", "abc", "Password length is invalid"},
				{"fleet 2024", "fleet 2024", "Password cannot contain spaces or special characters"}, {"fleet#2024", "fleet#2024", "Password cannot contain spaces or special characters"}};
		for (String[] c : cases) {
			h.run("type modify_edittext_pwd_new " + c[0], "type modify_edittext_pwd_confirm " + c[1], "click lyModifyPwd_lySave", "wait 200");
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		h.run("back", "click lySetting_lyLogout");
		login(h, "dispatcher", "disp1234");
	}

	@Test
	public void job65_privacyStatementShown() throws Exception {
		h = login(new Host(), "viewer", "view1234");
		h.run("tab 2", "click lySetting_ly_Privacy");
		assertTrue(h.current() instanceof PriStatementActivity);
		assertEquals("Your rights", text(h, "pri_statement_tv1"));
		assertFalse(text(h, "pri_statement_tv3_content").isEmpty());
		h.run("click pri_statement_iv_back");
		assertTrue(h.current() instanceof net.renvonia.gdispatch.view.SettingExActivity);
	}

	@Test
	public void job66_dueReminderTurnedOffIsUsedAtLogin() throws Exception {
		h = login(new Host(), "viewer", "view1234");
		h.run("tab 2", "click lySetting_lyDueRemind", "click due_reminder_check1");
		assertFalse(prefs().getBoolean("due_reminder_more0", true));
		h.run("click due_reminder_iv_back", "click lySetting_lyLogout");
		app().setmVelDueRemind(0); // the viewer's login set it, and nothing clears it before the app starts again
		login(h, "dispatcher", "disp1234");
		assertNull("no due-reminder popup", h.view("btn_due_reminder_sure"));
	}

	@Test
	public void job67_dueVehiclesListedAndFilteredByType() throws Exception {
		h = login(new Host(), "dispatcher", "disp1234");
		h.run("click btn_due_reminder_sure", "wait 500");
		assertTrue(h.current() instanceof DueReDevListActivity);
		RecyclerView list = (RecyclerView) h.view("dueReList_recyclerView");
		assertEquals("3 due vehicles and the footer", 4, list.getAdapter().getItemCount());
		assertEquals("VAN-201,BUS-102,BUS-101", vehicles(h, list));
		h.run("click dueReList_iv_search", "click Service expiry", "wait 100");
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("VAN-201,BUS-102", vehicles(h, list));
		h.run("click dueReList_info_iv_back");
		assertTrue(h.current() instanceof MapListActivity);
	}
}
