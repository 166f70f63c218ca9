package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.renvonia.common.play.RealPlay;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.PlayFullScreenActivity;
import net.renvonia.gdispatch.view.PreviewActivity;
import net.renvonia.gdispatch.view.VideoGroupLayout;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/** Live video of a vehicle (grid, PTZ, snapshot, recording, sound, talkback, status, limits, full screen) from the map page, as a user reaches it from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {
	/** The stand-in's frame colour of channels 1-4. */
	private static final int[] CHN = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A};
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** Logs in, selects the vehicle (prev/next on the map page: BUS-101 is the first, BUS-102 the next) and opens live video. */
	private Activity open(String account, String pwd, boolean next) throws Exception {
		if (h == null) {
			h = new Host();
		}
		h.server.timeOfDay = java.time.LocalTime.of(6, 30); // BUS-101 stays where it is between status polls
		h.run("type login_edittext_server ${server}", "type login_editview_account " + account, "type login_edittext_pwd " + pwd,
				"click lyLogin_lySave", "wait 4000", "wait 200", "click btn_due_reminder_cancel", "click map_btn_next_device",
				next ? "" : "click map_btn_prev_device", "click map_btn_play_device", "wait 1500");
		return h.current();
	}

	private static int pixel(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() * 9 / 10, v.getHeight() * 7 / 10);
	}

	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	/** Files made since start (the snapshot folder is fixed when RealPlay loads, so earlier tests' files may be there). */
	private static File[] newFiles(File dir, long start) {
		File[] fs = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.lastModified() >= start;
			}
		});
		Arrays.sort(fs);
		return fs;
	}

	private static GDispatchApp app(Activity a) {
		return (GDispatchApp) a.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void job33_playsEachChannelInTheWindowGridWithPlayStopFocusMaximiseAndSwipe() throws Exception {
		Activity a = open("dispatcher", "disp1234", false);
		assertTrue(a instanceof PreviewActivity);
		assertEquals("BUS-101", text(a, R.id.preview_textview_title));
		for (int i = 0; i < 4; i++) {
			assertTrue("window " + i, near(pixel(a.findViewById(1000 + i)), CHN[i]));
		}
		h.run("click preview_toolbar_stop1", "wait 300");
		for (int i = 0; i < 4; i++) {
			assertFalse(app(a).mRealPlay[i].isViewing());
		}
		assertEquals(Color.BLACK, pixel(a.findViewById(1000)));
		h.run("click preview_toolbar_stop1", "wait 1500", "click 1000", "wait 100", "click 1000", "wait 400");
		assertEquals(View.VISIBLE, a.findViewById(1000).getVisibility());
		assertEquals(View.GONE, a.findViewById(1001).getVisibility());
		h.run("swipe 1000 left", "wait 400");
		assertEquals(View.GONE, a.findViewById(1000).getVisibility());
		assertTrue(near(pixel(a.findViewById(1001)), CHN[1]));
	}

	@Test
	public void job34_ptzPressAndReleaseReachTheServerPerDeviceAndChannel() throws Exception {
		open("dispatcher", "disp1234", false);
		h.run("click preview_toolbar_ptz1", "click preview_ptz_up", "click preview_ptz_zoomIn", "click preview_ptz_light",
				"click 1001", "wait 400", "click preview_ptz_left", "wait 500");
		assertEquals(Arrays.asList("2,0", "19,0", "13,0", "19,0", "14,0"), h.server.ptzCommands("D10101", 0));
		assertEquals(Arrays.asList("0,0", "19,0"), h.server.ptzCommands("D10101", 1));
	}

	@Test
	public void job35_snapshotRecordingAndSound() throws Exception {
		long start = System.currentTimeMillis() / 1000 * 1000;
		Activity a = open("dispatcher", "disp1234", false);
		List<byte[]> played = new java.util.concurrent.CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played.add(data);
			}
		});
		h.run("click preview_toolbar_capture1", "click preview_toolbar_record1", "wait 2500", "click preview_toolbar_record1",
				"click preview_toolbar_sound2", "wait 500");
		File[] snaps = newFiles(new File(RealPlay.SNAPSHOT_PATH), start);
		assertEquals(4, snaps.length);
		byte[] bytes = Files.readAllBytes(snaps[0].toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertTrue(near(png.getPixel(png.getWidth() - 4, png.getHeight() * 7 / 10), CHN[0]));
		File[] recs = newFiles(new File(Environment.getExternalStorageDirectory(), "gStorage/record"), start);
		assertEquals(4, recs.length);
		List<String> rec = Files.readAllLines(recs[0].toPath());
		assertTrue(rec.get(0).startsWith("GREC;D10101;"));
		assertTrue(rec.size() >= 3);
		assertTrue(h.toasts().containsAll(Arrays.asList("Snapshot saved to gStorage/snapshot", "Recording saved to gStorage/record")));
		assertTrue(app(a).mRealPlay[0].isSounding());
		assertFalse(played.isEmpty());
		h.run("click preview_toolbar_sound2");
		assertFalse(app(a).mRealPlay[0].isSounding());
	}

	@Test
	public void job36_talkbackSendsTheMicrophoneAndPlaysTheDevicesVoice() throws Exception {
		Activity a = open("dispatcher", "disp1234", false);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buf[off + i] = (byte) (i % 2 == 0 ? 0x11 : 0x22);
				}
				return size;
			}
		});
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		int[] rate = new int[1];
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				synchronized (heard) {
					heard.write(data, 0, data.length);
				}
				rate[0] = format.getSampleRate();
			}
		});
		h.run("click preview_toolbar_talkback", "wait 1000");
		assertTrue(((VideoGroupLayout) a.findViewById(R.id.preview_videogroup)).isTalkback());
		String voice;
		synchronized (heard) {
			voice = heard.toString("ISO-8859-1");
		}
		assertTrue(voice.contains(new String(new char[160]).replace("\0", "\021\042")));
		assertEquals(8000, rate[0]);
	}

	@Test
	public void job37_statusPanelAndMapOfTheVehicleRefreshWithEachStatusPoll() throws Exception {
		Activity a = open("dispatcher", "disp1234", false);
		net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo st = app(a).findVehicleWithVehiIdno("BUS-101").getStatus();
		assertEquals(st.getGpsTime(), text(a, R.id.preview_textview_dev_time_value));
		String addr = app(a).findVehicleWithVehiIdno("BUS-101").getAddress();
		assertEquals(addr != null ? addr : st.getMapJingDu() + "," + st.getMapWeiDu(), text(a, R.id.preview_textview_dev_position_value));
		assertTrue(text(a, R.id.preview_textview_dev_mile_value).endsWith("km"));
		android.webkit.WebView map = a.findViewById(R.id.webview);
		assertEquals("javascript:selectVehicleEx('BUS-101');", org.robolectric.Shadows.shadowOf(map).getLastLoadedUrl());
		h.run("wait 10500");
		assertTrue(org.robolectric.Shadows.shadowOf(map).getLastLoadedUrl().startsWith("javascript:updateVehicle('BUS-101','" + st.getMapJingDu()));
	}

	@Test
	@Config(instrumentedPackages = "net.renvonia.gdispatch.view.PreviewActivity") // its clock is Robolectric's: minutes pass at once
	public void job38_videoAndTalkbackStopAtTheServersLimitsAfterACountdown() throws Exception {
		h = new Host();
		String sid = JSON.parseObject(h.server("/LoginAction_loginMobile.action?userAccount=dispatcher&password=disp1234")).getString("JSESSIONID");
		for (int type : new int[] {1, 3}) {
			h.server("/StandardUserAction_setParamInfo.action?jsession=" + sid + "&type=" + type + "&p1=1&p2=1&p3=3");
		}
		Activity a = open("dispatcher", "disp1234", false);
		ShadowLooper.idleMainLooper(56, TimeUnit.SECONDS);
		h.run("wait 1500");
		assertTrue(h.toasts().contains("3 s until video stops"));
		assertTrue(app(a).mRealPlay[0].isViewing());
		h.run("wait 2500");
		for (int i = 0; i < 4; i++) {
			assertFalse(app(a).mRealPlay[i].isViewing());
		}
		h.run("click preview_toolbar_talkback", "wait 500");
		ShadowLooper.idleMainLooper(56, TimeUnit.SECONDS);
		h.run("wait 1500");
		assertTrue(h.toasts().contains("3 s until talkback stops"));
		assertTrue(((VideoGroupLayout) a.findViewById(R.id.preview_videogroup)).isTalkback());
		h.run("wait 2500");
		assertFalse(((VideoGroupLayout) a.findViewById(R.id.preview_videogroup)).isTalkback());
	}

	@Test
	public void job39_fullScreenPlaysTheSamePlayersWithTheSameControls() throws Exception {
		open("dispatcher", "disp1234", false);
		h.run("click preview_toolbar_fullscreen", "wait 1000");
		Activity f = h.current();
		assertTrue(f instanceof PlayFullScreenActivity);
		for (int i = 0; i < 4; i++) {
			assertTrue(near(pixel(f.findViewById(1000 + i)), CHN[i]));
		}
		View bar = f.findViewById(R.id.lyPlayFullScreenVod_playCtrl);
		assertEquals(View.GONE, bar.getVisibility());
		h.run("click 1002", "wait 400");
		assertEquals(View.VISIBLE, bar.getVisibility());
		h.run("click playFullScreen_toolbar_ptz1", "click playFullScreen_ptz_down", "click playFullScreen_toolbar_capture1", "wait 300");
		assertEquals(Arrays.asList("3,0", "19,0"), h.server.ptzCommands("D10101", 2));
		assertTrue(h.toasts().contains("Snapshot saved to gStorage/snapshot"));
		h.run("click playFullScreen_toolbar_fullscreen");
		assertTrue(h.current() instanceof PreviewActivity);
	}

	@Test
	public void privilegesRefuseSoundRecordAndPtzButNotLiveVideo() throws Exception {
		Activity a = open("viewer", "view1234", false);
		assertTrue(near(pixel(a.findViewById(1000)), CHN[0]));
		h.run("click preview_toolbar_sound2", "click preview_toolbar_record1", "click preview_toolbar_ptz1");
		assertEquals(3, java.util.Collections.frequency(h.toasts(), "No privilege"));
		assertFalse(app(a).mRealPlay[0].isSounding());
		assertFalse(app(a).mRealPlay[0].isRecording());
		assertEquals(View.GONE, a.findViewById(R.id.videoPtzRow1).getVisibility());
	}

	@Test
	public void offlineDeviceNothingPlayingAndADeviceGoingOfflineEndInTheirMessages() throws Exception {
		Activity a = open("dispatcher", "disp1234", true);
		assertEquals("BUS-102", text(a, R.id.preview_textview_title));
		h.run("click preview_toolbar_talkback", "click preview_toolbar_capture1", "click preview_toolbar_ptz1", "click preview_ptz_up");
		assertFalse(app(a).mRealPlay[0].isViewing());
		assertEquals(Arrays.asList("Device is offline", "Device is offline, cannot talk", "Video is not playing",
				"Selected window is not playing"), h.toasts().subList(h.toasts().size() - 4, h.toasts().size()));
		h.run("back", "click map_btn_prev_device", "click map_btn_play_device", "wait 1500", "click preview_toolbar_talkback", "wait 500");
		a = h.current();
		assertTrue(((VideoGroupLayout) a.findViewById(R.id.preview_videogroup)).isTalkback());
		h.server.deviceStatus("D10101").put("ol", 0); // the device goes offline
		h.run("wait 3500");
		assertTrue(h.toasts().contains("Talkback has ended"));
		assertFalse(((VideoGroupLayout) a.findViewById(R.id.preview_videogroup)).isTalkback());
	}
}
