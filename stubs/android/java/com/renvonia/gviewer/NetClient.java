/* Stand-in for the vendor's native viewer library (JNI class com.renvonia.gviewer.NetClient): live view, recording
 * search, remote and local playback and talkback, with the calls the project's screens and net.renvonia.common.play
 * make. What only the server knows (device online, recordings) it asks the directory server set by SetDirSvr with
 * HTTP GET http://<dirSvr>:<port>/NetClient/<Action>?jsession=<session>&...; the media are plain: a solid frame per
 * channel with the channel, the device and the stream time drawn on it, a quiet tone per channel as sound, and the
 * talkback peer returns the voice it is sent. Recordings are ".grec" text files: "GREC;devIdno;chn;beginMillis" and
 * one line per frame with its offset in ms. All static; handles are long, 0 = none. */
package com.renvonia.gviewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NetClient {

	private static final int RATE = 8000;
	private static final int[] COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00, 0xFF00838F,
			0xFF5D4037, 0xFF455A64};
	private static String sRoot = null;
	private static String sSession = "";
	private static String sWanIp = "";
	private static String sLanIp = "";
	private static int sPort = 0;
	private static int sIsLan = 0;
	private static final AtomicLong sNextHandle = new AtomicLong(1);
	private static final Map<Long, Object> sHandles = new ConcurrentHashMap<Long, Object>();

	public static void Initialize(String rootPath) {
		sRoot = rootPath;
	}

	public static void SetSession(String session) {
		sSession = session == null ? "" : session;
	}

	public static void SetDirSvr(String wanIp, String lanIp, int port, int isLan) {
		sWanIp = wanIp == null ? "" : wanIp;
		sLanIp = lanIp == null ? "" : lanIp;
		sPort = port;
		sIsLan = isLan;
	}

	// ---- recording search ----

	private static final class FileSearch {
		final String devIdno;
		final int location;
		volatile int state = 0; // 0 not started, 1 searching, 99 done, 100 failed
		volatile boolean stopped = false;
		final Queue<String> records = new ConcurrentLinkedQueue<String>();

		FileSearch(String devIdno, int location) {
			this.devIdno = devIdno == null ? "" : devIdno;
			this.location = location;
		}
	}

	/** location: 1 device storage, 2 server storage. */
	public static long SFOpenSrchFile(String devIdno, int location, int searchType) {
		return add(new FileSearch(devIdno, location));
	}

	/** month 1-12; fileType -1 all; chn 99 all; begSec/endSec are seconds of the day. */
	public static int SFStartSearchFile(long handle, int year, int mon, int day, int fileType, int chn, int begSec,
			int endSec) {
		int date = year * 10000 + mon * 100 + day;
		return startSearch(handle, date, date, fileType, chn, begSec, endSec, -1);
	}

	public static int SFStartSearchFileEx(long handle, int year, int mon, int day, int year2, int mon2, int day2,
			int fileType, int chn, int begSec, int endSec, int location, int reserve, int mediaType, int streamType,
			int memoryType, int reserve2, int alarm1, int alarm2) {
		return startSearch(handle, year * 10000 + mon * 100 + day, year2 * 10000 + mon2 * 100 + day2, fileType, chn,
				begSec, endSec, streamType);
	}

	/** 0 and one NUL-terminated record in buf, 99 when done, 100 on failure, 1 while searching. */
	public static int SFGetSearchFile(long handle, byte[] buf, int len) {
		FileSearch s = get(handle, FileSearch.class);
		if (s == null) {
			return 100;
		}
		int state = s.state;
		String record = s.records.poll();
		if (record != null) {
			byte[] b = record.getBytes();
			int n = Math.min(b.length, len - 1);
			System.arraycopy(b, 0, buf, 0, n);
			buf[n] = 0;
			return 0;
		}
		return state == 0 ? 100 : state;
	}

	public static int SFStopSearchFile(long handle) {
		FileSearch s = get(handle, FileSearch.class);
		if (s == null) {
			return 1;
		}
		s.stopped = true;
		return 0;
	}

	public static void SFCloseSearchFile(long handle) {
		sHandles.remove(handle);
	}

	private static int startSearch(long handle, final int from, final int to, final int type, final int chn,
			final int beg, final int end, final int stream) {
		final FileSearch s = get(handle, FileSearch.class);
		if (s == null) {
			return 1;
		}
		s.state = 1;
		background(new Runnable() {
			@Override
			public void run() {
				JSONObject r = ask("SearchFile", "&devIdno=" + enc(s.devIdno) + "&location=" + s.location);
				JSONArray files = r == null || r.optInt("result", -1) != 0 ? null : r.optJSONArray("files");
				if (files == null) {
					s.state = 100;
					return;
				}
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Calendar c = Calendar.getInstance();
				for (int i = 0; i < files.length() && !s.stopped; i++) {
					JSONObject f = files.optJSONObject(i);
					String dev = f.optString("devIdno", s.devIdno);
					int fc = f.optInt("chn"), mask = f.optInt("chnMask"), ft = f.optInt("type");
					int fs = f.optInt("stream"), date, bs, es;
					try {
						c.setTime(fmt.parse(f.optString("begTime")));
						date = ymd(c);
						bs = secs(c);
						c.setTime(fmt.parse(f.optString("endTime")));
						es = ymd(c) > date ? 86399 : secs(c);
					} catch (Exception e) {
						continue;
					}
					if (!dev.equals(s.devIdno) || f.optInt("loc", s.location) != s.location || date < from || date > to
							|| es < beg || bs > end || (type >= 0 && ft != type) || (stream >= 0 && fs != stream)
							|| (chn >= 0 && chn < 99 && fc != chn && (mask & (1 << chn)) == 0)) {
						continue;
					}
					// names of one-channel files carry six comma fields, so the player takes their channel
					String name = mask == 0 ? dev + "," + date + "," + bs + "," + es + "," + fc + "," + ft
							: dev + "/" + date + "/" + bs + "-" + es;
					s.records.add(name + ";" + date / 10000 + ";" + date / 100 % 100 + ";" + date % 100 + ";" + bs
							+ ";" + es + ";" + dev + ";" + fc + ";" + f.optInt("len") + ";" + ft + ";" + s.location
							+ ";" + f.optInt("svrId") + ";" + mask + ";" + f.optInt("alarm") + ";"
							+ f.optInt("offset") + ";" + f.optInt("recording") + ";" + fs);
				}
				s.state = 99;
			}
		});
		return 0;
	}

	// ---- streams: live view, remote playback, local recording files ----

	private static final class Stream {
		String devIdno = "";
		int chn;
		int width = 352;
		int height = 288;
		boolean live;
		boolean local;
		boolean lan;
		long interval = 1000;
		volatile int status; // 0 connecting / not started, 1 playing
		long nextCheck;
		long begin; // playback: time of the file start
		long dur; // playback timeline, ms
		long base;
		long clock;
		long dlBase;
		long dlClock;
		boolean paused;
		long lastKey = -1;
		long audioStart;
		long audioSent;
		volatile Writer rec;
		long recStart;

		/** Downloads run at four times real time; local files are all there. */
		long downloaded(long now) {
			return local ? dur : Math.min(dur, dlBase + (now - dlClock) * 4);
		}

		long pos(long now) {
			long p = paused ? base : base + now - clock;
			return Math.max(0, Math.min(p, downloaded(now)));
		}
	}

	/** stream: 0 main (704x576), 1 sub (352x288); realMode 1 all frames, 0 key frames only (one per 3 s). */
	public static long RPOpenRealPlay(String devIdno, int chn, int stream, int realMode, String lanIp, int lanPort) {
		Stream s = new Stream();
		s.devIdno = devIdno;
		s.chn = chn;
		s.live = true;
		if (stream == 0) {
			s.width = 704;
			s.height = 576;
		}
		s.interval = realMode == 1 ? 1000 : 3000;
		s.lan = lanIp != null && !lanIp.isEmpty() && lanPort > 0;
		return add(s);
	}

	/**
	 * 1 playing, 0 connecting, -1 no such handle. Without a direct LAN address the device must be online at the
	 * server: asked every 3 s while connecting and every 10 s while playing.
	 */
	public static int RPGetStatus(long handle) {
		Stream s = get(handle, Stream.class);
		if (s == null) {
			return -1;
		}
		long now = System.currentTimeMillis();
		if (now >= s.nextCheck) {
			s.status = s.lan || isOnline(s.devIdno, s.chn) ? 1 : 0;
			s.nextCheck = now + (s.status == 1 ? 10000 : 3000);
		}
		return s.status;
	}

	public static void RPCloseRealPlay(long handle) {
		Stream s = get(handle, Stream.class);
		sHandles.remove(handle);
		if (s != null) {
			RPStopRecord(handle, s);
		}
	}

	/** Records into <root>gStorage/record/<name>.grec. */
	public static int RPStartRecord(long handle, String name) {
		Stream s = get(handle, Stream.class);
		if (s == null || s.rec != null) {
			return 1;
		}
		File dir = new File(sRoot != null ? sRoot : Environment.getExternalStorageDirectory().getAbsolutePath() + "/",
				"gStorage/record");
		dir.mkdirs();
		try {
			Writer w = new FileWriter(new File(dir, name + ".grec"));
			s.recStart = System.currentTimeMillis();
			w.write("GREC;" + s.devIdno + ";" + s.chn + ";" + s.recStart + "\n");
			w.flush();
			s.rec = w;
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	public static int RPStopRecord(long handle) {
		return RPStopRecord(handle, get(handle, Stream.class));
	}

	private static int RPStopRecord(long handle, Stream s) {
		Writer w = s == null ? null : s.rec;
		if (w == null) {
			return 1;
		}
		s.rec = null;
		try {
			w.close();
		} catch (IOException e) {
		}
		return 0;
	}

	/** Sent to the server for the device: GET /NetClient/Ptz, one after another in the order given. */
	public static int RPPtzControl(long handle, final int command, final int param) {
		final Stream s = get(handle, Stream.class);
		if (s == null) {
			return 1;
		}
		PTZ.execute(new Runnable() {
			@Override
			public void run() {
				ask("Ptz", "&devIdno=" + enc(s.devIdno) + "&chn=" + s.chn + "&command=" + command + "&param=" + param);
			}
		});
		return 0;
	}

	public static long PBOpenPlayBackEx(String tmpPath) {
		return add(new Stream());
	}

	/** A direct LAN address of the device; devIdno, when not empty, names the device drawn on the frames. */
	public static int PBSetRealServer(long handle, String lanIp, int lanPort, String devIdno) {
		Stream s = get(handle, Stream.class);
		if (s == null) {
			return 1;
		}
		s.lan = lanIp != null && !lanIp.isEmpty() && lanPort > 0;
		if (devIdno != null && !devIdno.isEmpty()) {
			s.devIdno = devIdno;
		}
		return 0;
	}

	/** file: a record as SFGetSearchFile returned it. */
	public static int PBStartPlaybackEx(long handle, byte[] file, int fileLen, int chn, int p1, int p2, int p3,
			String key) {
		Stream s = get(handle, Stream.class);
		if (s == null || file == null) {
			return 1;
		}
		int n = 0;
		while (n < file.length && n < fileLen && file[n] != 0) {
			n++;
		}
		String[] f = new String(file, 0, n).split(";", -1);
		try {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(f[1]), Integer.parseInt(f[2]) - 1, Integer.parseInt(f[3]));
			int beg = Integer.parseInt(f[4]);
			s.begin = c.getTimeInMillis() + beg * 1000L;
			s.dur = (Integer.parseInt(f[5]) - beg + 1) * 1000L;
			if (s.devIdno.isEmpty()) {
				s.devIdno = f[6];
			}
		} catch (Exception e) {
			return 1;
		}
		s.chn = chn;
		s.clock = s.dlClock = System.currentTimeMillis();
		s.status = 1;
		return 0;
	}

	/** Opens a .grec recording for playback with the PB calls. */
	public static long LPOpenFile(String file) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(file));
			try {
				String[] head = r.readLine().split(";");
				if (!"GREC".equals(head[0])) {
					return 0;
				}
				Stream s = new Stream();
				s.devIdno = head[1];
				s.chn = Integer.parseInt(head[2]);
				s.begin = Long.parseLong(head[3]);
				long last = -1;
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					last = Long.parseLong(line.trim());
				}
				s.dur = last < 0 ? 0 : last + 1000;
				s.local = true;
				s.clock = System.currentTimeMillis();
				s.status = 1;
				return add(s);
			} finally {
				r.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static int PBSetPlayTime(long handle, int ms) {
		Stream s = get(handle, Stream.class);
		if (s == null || s.live) {
			return 1;
		}
		long now = System.currentTimeMillis();
		s.base = Math.max(0, Math.min(ms, s.dur));
		s.clock = now;
		if (!s.local && (s.base > s.downloaded(now) || s.base < s.dlBase)) {
			s.dlBase = s.base;
			s.dlClock = now;
		}
		return 0;
	}

	public static int PBPause(long handle, int pause) {
		Stream s = get(handle, Stream.class);
		if (s == null || s.live) {
			return 1;
		}
		long now = System.currentTimeMillis();
		if (pause != 0 && !s.paused) {
			s.base = s.pos(now);
			s.paused = true;
		} else if (pause == 0 && s.paused) {
			s.clock = now;
			s.paused = false;
		}
		return 0;
	}

	public static int PBGetPlayTime(long handle) {
		Stream s = get(handle, Stream.class);
		return s == null ? 0 : (int) s.pos(System.currentTimeMillis());
	}

	public static int PBGetDownTime(long handle) {
		Stream s = get(handle, Stream.class);
		return s == null ? 0 : (int) s.downloaded(System.currentTimeMillis());
	}

	public static int PBIsPlayEnd(long handle) {
		Stream s = get(handle, Stream.class);
		return s != null && s.status == 1 && s.pos(System.currentTimeMillis()) >= s.dur ? 1 : 0;
	}

	public static void PBClosePlayBack(long handle) {
		sHandles.remove(handle);
	}

	/** The next frame of a stream (RP, PB or LP handle), or null while there is no new one. */
	public static Bitmap AVGetFrame(long handle) {
		Stream s = get(handle, Stream.class);
		if (s == null || s.status != 1) {
			return null;
		}
		long now = System.currentTimeMillis();
		long pos = s.live ? now : s.pos(now);
		long key = pos / s.interval;
		if (key == s.lastKey) {
			return null;
		}
		s.lastKey = key;
		Writer w = s.rec;
		if (w != null) {
			try {
				w.write((now - s.recStart) + "\n");
				w.flush();
			} catch (IOException e) {
			}
		}
		Bitmap b = Bitmap.createBitmap(s.width, s.height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		c.drawColor(COLORS[s.chn & 7]);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(s.height / 6f);
		c.drawText("CH" + (s.chn + 1), s.width / 16f, s.height * 0.45f, p);
		p.setTextSize(s.height / 14f);
		c.drawText(s.devIdno, s.width / 16f, s.height * 0.6f, p);
		c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(s.live ? now : s.begin + pos)),
				s.width / 16f, s.height * 0.9f, p);
		return b;
	}

	/** channels, bits, sample rate, bytes per read. */
	public static int AVGetWavFormat(long handle, int[] format) {
		if (get(handle, Stream.class) == null) {
			return 1;
		}
		format[0] = 1;
		format[1] = 16;
		format[2] = RATE;
		format[3] = 320;
		return 0;
	}

	/** 16-bit PCM as it arrives in real time; 0 bytes while paused, ended or not playing. */
	public static int AVGetWavData(long handle, byte[] buf, int len) {
		Stream s = get(handle, Stream.class);
		long now = System.currentTimeMillis();
		if (s == null || s.status != 1 || s.paused || (!s.live && s.pos(now) >= s.dur)) {
			return 0;
		}
		if (s.audioStart == 0) {
			s.audioStart = now;
		}
		long due = (now - s.audioStart) * RATE / 1000;
		if (due - s.audioSent > RATE) {
			s.audioSent = due - RATE / 10;
		}
		int n = (int) Math.min(len / 2, due - s.audioSent);
		double step = 2 * Math.PI * (300 + 100 * (s.chn & 7)) / RATE;
		for (int i = 0; i < n; i++) {
			short v = (short) (2000 * Math.sin(step * (s.audioSent + i)));
			buf[2 * i] = (byte) v;
			buf[2 * i + 1] = (byte) (v >> 8);
		}
		s.audioSent += n;
		return n * 2;
	}

	// ---- talkback ----

	private static final class Talk {
		String devIdno;
		int chn;
		volatile int status; // 0 connecting, 1 talking, -1 closed by the device side
		boolean lan;
		long nextCheck;
		final ByteArrayOutputStream voice = new ByteArrayOutputStream();
	}

	public static long TKStartTalkback(String devIdno, int chn, String lanIp, int lanPort) {
		Talk t = new Talk();
		t.devIdno = devIdno;
		t.chn = chn;
		t.lan = lanIp != null && !lanIp.isEmpty() && lanPort > 0;
		t.status = t.lan ? 1 : 0;
		return add(t);
	}

	/**
	 * Without a direct LAN address the server is asked whether the device is online, at the start and every 3 s while
	 * talking; an offline device (or a refused session) closes the session.
	 */
	public static int TKGetStatus(long handle) {
		Talk t = get(handle, Talk.class);
		if (t == null) {
			return -1;
		}
		long now = System.currentTimeMillis();
		if (!t.lan && t.status >= 0 && now >= t.nextCheck) {
			t.status = isOnline(t.devIdno, t.chn) ? 1 : -1;
			t.nextCheck = now + 3000;
		}
		return t.status;
	}

	public static int TKSendWavData(long handle, byte[] data, int len) {
		Talk t = get(handle, Talk.class);
		if (t == null || t.status != 1) {
			return 0;
		}
		synchronized (t.voice) {
			if (t.voice.size() < RATE * 4) {
				t.voice.write(data, 0, len);
			}
		}
		return len;
	}

	public static int TKGetWavData(long handle, byte[] buf, int len) {
		Talk t = get(handle, Talk.class);
		if (t == null || t.status != 1) {
			return 0;
		}
		synchronized (t.voice) {
			byte[] all = t.voice.toByteArray();
			int n = Math.min(len, all.length);
			System.arraycopy(all, 0, buf, 0, n);
			t.voice.reset();
			t.voice.write(all, n, all.length - n);
			return n;
		}
	}

	public static void TKStopTalkback(long handle) {
		sHandles.remove(handle);
	}

	// ---- helpers ----

	private static long add(Object o) {
		long h = sNextHandle.getAndIncrement();
		sHandles.put(h, o);
		return h;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(long handle, Class<T> type) {
		Object o = sHandles.get(handle);
		return type.isInstance(o) ? (T) o : null;
	}

	private static int ymd(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private static int secs(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	private static boolean isOnline(String devIdno, int chn) {
		JSONObject r = ask("DevOnline", "&devIdno=" + enc(devIdno) + "&chn=" + chn);
		return r != null && r.optInt("result", -1) == 0 && r.optInt("online") == 1;
	}

	private static final ExecutorService PTZ = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});

	private static void background(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** The one network call: GET to the directory server; null when it cannot be reached or answers no JSON. */
	private static JSONObject ask(String action, String query) {
		String host = sIsLan == 1 && !sLanIp.isEmpty() ? sLanIp : sWanIp;
		if (host.isEmpty()) {
			return null;
		}
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL("http://" + host + ":" + sPort + "/NetClient/" + action + "?jsession="
					+ enc(sSession) + query).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n = in.read(b); n > 0; n = in.read(b)) {
				out.write(b, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
