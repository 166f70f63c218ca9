package net.renvonia.gdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import net.renvonia.host.Host;
import net.renvonia.host.shadows.ShadowMapWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** Track query and replay: the history track of BUS-101 (the stand-in's D10101: a point every 5 minutes all of yesterday). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TrackReplayTest {
	static final SimpleDateFormat DT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** Logs in, picks a vehicle in the list (row 3 BUS-101, 4 BUS-102) and opens one of its screens from the map page. */
	static Host open(String account, String pwd, int row, String button) throws Exception {
		Host h = new Host();
		h.run("type login_edittext_server ${server}", "type login_editview_account " + account, "type login_edittext_pwd " + pwd,
				"click lyLogin_lySave", "wait 4000", "click List", "wait 300", "row device_listview_device " + row, "wait 1000",
				"click " + button, "wait 500");
		return h;
	}

	/** Sets the wheels of the dialog shown, as a finger turns them, and presses OK. */
	static int[] wheels(Host h, int... values) throws Exception {
		List<NumberPicker> ws = new ArrayList<>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ws);
		int[] before = new int[ws.size()];
		for (int i = 0; i < ws.size(); i++) {
			before[i] = ws.get(i).getValue();
			if (i < values.length) {
				ws.get(i).setValue(values[i]);
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		h.run("wait 100");
		return before;
	}

	static void collect(View v, List<NumberPicker> into) {
		if (v instanceof NumberPicker) {
			into.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** A finger pressed and lifted on the bar at that progress. */
	static void drag(SeekBar bar, int progress) {
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (progress + 0.5f) / bar.getMax();
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, bar.getHeight() / 2f, 0));
		}
	}

	String text(String id) {
		return ((TextView) h.view(id)).getText().toString();
	}

	List<String> js() {
		WebView wv = h.current().findViewById(R.id.webview);
		return ((ShadowMapWebView) Shadow.extract(wv)).scripts();
	}

	/** Yesterday 00:00:00 to 23:59:59 through the begin and end pickers, then OK; waits for the whole track. */
	SeekBar searchYesterday() throws Exception {
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DATE, -1);
		h.run("click track_play_layout_begin_time");
		wheels(h, y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1, y.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		h.run("click track_play_layout_end_time");
		wheels(h, y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1, y.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		y.set(Calendar.HOUR_OF_DAY, 0);
		y.set(Calendar.MINUTE, 0);
		y.set(Calendar.SECOND, 0);
		assertEquals(DT.format(y.getTime()), text("track_play_begin_time_value"));
		h.run("click track_play_confirm");
		SeekBar bar = h.current().findViewById(R.id.lyTrackback_pos);
		for (int i = 0; i < 50 && bar.getMax() != 288; i++) {
			h.run("wait 100");
		}
		return bar;
	}

	/** The stand-in's points of yesterday as "lng,lat", asked with a session of its own. */
	List<String> serverPoints() throws Exception {
		String sid = JSON.parseObject(h.server("/LoginAction_loginMobile.action?userAccount=viewer&password=view1234")).getString("JSESSIONID");
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DATE, -1);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(y.getTime());
		JSONArray infos = JSON.parseObject(h.server("/StandardTrackAction_query.action?jsession=" + sid + "&vehiIdno=BUS-101&pageRecords=1000&begintime="
				+ URLEncoder.encode(day + " 00:00:00", "UTF-8") + "&endtime=" + URLEncoder.encode(day + " 23:59:59", "UTF-8"))).getJSONArray("infos");
		List<String> out = new ArrayList<>();
		for (Object o : infos) {
			out.add(((JSONObject) o).getString("mlng") + "," + ((JSONObject) o).getString("mlat"));
		}
		return out;
	}

	static List<String> pushed(List<String> js) {
		List<String> out = new ArrayList<>();
		for (String s : js) {
			if (s.startsWith("trackPushPoint(")) {
				out.add(s.replaceAll("trackPushPoint\\(1,'([^']*)','([^']*)'\\);?", "$1,$2"));
			}
		}
		return out;
	}

	/** Track query: a custom range through SelectTimeDialogEx; the track comes in pages of 100 up to the last page. */
	@Test
	public void queriesTheTrackOfAChosenRangePageByPage() throws Exception {
		h = open("viewer", "view1234", 3, "map_btn_track_device");
		// the picker opens on the shown begin time (month 0-based in) and OK unchanged keeps it (1-based out)
		String shown = text("track_play_begin_time_value");
		h.run("click track_play_layout_begin_time");
		int[] w = wheels(h);
		Calendar c = Calendar.getInstance();
		c.setTime(DT.parse(shown));
		assertEquals(c.get(Calendar.MONTH) + 1, w[1]);
		assertEquals(shown, text("track_play_begin_time_value"));

		SeekBar bar = searchYesterday();
		assertEquals("all 3 pages (288 points) loaded", 288, bar.getMax());
		List<String> server = serverPoints();
		assertEquals(288, server.size());
		h.run("wait 700");
		List<String> js = js();
		// the first play tick draws the line from the points loaded so far, in the stand-in's order
		List<String> first = pushed(js.subList(js.indexOf("trackInsertTrack(1)"), js.indexOf("trackDrawPoint(1)")));
		assertTrue(first.size() == 100 || first.size() == 200 || first.size() == 288);
		assertEquals(server.subList(0, first.size()), first);
		assertEquals("Track  -  BUS-101", text("track_textview_title"));
	}

	/** Track replay: play, pause, speed, seek and the end of the track on the map page. */
	@Test
	public void replaysTheTrackWithPauseSpeedAndSeek() throws Exception {
		h = open("viewer", "view1234", 3, "map_btn_track_device");
		SeekBar bar = searchYesterday();
		List<String> server = serverPoints();
		h.run("wait 1200");
		int p = bar.getProgress();
		assertTrue("playing", p >= 2);
		h.run("click track_btn_play", "wait 300");
		p = bar.getProgress();
		String time = text("track_textview_dev_time_value");
		h.run("wait 1200");
		assertEquals("paused", p, bar.getProgress());
		assertEquals(time, text("track_textview_dev_time_value"));

		h.run("click track_btn_playStatus", "click track_btn_playStatus");
		assertEquals("Speed: Fast", text("track_btn_playStatus"));
		h.run("click track_btn_play", "wait 1600");
		int step = bar.getProgress() - p;
		assertTrue("fast: 4 points a tick, " + step, step >= 8 && step % 4 == 0);

		int before = js().size();
		drag(bar, 200);
		int q = bar.getProgress();
		assertTrue(q > 180 && q < 220);
		h.run("wait 600");
		String first = null;
		for (String s : js().subList(before, js().size())) {
			if (first == null && s.startsWith("updateVehicle('3',")) {
				first = s;
			}
		}
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DATE, -1);
		y.set(Calendar.HOUR_OF_DAY, 0);
		y.set(Calendar.MINUTE, 5 * q);
		y.set(Calendar.SECOND, 0);
		assertTrue("the marker goes on from the point sought: " + first, first.startsWith("updateVehicle('3','"
				+ server.get(q).replace(",", "','") + "'") && first.contains("'" + DT.format(y.getTime()) + "'"));
		drag(bar, 280);
		h.run("wait 2000");
		assertTrue(h.toasts().contains("Track playback finished"));
		List<String> js = js();
		String last = server.get(287);
		boolean endMarker = false;
		for (String s : js) {
			endMarker |= s.startsWith("updateVehicle('2','" + last.replace(",", "','") + "'");
		}
		assertTrue("end marker at the last point", js.contains("insertVehicle('2')") && endMarker);
		// played again and sought ahead before the first tick: the line is drawn from the start, and one timer ticks
		int from = js.size();
		h.run("click track_btn_play");
		drag(bar, 200);
		int r = bar.getProgress();
		h.run("wait 2600");
		assertEquals(server, pushed(js().subList(from, js().size())));
		assertTrue("one timer: " + (bar.getProgress() - r), bar.getProgress() - r <= 28);
	}

	/** The range rules and an empty range. */
	@Test
	public void refusesBadRangesAndTellsOfAnEmptyOne() throws Exception {
		h = open("viewer", "view1234", 3, "map_btn_track_device");
		Calendar c = Calendar.getInstance();
		c.setTime(DT.parse(text("track_play_begin_time_value")));
		h.run("click track_play_layout_end_time");
		c.add(Calendar.SECOND, -1);
		wheels(h, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		h.run("click track_play_confirm", "wait 200");
		assertTrue(h.toasts().contains("End time must be after begin time"));
		c.add(Calendar.DATE, 9);
		h.run("click track_play_layout_end_time");
		wheels(h, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		h.run("click track_play_confirm", "wait 200");
		assertTrue(h.toasts().contains("Time range cannot exceed 7 days"));
		assertTrue("the period popup is still up", h.view("track_play_confirm") != null);

		h.run("click track_play_yesterday");
		assertTrue(text("track_play_end_time_value").endsWith(" 23:59:59"));
		h.run("click track_play_before_yesterday");
		assertTrue(text("track_play_end_time_value").endsWith(" 23:59:59"));
		h.run("click track_play_confirm", "wait 2000");
		assertTrue(h.toasts().contains("No track found"));
	}
}
