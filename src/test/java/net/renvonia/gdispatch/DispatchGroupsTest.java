package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import net.renvonia.gdispatch.view.LiveActivity;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

/** The group page (groups, group operations, PTT, voice messages, photo, phone camera live), from the launcher against the
 *  server stand-in and the NetStream stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchGroupsTest {
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** Logs in as the dispatcher and opens the group page once the phone is online as a terminal. */
	static Host groupPage() throws Exception {
		Host h = new Host();
		h.run("type login_edittext_server ${server}", "type login_editview_account dispatcher", "type login_edittext_pwd disp1234",
				"click lyLogin_lySave");
		for (int i = 0; i < 50 && !(h.current() instanceof MapListActivity); i++) {
			h.run("wait 200");
		}
		h.run("click btn_due_reminder_cancel", "click Group");
		for (int i = 0; i < 50 && !terminal(h).getBooleanValue("online"); i++) {
			h.run("wait 200");
		}
		assertTrue(terminal(h).getBooleanValue("online"));
		return h;
	}

	/** What the server stand-in keeps of the phone as a terminal. */
	static JSONObject terminal(Host h) throws Exception {
		return JSON.parseObject(h.server("/host/terminal?account=dispatcher"));
	}

	/** Status of the dispatcher in each of its groups, by group name, as the server keeps it. */
	static String groups(Host h) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Object o : terminal(h).getJSONArray("groups")) {
			b.append(((JSONObject) o).getString("name")).append('=')
					.append(((JSONObject) o).getIntValue("status")).append(' ');
		}
		return b.toString().trim();
	}

	/** The group page's texts, row by row ("|" between rows). */
	static String rows(Host h) {
		RecyclerView list = (RecyclerView) h.view("member_recyclerView");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (View v : views(list.getChildAt(i))) {
				if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
					b.append(((TextView) v).getText()).append(' ');
				}
			}
			b.append("| ");
		}
		return b.toString();
	}

	/** Taps the view with that id in the row (a group's or a member's) whose name starts with name. */
	static void tap(Host h, String name, String id) {
		RecyclerView list = (RecyclerView) h.view("member_recyclerView");
		int res = list.getResources().getIdentifier(id, "id", list.getContext().getPackageName());
		for (int i = 0; i < list.getChildCount(); i++) {
			for (View v : views(list.getChildAt(i))) {
				if ((v.getId() == R.id.tv_group || v.getId() == R.id.tv_group_member_info)
						&& ((TextView) v).getText().toString().startsWith(name)) {
					list.getChildAt(i).findViewById(res).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no row " + name + " in " + rows(h));
	}

	/** Opens or closes a group's member rows. */
	static void expand(Host h, String group) throws Exception {
		tap(h, group, "layout_group_info");
		h.run("wait 300");
	}

	static String toast(Host h) {
		List<String> t = h.toasts();
		return t.isEmpty() ? "" : t.get(t.size() - 1);
	}

	static List<View> views(View v) {
		List<View> out = new ArrayList<>();
		out.add(v);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) out.get(i)).getChildCount(); c++) {
					out.add(((ViewGroup) out.get(i)).getChildAt(c));
				}
			}
		}
		return out;
	}

	static JSONObject last(JSONArray a) {
		return a.isEmpty() ? null : a.getJSONObject(a.size() - 1);
	}

	/** The groups with the dispatcher's own one marked, and a group's members with their status. */
	@Test
	public void groupsAndMembersAreListed() throws Exception {
		h = groupPage();
		expand(h, "City Talk");
		String rows = rows(h);
		assertTrue(rows, rows.matches(".*Patrol Talk\\(1/\\d/2\\)[^|]* Enter .*City Talk\\(2/\\d/3\\)[^|]* This group .*"));
		assertTrue(rows, rows.contains("Dispatcher Ana(This group) Dismiss Add | Driver Chen(This group) Dismiss Add | Driver Wu Pull in Add"));
	}

	/** Entering a group, removing a member, and a temporary group created, extended, cut down and dismissed. */
	@Test
	public void groupOperationsChangeTheServersGroups() throws Exception {
		h = groupPage();
		tap(h, "Patrol Talk", "layout_group_status");
		h.run("wait 2500");
		assertEquals("City Talk=0 Patrol Talk=1", groups(h));
		assertTrue(rows(h), rows(h).matches(".*Patrol Talk\\(2/\\d/2\\)[^|]* This group .*"));
		expand(h, "City Talk");
		tap(h, "Driver Chen", "lay_group_member_status_1"); // dismissed from City Talk
		h.run("wait 2500");
		assertTrue(rows(h), rows(h).contains("Driver Chen Pull in Add"));

		tap(h, "Dispatcher Ana", "lay_group_member_status_2");
		assertEquals("This is your own account", toast(h));
		tap(h, "Driver Chen", "lay_group_member_status_2"); // a temporary group with Driver Chen
		h.run("wait 3000");
		assertTrue(groups(h), groups(h).endsWith("Temporary=1"));
		expand(h, "City Talk");
		expand(h, "Patrol Talk");
		tap(h, "Officer Diaz", "lay_group_member_status_2"); // extended
		h.run("wait 2500");
		expand(h, "Patrol Talk");
		expand(h, "Temporary group");
		assertTrue(rows(h), rows(h).matches(".*Temporary group\\(3/\\d/3\\)[^|]* This group .*Driver Chen\\(This group\\) Dismiss Remove .*"));
		tap(h, "Driver Chen(This group)", "lay_group_member_status_2"); // taken out (the group keeps two)
		h.run("wait 2500");
		assertTrue(rows(h), rows(h).matches(".*Temporary group\\(2/\\d/2\\).*"));
		tap(h, "Dispatcher Ana(This group)", "lay_group_member_status_2"); // dismissed
		h.run("wait 2500");
		assertTrue(groups(h), !groups(h).contains("Temporary"));
		assertTrue(rows(h), !rows(h).contains("Temporary"));
	}

	/** Holding the PTT button asks for the talk right; the microphone's voice goes to the group on release. */
	@Test
	public void holdToTalkSendsTheVoiceToTheGroup() throws Exception {
		h = groupPage();
		h.run("press member_btn_ptt", "wait 1500");
		assertTrue(h.server.received.contains("GET /NetStream/PttRequireTalk?account=dispatcher&groupid=1"));
		h.run("release member_btn_ptt", "wait 1500");
		JSONObject talk = last(terminal(h).getJSONObject("kept").getJSONArray("talks"));
		assertEquals("talk", talk.getString("kind"));
		assertEquals(12, talk.getIntValue("group"));
		assertTrue(talk.toString(), talk.getIntValue("ms") >= 1500 && talk.getIntValue("bytes") >= 16 * 1000);
	}

	/** A voice message recorded with the audio-file button is sent to the group. */
	@Test
	public void recordedVoiceMessageIsSentToTheGroup() throws Exception {
		h = groupPage();
		h.run("press lf_audio_file", "wait 1500", "release lf_audio_file", "wait 1500");
		JSONObject file = last(terminal(h).getJSONObject("kept").getJSONArray("talks"));
		assertEquals("file", file.getString("kind"));
		assertTrue(file.toString(), file.getIntValue("bytes") >= 16 * 1000 && file.getString("file").endsWith(".pcm"));
	}

	/** A photo from the camera app is uploaded as the chosen picture type (2, face recognition). */
	@Test
	public void photoIsTakenAndUploaded() throws Exception {
		h = groupPage();
		h.run("click fl_capture", "click Face recognition", "click OK", "wait 3000");
		JSONObject up = last(terminal(h).getJSONObject("kept").getJSONArray("uploads"));
		assertNotNull(up);
		assertTrue(up.toString(), up.getString("name").endsWith(".jpg") && up.getIntValue("bytes") > 1000);
		assertEquals("2", up.getString("type"));
		assertTrue(h.toasts().toString(), h.toasts().contains("Image uploaded"));
	}

	/** LiveActivity shows the camera, switches flash and camera, records what the platform views, uploads it. */
	@Test
	public void liveCameraIsRecordedAndUploaded() throws Exception {
		h = groupPage();
		h.run("click fl_live", "wait 1000");
		assertTrue(h.current() instanceof LiveActivity);
		h.run("click live_top_iv_camera_flash", "click live_top_iv_camera_select", "wait 500");
		assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
		h.server("/host/terminalCall?account=dispatcher&cmd=DoMedia&a0=1&a1=0&a2=1&a3=1"); // the platform views it
		h.run("wait 1500", "click live_bottom_btn_video", "wait 2000", "click live_bottom_btn_video", "click OK", "wait 2000");
		JSONObject up = last(terminal(h).getJSONObject("kept").getJSONArray("uploads"));
		assertTrue(String.valueOf(up), up != null && up.getString("name").endsWith(".h264") && up.getIntValue("bytes") > 0);
		h.run("back");
		assertTrue(h.current() instanceof MapListActivity);
	}

	/** Another member's talk is heard and shown, then its voice message. */
	@Test
	public void incomingTalkAndVoiceMessageAreShown() throws Exception {
		AtomicLong heard = new AtomicLong();
		ShadowAudioTrack.OnAudioDataWrittenListener l = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				heard.addAndGet(data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			h = groupPage();
			h.server("/host/memberTalk?member=BUS-101&ms=1500");
			for (int i = 0; i < 100 && !(h.toasts().contains("Driver Chen is talking") && heard.get() >= 16 * 1000); i++) {
				h.run("wait 100");
			}
			assertTrue(h.toasts().toString(), h.toasts().contains("Driver Chen is talking"));
			assertTrue("voice played: " + heard, heard.get() >= 16 * 1000);
			h.server("/host/memberFile?member=BUS-101&ms=1000");
			for (int i = 0; i < 100 && !h.toasts().contains("Driver Chen is broadcasting a recording"); i++) {
				h.run("wait 100");
			}
			assertTrue(h.toasts().toString(), h.toasts().contains("Driver Chen is broadcasting a recording"));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	/** The talk right is refused while another member talks (204) and when the phone is in no group (205). */
	@Test
	public void talkIsRefusedWhileAnotherTalksOrInNoGroup() throws Exception {
		h = groupPage();
		h.server("/host/memberTalk?member=BUS-101&ms=2000");
		h.run("wait 1200", "press member_btn_ptt", "release member_btn_ptt");
		assertEquals("Someone else is talking", toast(h));
		h.run("wait 2000");
		expand(h, "City Talk");
		tap(h, "Dispatcher Ana(This group)", "lay_group_member_status_1"); // leaves it
		h.run("wait 2500", "press member_btn_ptt", "release member_btn_ptt", "wait 800");
		assertEquals("Please enter a group first", toast(h));
		assertEquals("Patrol Talk=0 City Talk=0", groups(h));
		assertTrue(terminal(h).getJSONObject("kept").getJSONArray("talks").isEmpty());
	}

	/** An offline terminal can be neither pulled into a group nor put in a temporary group. */
	@Test
	public void offlineMemberIsRefused() throws Exception {
		h = groupPage();
		expand(h, "City Talk");
		tap(h, "Driver Wu", "lay_group_member_status_1");
		assertEquals("Operation failed", toast(h));
		tap(h, "Driver Wu", "lay_group_member_status_2");
		assertEquals("Failed to create the group", toast(h));
		assertEquals("Patrol Talk=0 City Talk=1", groups(h));
	}
}
