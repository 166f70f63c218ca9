package net.renvonia.gdispatch;

import static net.renvonia.gdispatch.DispatchGroupsTest.groupPage;
import static net.renvonia.gdispatch.DispatchGroupsTest.last;
import static net.renvonia.gdispatch.DispatchGroupsTest.terminal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import net.renvonia.gdispatch.avenc.TtxAVEncService;
import net.renvonia.gdispatch.view.TtsMessageActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The phone as a terminal of the platform (TtxNetService bound by MainActivity): it reports, answers the platform's
 *  requests, speaks texts, takes upgrades and talks back with the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalPhoneTest {
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** The platform's request cmd(args) to the phone; its reply once the phone has answered. */
	static String ask(Host h, String cmd, String... args) throws Exception {
		StringBuilder q = new StringBuilder("/host/terminalCall?account=dispatcher&cmd=" + cmd);
		for (int i = 0; i < args.length; i++) {
			q.append("&a").append(i).append('=').append(args[i]);
		}
		String id = JSONObject.parseObject(h.server(q.toString())).getString("id");
		for (int i = 0; i < 30; i++) {
			for (Object o : terminal(h).getJSONObject("kept").getJSONArray("replies")) {
				if (id.equals(((JSONObject) o).getString("id"))) {
					return ((JSONObject) o).getString("data");
				}
			}
			h.run("wait 200");
		}
		return null;
	}

	static boolean anyAction(List<Intent> intents, String action) {
		for (Intent i : intents) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Logged in with the saved server and account, it reports its place and network, answers the platform's
	 *  device-info, media and snapshot requests. */
	@Test
	public void phoneWorksAsTerminal() throws Exception {
		h = groupPage();
		h.run("wait 1500");
		JSONObject kept = terminal(h).getJSONObject("kept");
		assertEquals("22.5431", kept.getJSONObject("position").getString("lat"));
		assertEquals("1", kept.getJSONObject("position").getString("valid"));
		assertEquals("3,", kept.getString("net")); // mobile network
		assertEquals("{\"Version\":\"1.0\"}", ask(h, "DoDevInfo", "200001", ""));
		assertEquals("0", ask(h, "DoMedia", "1", "0", "1", "1"));
		ask(h, "DoSnapshot", "0");
		h.run("wait 3000");
		JSONObject up = last(terminal(h).getJSONObject("kept").getJSONArray("uploads"));
		assertTrue(String.valueOf(up), up != null && up.getString("name").endsWith(".jpg") && up.getIntValue("bytes") > 1000);
	}

	/** A text sent from the group page to this phone is spoken and kept in the TTS log. */
	@Test
	public void textToThePhoneIsSpokenAndLogged() throws Exception {
		h = groupPage();
		h.run("click fl_tts", "type et_text_delivery_content Report to the depot", "click btn_text_delivery_sure", "wait 3000",
				"click btn_text_delivery_cancel");
		assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() != null
				&& shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("Report to the depot"));
		h.run("tab 2", "wait 500", "click lySetting_lyTtsLog", "wait 1000");
		assertTrue(h.current() instanceof TtsMessageActivity);
		assertEquals("Report to the depot", ((TextView) h.view("lyTtsReal_tvName")).getText().toString());
	}

	/** A CMSV9Cruise package pushed by the platform is fetched and offered for install; another is only announced. */
	@Test
	public void pushedUpgradeIsOfferedForInstall() throws Exception {
		h = groupPage();
		h.server("/host/upgradeTerminal?account=dispatcher&file=Patch_3.bin");
		h.run("wait 2500");
		assertTrue(h.left.toString(), h.left.isEmpty());
		assertTrue(anyAction(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(), "net.renvonia.MESSAGE_RECEIVED_UPDATE"));
		h.server("/host/upgradeTerminal?account=dispatcher&file=CMSV9Cruise_2.0.apk");
		h.run("wait 2500");
		Intent install = h.left.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("CMSV9Cruise_2.0.apk", new File(install.getData().getPath()).getName());
	}

	/** The platform opens a talkback with the phone (DoMedia to TtxAVEncService, which starts TtxTalkback): the phone
	 *  plays the platform's voice and sends its microphone to the platform until the platform closes it. */
	@Test
	public void talkbackWithThePlatformCarriesVoiceBothWays() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener l = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				synchronized (played) {
					played.write(data, 0, data.length);
				}
			}
		};
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			h = groupPage();
			h.server("/host/talkback?account=dispatcher&ms=1500");
			for (int i = 0; i < 50 && played.size() < 16 * 1000; i++) {
				h.run("wait 100");
			}
			assertTrue(TtxAVEncService.getInstance().IsTalkback());
			byte[] voice;
			synchronized (played) {
				voice = played.toByteArray();
			}
			assertTrue("voice played: " + voice.length, voice.length >= 16 * 1000);
			int loud = 0;
			for (int i = 0; i + 1 < voice.length; i += 2) {
				loud = Math.max(loud, Math.abs((short) ((voice[i] & 0xff) | (voice[i + 1] << 8))));
			}
			assertTrue("not silence: " + loud, loud > 1000);
			h.server("/host/talkback?account=dispatcher&stop=1");
			JSONObject got = null;
			for (int i = 0; i < 30 && got == null; i++) {
				h.run("wait 200");
				got = last(terminal(h).getJSONObject("kept").getJSONArray("talkbacks"));
			}
			assertFalse(TtxAVEncService.getInstance().IsTalkback());
			assertTrue(String.valueOf(got), got != null && got.getIntValue("bytes") >= 16 * 1000);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}
}
