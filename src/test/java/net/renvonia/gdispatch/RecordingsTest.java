package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import net.renvonia.common.play.RealPlay;
import net.renvonia.common.util.DateUtil;
import net.renvonia.common.view.WaitDialog;
import net.renvonia.gdispatch.view.PlaybackSearchActivity;
import net.renvonia.gdispatch.view.PlaybackVodActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Recording search, list, channel choice and playback: recordings of BUS-101 (D10101: today on the device Front 08:00 and 11:00 (alarm), Rear 09:00, Front+Rear
 *  10:00; yesterday Rear 14:00 on the server) and BUS-102 (none; factory type 3) in the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecordingsTest {
	Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	String text(int id) {
		return ((TextView) h.current().findViewById(id)).getText().toString();
	}

	/** The list's rows as "time type". */
	List<String> rows() {
		ListView l = h.current().findViewById(R.id.lyListContent_listView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) {
			out.add(((TextView) l.getChildAt(i).findViewById(R.id.lyPlaybackItem_tvTime)).getText() + " "
					+ ((TextView) l.getChildAt(i).findViewById(R.id.lyPlaybackItem_tvType)).getText());
		}
		return out;
	}

	/** Search on the search screen, and wait for the list's wait dialog to close. */
	void search() throws Exception {
		h.run("click playback_lySearch", "wait 2100");
		for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() instanceof WaitDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
			h.run("wait 100");
		}
		h.run("wait 100");
	}

	/** Shows the player's controls as a person does: a tap on the video when they are hidden. */
	void controls() throws Exception {
		if (h.current().findViewById(R.id.lyPlaybackVod_titleCtrl).getVisibility() != View.VISIBLE) {
			h.run("click lyPlaybackVod_ivPic", "wait 400");
		}
	}

	/** Search criteria and the recording list: the criteria chosen on the search screen select the stand-in's recordings listed. */
	@Test
	public void searchesRecordingsByDateTimeLocationChannelAndType() throws Exception {
		h = TrackReplayTest.open("viewer", "view1234", 3, "map_btn_playback_device");
		assertEquals("Please search first", text(R.id.lyListContent_tvNull));
		h.run("click playback_iv_search");
		assertTrue(h.current() instanceof PlaybackSearchActivity);
		assertEquals("All channels Device All 00:00:00 23:59:59", text(R.id.playback_file_chn_value) + " " + text(R.id.playback_loc_value)
				+ " " + text(R.id.playback_file_type_value) + " " + text(R.id.playback_begin_time_value) + " " + text(R.id.playback_end_time_value));
		search();
		assertEquals(List.of("08:00:00-08:30:00 Front   Normal", "11:00:00-11:05:00 Front   Alarm", "09:00:00-09:45:00 Rear   Normal",
				"10:00:00-10:10:00 Front,Rear   Normal"), rows());

		h.run("click playback_iv_search", "click playback_layout_channel", "click Rear", "click playback_layout_file_type", "click Normal",
				"click playback_layout_begin_time");
		TrackReplayTest.wheels(h, 9, 50, 0);
		assertEquals("09:50:00", text(R.id.playback_begin_time_value));
		search();
		assertEquals(List.of("10:00:00-10:10:00 Front,Rear   Normal"), rows());

		Calendar y = Calendar.getInstance();
		y.add(Calendar.DATE, -1);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(y.getTime());
		h.run("click playback_iv_search", "click playback_layout_location", "click Server", "click playback_layout_begin_time");
		TrackReplayTest.wheels(h, 0, 0, 0);
		h.run("click playback_layout_date");
		int[] shown = TrackReplayTest.wheels(h, y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1, y.get(Calendar.DAY_OF_MONTH));
		assertEquals("the date picker's month is 1-12", Calendar.getInstance().get(Calendar.MONTH) + 1, shown[1]);
		assertEquals(day, text(R.id.playback_date_value));
		search();
		assertEquals(List.of("14:00:00-14:20:00 Rear   Normal"), rows());
		h.run("click playback_iv_search");
		assertEquals("the last search is the default", day + " Server Rear", text(R.id.playback_date_value) + " "
				+ text(R.id.playback_loc_value) + " " + text(R.id.playback_file_chn_value));
	}

	/** Channel choice and playback: the channel of a two-channel file, then playing, seeking, pausing, sound, snapshot, stop and
	 *  the next file at the end of one. */
	@Test
	public void playsARecordingOfTheChosenChannel() throws Exception {
		h = TrackReplayTest.open("viewer", "view1234", 3, "map_btn_playback_device");
		h.run("click playback_iv_search");
		search();
		h.run("row lyListContent_listView 3", "click Rear", "wait 2000");
		Activity vod = h.current();
		assertTrue(vod instanceof PlaybackVodActivity);
		assertEquals("BUS-101  Rear  10:00:00-10:10:00", text(R.id.lyPlaybackVod_tvTitle));
		SeekBar bar = vod.findViewById(R.id.lyPlaybackVod_pos);
		assertEquals(601, bar.getMax());
		assertTrue("progress reported", bar.getProgress() >= 1 && text(R.id.lyPlaybackVod_tvTime).startsWith("10:00:0"));

		controls();
		TrackReplayTest.drag(bar, 300);
		int q = bar.getProgress();
		h.run("wait 800");
		String t = text(R.id.lyPlaybackVod_tvTime);
		assertTrue("sought: " + t, q > 290 && q < 310 && t.compareTo(DateUtil.secondSwitchHourString(36000 + q)) >= 0
				&& t.compareTo(DateUtil.secondSwitchHourString(36000 + q + 5)) < 0);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(vod); // as when the screen goes off
		h.run("wait 300");
		String at = text(R.id.lyPlaybackVod_tvTime);
		h.run("wait 1500");
		assertEquals("paused", at, text(R.id.lyPlaybackVod_tvTime));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(vod);
		h.run("wait 1500");
		assertTrue("playing again", text(R.id.lyPlaybackVod_tvTime).compareTo(at) > 0);

		controls();
		h.run("click lyPlaybackVod_bnSound", "click lyPlaybackVod_bnCapture");
		assertEquals(R.drawable.preview_btn_sound_open, shadowOf(((ImageView) vod.findViewById(R.id.lyPlaybackVod_bnSound)).getDrawable()).getCreatedFromResId());
		assertTrue(h.toasts().contains("Snapshot saved to gStorage/snapshot"));
		File[] shots = new File(RealPlay.SNAPSHOT_PATH).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String n) {
				return n.startsWith("BUS-101 - ") && n.endsWith(".png");
			}
		});
		assertTrue(shots != null && shots.length > 0 && shots[0].length() > 0);
		h.run("click lyPlaybackVod_bnStop");
		assertEquals(R.drawable.preview_btn_play, shadowOf(((ImageView) vod.findViewById(R.id.lyPlaybackVod_bnStop)).getDrawable()).getCreatedFromResId());

		h.run("back", "row lyListContent_listView 0", "wait 1500");
		assertEquals("a one-channel file plays without the menu", "BUS-101  Front  08:00:00-08:30:00", text(R.id.lyPlaybackVod_tvTitle));
		bar = h.current().findViewById(R.id.lyPlaybackVod_pos);
		controls();
		TrackReplayTest.drag(bar, bar.getMax());
		h.run("wait 1500");
		assertEquals("the next file follows the end of one", "BUS-101  Front  11:00:00-11:05:00", text(R.id.lyPlaybackVod_tvTitle));
	}

	/** A device with no recordings (factory type 3: the extended search with alarm types) and a bad time range. */
	@Test
	public void tellsOfNoRecordingsAndBadRanges() throws Exception {
		h = TrackReplayTest.open("viewer", "view1234", 4, "map_btn_playback_device");
		assertEquals("BUS-102", text(R.id.playback_textview_title));
		h.run("click playback_iv_search");
		assertEquals(View.GONE, h.current().findViewById(R.id.playback_layout_file_type).getVisibility());
		h.run("click playback_layout_Alarm1_type", "click " + h.current().getString(R.string.overSpeed), "click OK");
		assertEquals("Some selected", text(R.id.playback_alarm1_type_value));
		h.run("click playback_layout_begin_time");
		TrackReplayTest.wheels(h, 12, 0, 0);
		h.run("click playback_layout_end_time");
		TrackReplayTest.wheels(h, 11, 0, 0);
		search();
		assertTrue(h.toasts().contains("End time must be after begin time"));
		h.run("click playback_layout_end_time");
		TrackReplayTest.wheels(h, 23, 0, 0);
		search();
		assertTrue(h.toasts().contains("No recordings found"));
		assertEquals("No recordings found", text(R.id.lyListContent_tvNull));
	}

	/** Privilege 641 is needed to search. */
	@Test
	public void refusesTheSearchWithoutPlaybackPrivilege() throws Exception {
		h = TrackReplayTest.open("guest", "guest1234", 3, "map_btn_playback_device");
		h.run("click playback_iv_search", "click playback_lySearch");
		assertTrue(h.toasts().contains("No privilege"));
		assertTrue(h.current() instanceof PlaybackSearchActivity);
	}
}
