/* Stand-in for the native library ttxstream behind net.renvonia.api.NetStream (the phone as a terminal of the
 * fleet server), as a Robolectric shadow. StartWork logs in to the server over HTTP (GET
 * http://<server>[:<port>]/NetStream/Login?account=..., <port> only when the server text has none) and then polls
 * /NetStream/Poll once a second; every event the server answers ({"cmd":"DoTtsVoice","args":[...],"id":...}) is
 * raised as that NetStream callback, and a callback's return value goes back with /NetStream/Reply. Reports and
 * PTT/group operations go to /NetStream/<Op>, files are POSTed to /NetStream/Upload, then DoFileUploadFinished;
 * the microphone's PCM of a granted talk or voice message is POSTed when it ends; files an event names (an upgrade, a
 * voice message, the voice of a member talking) are fetched from /NetStream/File first (see TerminalApi). A talkback the
 * platform opens (DoMedia, TTX_MEDIA_TALKBACK) gets the platform's voice from /NetStream/TBStartTalkback, played at
 * real time through TBGetWavData; the microphone's PCM put in through TBSendWavData is POSTed to
 * /NetStream/TBStopTalkback when it ends.
 * Media work is plain: nearest-neighbour scaling, a pass-through "encoder", PCM stored and played as it is. */
package net.renvonia.host.shadows;

import net.renvonia.api.NetStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

@Implements(NetStream.class)
public class ShadowNetStream {

	private static volatile NetStream sStream;
	private static volatile Thread sWorker;
	private static volatile int sLogin = 1; // 0 = logged in
	private static String sAccount = "";
	private static String sServer = "";
	private static int sPort = 0;
	private static int sAudioRate = 8000;
	/** Settings the app made in the library (cleared by UnInitialize), e.g. "GpsInterval", "Echo", "Resolution0_1",
	 *  "X264FrameRate"; tests read them with kept(name). */
	private static final Map<String, String> sKept = new ConcurrentHashMap<String, String>();
	private static String sDir = "";
	/** PCM put in while this terminal talks or records a voice message (sent when it ends); the voice it hears. */
	private static volatile ByteArrayOutputStream sPttOut;
	private static volatile VoiceFile sHeard;
	/** In a talkback with the platform: the platform's voice, and the PCM the phone sends it (posted when it ends). */
	private static volatile VoiceFile sTalkIn;
	private static volatile ByteArrayOutputStream sTalkOut;
	private static String sRecPath = "";
	private static String sSoundPath = "";
	private static volatile OutputStream sRecOut;
	private static volatile OutputStream sSoundOut;
	private static final List<JSONObject> sEvents = new ArrayList<JSONObject>();
	private static final AtomicLong sNextHandle = new AtomicLong(1);
	private static final Map<Long, Object> sHandles = new ConcurrentHashMap<Long, Object>();
	private static final ExecutorService sSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ttxstream-send");
			t.setDaemon(true);
			return t;
		}
	});

	@RealObject
	private NetStream realStream;

	public static String kept(String name) {
		return sKept.get(name);
	}

	@Resetter
	public static void reset() {
		sKept.clear();
		StopWork();
		closeStorage();
		sStream = null;
		sPttOut = null;
		sHeard = null;
		sTalkIn = null;
		sTalkOut = null;
		sHandles.clear();
		synchronized (sEvents) {
			sEvents.clear();
		}
	}

	/** The real one loads libttxstream. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The object whose Do* methods receive the callbacks. */
	@Implementation
	protected void SetJniEnv() {
		sStream = realStream;
	}

	@Implementation
	protected static void Initialize(String path, boolean newLog) {
		sDir = path == null ? "" : path;
	}

	@Implementation
	protected static void UnInitialize() {
		sKept.clear();
		StopWork();
		closeStorage();
	}

	@Implementation
	protected static int StartWork(String account, String server, int port, int recordType) {
		StopWork();
		sAccount = account == null ? "" : account;
		sServer = server == null ? "" : server;
		sPort = port;
		Thread worker = new Thread("ttxstream") {
			@Override
			public void run() {
				while (sWorker == this) {
					raise();
					JSONObject r = ask(sLogin == 0 ? "Poll" : "Login", sLogin == 0 ? "" : q("net", sKept.get("Network"),
							"chn", sKept.get("DeviceInfo")), null);
					sLogin = r == null ? 1 : r.optInt("result", 1);
					if (sLogin == 0) {
						queue(r.optJSONArray("events"));
					}
					raise();
					try {
						Thread.sleep(sLogin == 0 ? 1000 : 3000);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		worker.setDaemon(true);
		sWorker = worker;
		worker.start();
		return NetStream.NET_SUCCESS;
	}

	@Implementation
	protected static int StopWork() {
		Thread worker = sWorker;
		sWorker = null;
		sLogin = 1;
		if (worker != null) {
			worker.interrupt();
		}
		return NetStream.NET_SUCCESS;
	}

	@Implementation
	protected static int SetReconnNow() {
		sLogin = 1;
		Thread worker = sWorker;
		if (worker != null) {
			worker.interrupt();
		}
		return NetStream.NET_SUCCESS;
	}

	@Implementation
	protected static int GetLoginSuc() {
		return sLogin;
	}

	// ---- settings kept by the library ----

	@Implementation
	protected static int SetGpsInterval(int second) {
		sKept.put("GpsInterval", String.valueOf(second));
		return 0;
	}

	@Implementation
	protected static int SetDeviceInfo(int type, int data) {
		sKept.put("DeviceInfo", type + "," + data);
		return 0;
	}

	@Implementation
	protected static int SetDeviceAttribute(int op) {
		return 0;
	}

	@Implementation
	protected static int SetRecordIsOsdTime(boolean enable) {
		return 0;
	}

	@Implementation
	protected static int SetEchoParam(boolean enable, int delaytime) {
		sKept.put("Echo", enable + "," + delaytime);
		return 0;
	}

	@Implementation
	protected static int SetNetworkInfo(int type, String data) {
		sKept.put("Network", type + "," + data);
		return 0;
	}

	@Implementation
	protected static int SetPicCaptureType(int type) {
		sKept.put("PicCaptureType", String.valueOf(type)); // goes with the next picture uploaded
		return 0;
	}

	@Implementation
	protected static int SetResolution(int channel, int major, int resolution) {
		sKept.put("Resolution" + channel + "_" + major, String.valueOf(resolution));
		return 0;
	}

	/** The stream a channel's recording (StorageRecord) takes: mainType 1 its main stream, 0 its sub stream. */
	@Implementation
	protected static int SetRecordStream(int channel, int mainType) {
		sKept.put("RecordStream" + channel, String.valueOf(mainType));
		return 0;
	}

	/** 12: 8 kHz audio, 13: 16 kHz. */
	@Implementation
	protected static int SetMediaInfo(int channel, int major, int subtype) {
		if (channel == 12 || channel == 13) {
			sAudioRate = channel == 13 ? 16000 : 8000;
		}
		return 0;
	}

	@Implementation
	protected static int SetRecPath(String path, String data, String sound, long reserver) {
		sRecPath = path == null ? "" : path;
		return 0;
	}

	@Implementation
	protected static int SetSoundPath(String soundPath, long reserve) {
		sSoundPath = soundPath == null ? "" : soundPath;
		return 0;
	}

	// ---- reports to the server (queued; 0 when logged in) ----

	@Implementation
	protected static int UpdateLocation(int locationType, double x, double y, int speed, int direction, int high,
			int satellit) {
		// named as TtxNetInterface passes them: valid, lng, lat, height, network fix, speed (km/h x 100), direction
		return send("Gps", q("valid", locationType, "lng", x, "lat", y, "high", speed, "network", direction,
				"speed", high, "direction", satellit));
	}

	@Implementation
	protected static int AddAlarmInfo(int type, int channel, int param, int size, int direction, int high, int wifi,
			int satellite, int acc, int locationType, int coorType, String location) {
		return send("Alarm", q("type", type, "channel", channel, "param", param, "size", size, "direction", direction,
				"high", high, "wifi", wifi, "satellite", satellite, "acc", acc, "locationType", locationType,
				"coorType", coorType, "location", location));
	}

	@Implementation
	protected static int SetAccStatus(boolean on) {
		return send("Acc", q("on", on ? 1 : 0));
	}

	@Implementation
	protected static int SendTransparent(int type, String data) {
		return send("Transparent", q("type", type, "data", data));
	}

	@Implementation
	protected static int SendAudioIntercom(int bitrates) {
		return send("Intercom", q("bitrates", bitrates));
	}

	@Implementation
	protected static int TBSendAudioIntercom(int channel) {
		return send("Intercom", q("channel", channel));
	}

	@Implementation
	protected static int PttSendTts(int groupid, int bitrates, int fromto, String text) {
		return send("PttTts", q("groupid", groupid, "bitrates", bitrates, "fromto", fromto, "text", text));
	}

	// ---- PTT and group operations: the server's result, its events raised after ----

	@Implementation
	protected static int PttRequireTalk(int groupid) {
		return ptt(groupid > 0, op("PttRequireTalk", q("groupid", groupid), groupid > 0 ? null : pttVoice()));
	}

	/** (1, 0) starts a voice message, (0, 0) sends what was put in since, (0, 1) drops it. */
	@Implementation
	protected static int PttRecordAudio(int groupid, int fromto) {
		return ptt(groupid > 0, op("PttRecordAudio", q("groupid", groupid, "fromto", fromto), groupid > 0 ? null : pttVoice()));
	}

	private static int ptt(boolean start, int result) {
		if (start && result == 0) {
			sPttOut = new ByteArrayOutputStream();
		}
		return result;
	}

	private static byte[] pttVoice() {
		ByteArrayOutputStream out = sPttOut;
		sPttOut = null;
		return out == null ? new byte[0] : out.toByteArray();
	}

	@Implementation
	protected static int AddTempGroupMember(int groupid, int userid, int sortid) {
		return op("AddTempGroupMember", q("groupid", groupid, "userid", userid, "sortid", sortid));
	}

	@Implementation
	protected static int DelTempGroupMember(int groupid, int userid, int sortid) {
		return op("DelTempGroupMember", q("groupid", groupid, "userid", userid, "sortid", sortid));
	}

	@Implementation
	protected static int CreateTempGroup(int groupid, int groutype, int usercount, String userlist) {
		return op("CreateTempGroup", q("groupid", groupid, "groutype", groutype, "usercount", usercount, "userlist",
				userlist));
	}

	@Implementation
	protected static int RemoveTempGroup(int groupid) {
		return op("RemoveTempGroup", q("groupid", groupid));
	}

	@Implementation
	protected static int DoSwitchGroup(int groupid, int groutype, int isalarm, int isvideo) {
		return op("DoSwitchGroup", q("groupid", groupid, "groutype", groutype, "isalarm", isalarm, "isvideo", isvideo));
	}

	@Implementation
	protected static int PttInputAacFrame(byte[] data, int len) {
		return sLogin == 0 ? 0 : 1;
	}

	@Implementation
	protected static int PttTalkGetWavFormat(int[] format) {
		return wavFormat(format, sAudioRate);
	}

	/** The voice of the member talking in the group (an event's "voice" file), at real time. */
	@Implementation
	protected static int PttTalkGetWavData(byte[] buff, int len) {
		VoiceFile f = sHeard;
		return f == null ? 0 : read(f, buff, len);
	}

	// ---- talkback with the platform ----

	/** Joins the talkback the platform opened: its voice comes with the server's answer. */
	@Implementation
	protected static int TBStartTalkback() {
		JSONObject r = sLogin == 0 ? ask("TBStartTalkback", q("rate", sAudioRate), null) : null;
		if (r == null || r.optInt("result", 1) != 0) {
			return 1;
		}
		VoiceFile f = new VoiceFile();
		f.data = java.util.Base64.getDecoder().decode(r.optString("data"));
		f.perMs = sAudioRate / 500;
		sTalkOut = new ByteArrayOutputStream();
		sTalkIn = f;
		return NetStream.NET_SUCCESS;
	}

	/** Ends it: the phone's voice goes to the server, with how much of the platform's voice was read for playing. */
	@Implementation
	protected static int TBStopTalkback() {
		final VoiceFile in = sTalkIn;
		final ByteArrayOutputStream out = sTalkOut;
		sTalkIn = null;
		sTalkOut = null;
		if (out != null && sLogin == 0) {
			sSender.execute(new Runnable() {
				@Override
				public void run() {
					ask("TBStopTalkback", q("heard", in == null ? 0 : in.read), out.toByteArray());
				}
			});
		}
		return NetStream.NET_SUCCESS;
	}

	@Implementation
	protected static int TBGetWavFormat(int[] format) {
		return wavFormat(format, sAudioRate);
	}

	/** The platform's voice, at real time. */
	@Implementation
	protected static int TBGetWavData(byte[] buff, int len) {
		VoiceFile f = sTalkIn;
		return f == null ? 0 : read(f, buff, len);
	}

	@Implementation
	protected static int TBSendWavData(byte[] buff, int len) {
		write(sTalkOut, buff, len);
		return sLogin == 0 ? len : 0;
	}

	// ---- media in ----

	/** mediatype: channel * 2 + stream (0 main, 1 sub); the recording takes the stream chosen (all when none is). */
	@Implementation
	protected static int InputH264Frame(int mediatype, int frametype, byte[] data, int len, int timestamp) {
		String chosen = sKept.get("RecordStream" + mediatype / NetStream.TTX_MAX_STREAM);
		if (chosen == null || mediatype % NetStream.TTX_MAX_STREAM == ("1".equals(chosen) ? 0 : 1)) {
			write(sRecOut, data, len);
		}
		return sLogin == 0 ? 0 : 1;
	}

	@Implementation
	protected static int InputAacData(int mediatype, byte[] data, int len) {
		return sLogin == 0 ? 0 : 1;
	}

	@Implementation
	protected static int InputPcmData(byte[] data, int len) {
		write(sSoundOut, data, len);
		write(sPttOut, data, len);
		return sLogin == 0 ? 0 : 1;
	}

	@Implementation
	protected static int StartAudioEncode() {
		return 0;
	}

	@Implementation
	protected static int StopAudioEncode() {
		return 0;
	}

	@Implementation
	protected static int SetYuv420TimeMark(byte[] yuv, int width, int height) {
		return 0;
	}

	@Implementation
	protected static long X264OpenEncoder() {
		return add(new Object());
	}

	@Implementation
	protected static int X264SetParam(int param, int p2, int p3, int p4) {
		if (p3 != 0) {
			sKept.put("X264Bitrate", String.valueOf(p3)); // 0 keeps the current value
		}
		if (p4 != 0) {
			sKept.put("X264FrameRate", String.valueOf(p4));
		}
		return 0;
	}

	/** Passes the frame through unencoded; returns its size. */
	@Implementation
	protected static int X264InputYuvBuffer(byte[] yuv, int len, int width, int height, int timestamp, byte[] frame) {
		int n = Math.min(yuv.length, frame.length);
		System.arraycopy(yuv, 0, frame, 0, n);
		return n;
	}

	@Implementation
	protected static int X264FreeEncoder(long x264) {
		sHandles.remove(x264);
		return 0;
	}

	/** As TtxVideoEncoder calls it: source w, h, 3 strides, format (0 I420, 26 NV12), then the same for the target. */
	@Implementation
	protected static long SwsOpen(int srcW, int ssrcH, int srcFmt, int dstW, int dstH, int dstFmt, int method,
			int bright, int contrast, int satural, int p1, int p2) {
		return add(new int[] {srcW, ssrcH, method, bright, dstFmt == 26 ? 2 : 1});
	}

	/** Nearest-neighbour scaling of the Y plane and the chroma planes (offsets as TtxVideoEncoder passes them). */
	@Implementation
	protected static int SwsScale(long handle, byte[] src, int srcU, int srcV, byte[] dst, int dstU, int dstV) {
		Object o = sHandles.get(handle);
		if (!(o instanceof int[])) {
			return 1;
		}
		int[] s = (int[]) o;
		plane(src, 0, s[0], s[1], dst, 0, s[2], s[3], 1);
		if (s[4] == 2) {
			plane(src, s[0] * s[1], s[0] / 2, s[1] / 2, dst, s[2] * s[3], s[2] / 2, s[3] / 2, 2);
		} else {
			plane(src, srcU, s[0] / 2, s[1] / 2, dst, dstU, s[2] / 2, s[3] / 2, 1);
			plane(src, srcV, s[0] / 2, s[1] / 2, dst, dstV, s[2] / 2, s[3] / 2, 1);
		}
		return 0;
	}

	@Implementation
	protected static int SwsClose(long handle) {
		sHandles.remove(handle);
		return 0;
	}

	// ---- storage and uploads ----

	/** 1 starts writing the video put in to <rec path>/<time>.h264, 0 stops. */
	@Implementation
	protected static int StorageRecord(int channel) {
		sRecOut = storage(sRecOut, channel != 0, sRecPath, ".h264");
		return channel == 0 || sRecOut != null ? 0 : 1;
	}

	/** 1 starts writing the microphone PCM to <sound path>/<time>.pcm, 0 stops. */
	@Implementation
	protected static int StorageSound(int channel) {
		sSoundOut = storage(sSoundOut, channel != 0, sSoundPath, ".pcm");
		return channel == 0 || sSoundOut != null ? 0 : 1;
	}

	@Implementation
	protected static int UploadJpegFile(String fileName) {
		return upload(fileName);
	}

	@Implementation
	protected static int UploadReordFile(String filename) {
		return upload(filename);
	}

	@Implementation
	protected static int UploadLastRecord() {
		return upload(newest(sRecPath));
	}

	@Implementation
	protected static int UploadLastSound(long maxsize) {
		return upload(newest(sSoundPath));
	}

	@Implementation
	protected static void SetSnapshotFile(int cmd, String file) {
		upload(file);
	}

	/** No time information is kept for the files here. */
	@Implementation
	protected static int GetRecFileTimeInfo(String file, byte[] data, int len) {
		return 1;
	}

	// ---- PTT voice files: plain 8 kHz 16-bit PCM, read at real time ----

	private static final class VoiceFile {
		byte[] data;
		long start;
		int read;
		int perMs = 16; // bytes a millisecond
	}

	/** A file that cannot be read plays as an empty one, so the player reaches its end. */
	@Implementation
	protected static long AFOpenAacFile(String fullName) {
		VoiceFile f = new VoiceFile();
		try {
			f.data = Files.readAllBytes(new File(fullName).toPath());
		} catch (Exception e) {
			f.data = new byte[0];
		}
		return add(f);
	}

	@Implementation
	protected static int AFCloseAacFile(long handle) {
		sHandles.remove(handle);
		return 0;
	}

	@Implementation
	protected static int AFGetWavFormat(long handle, int[] format) {
		return sHandles.get(handle) instanceof VoiceFile ? wavFormat(format, 8000) : 1;
	}

	@Implementation
	protected static int AFGetWavData(long handle, byte[] buff, int len) {
		Object o = sHandles.get(handle);
		if (!(o instanceof VoiceFile)) {
			return 0;
		}
		return read((VoiceFile) o, buff, len);
	}

	private static int read(VoiceFile f, byte[] buff, int len) {
		long now = System.currentTimeMillis();
		if (f.start == 0) {
			f.start = now;
		}
		int n = (int) Math.min(len, Math.min(f.data.length, (now - f.start) * f.perMs) - f.read);
		if (n <= 0) {
			return 0;
		}
		System.arraycopy(f.data, f.read, buff, 0, n);
		f.read += n;
		return n;
	}

	@Implementation
	protected static int AFIsFileEnd(long handle) {
		Object o = sHandles.get(handle);
		return !(o instanceof VoiceFile) || ((VoiceFile) o).read >= ((VoiceFile) o).data.length ? 1 : 0;
	}

	// ---- helpers ----

	private static int wavFormat(int[] format, int rate) {
		format[0] = 1;
		format[1] = 16;
		format[2] = rate;
		format[3] = rate / 25;
		return 0;
	}

	private static long add(Object o) {
		long h = sNextHandle.getAndIncrement();
		sHandles.put(h, o);
		return h;
	}

	private static void plane(byte[] src, int so, int sw, int sh, byte[] dst, int d0, int dw, int dh, int px) {
		for (int y = 0; y < dh; y++) {
			int sy = so + (y * sh / dh) * sw * px;
			int dy = d0 + y * dw * px;
			for (int x = 0; x < dw; x++) {
				for (int k = 0; k < px; k++) {
					dst[dy + x * px + k] = src[sy + (x * sw / dw) * px + k];
				}
			}
		}
	}

	private static void write(OutputStream out, byte[] data, int len) {
		if (out != null) {
			try {
				out.write(data, 0, len);
			} catch (IOException e) {
			}
		}
	}

	private static OutputStream storage(OutputStream old, boolean start, String dir, String suffix) {
		if (old != null) {
			try {
				old.close();
			} catch (IOException e) {
			}
		}
		if (!start || dir.isEmpty()) {
			return null;
		}
		try {
			new File(dir).mkdirs();
			return new FileOutputStream(new File(dir,
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + suffix));
		} catch (IOException e) {
			return null;
		}
	}

	private static void closeStorage() {
		sRecOut = storage(sRecOut, false, "", "");
		sSoundOut = storage(sSoundOut, false, "", "");
	}

	private static String newest(String dir) {
		File[] files = new File(dir).listFiles();
		File last = null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && (last == null || f.lastModified() >= last.lastModified())) {
					last = f;
				}
			}
		}
		return last == null ? null : last.getPath();
	}

	private static String q(Object... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			try {
				sb.append('&').append(kv[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(kv[i + 1] == null ? "" : kv[i + 1]), "UTF-8"));
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	private static int send(final String action, final String query) {
		if (sLogin != 0) {
			return 1;
		}
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				ask(action, query, null);
			}
		});
		return 0;
	}

	private static int op(String action, String query) {
		return op(action, query, null);
	}

	private static int op(String action, String query, byte[] body) {
		if (sLogin != 0) {
			return NetStream.TTX_PTT_ERR_NETWORK;
		}
		JSONObject r = ask(action, query, body);
		if (r == null) {
			return NetStream.TTX_PTT_ERR_NETWORK;
		}
		queue(r.optJSONArray("events"));
		Thread worker = sWorker;
		if (worker != null) {
			worker.interrupt();
		}
		return r.optInt("result", NetStream.TTX_PTT_ERR_UNKOWN);
	}

	private static int upload(final String path) {
		final File file = path == null ? null : new File(path);
		if (sLogin != 0 || file == null || !file.isFile()) {
			return 1;
		}
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject r = ask("Upload", q("name", file.getName(), "type",
						path.endsWith(".jpg") ? sKept.get("PicCaptureType") : ""), file);
				if (r != null && r.optInt("result", 1) == 0) {
					JSONObject event = new JSONObject();
					try {
						event.put("cmd", "DoFileUploadFinished").put("args", new JSONArray().put(path));
					} catch (Exception e) {
					}
					queue(new JSONArray().put(event));
				}
			}
		});
		return 0;
	}

	private static void queue(JSONArray events) {
		if (events == null) {
			return;
		}
		synchronized (sEvents) {
			for (int i = 0; i < events.length(); i++) {
				if (events.optJSONObject(i) != null) {
					sEvents.add(events.optJSONObject(i));
				}
			}
		}
	}

	/** Runs on the worker thread, as the library's callbacks do. */
	private static void raise() {
		List<JSONObject> events;
		synchronized (sEvents) {
			events = new ArrayList<JSONObject>(sEvents);
			sEvents.clear();
		}
		NetStream stream = sStream;
		for (JSONObject event : events) {
			JSONArray args = event.optJSONArray("args");
			int n = args == null ? 0 : args.length();
			for (Method m : NetStream.class.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (stream == null || !m.getName().equals(event.optString("cmd")) || types.length != n
						|| Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				fetch(event, args);
				Object[] values = new Object[n];
				for (int i = 0; i < n; i++) {
					values[i] = types[i] == int.class ? (Object) args.optInt(i)
							: types[i] == byte[].class ? args.optString(i).getBytes() : args.optString(i);
				}
				try {
					Object ret = m.invoke(stream, values);
					if (ret != null && event.has("id")) {
						ask("Reply", q("id", event.optString("id"), "data", ret), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/** An event's file ("download": {arg, name}) is fetched into the library's folder first, and that argument becomes
	 *  its path, as the library downloads an upgrade or a voice message; "voice" is what the terminal hears next. */
	private static void fetch(JSONObject event, JSONArray args) {
		JSONObject d = event.optJSONObject("download");
		String name = d != null ? d.optString("name") : event.optString("voice", null);
		JSONObject r = name == null ? null : ask("File", q("name", name), null);
		if (r == null || r.optInt("result", 1) != 0) {
			return;
		}
		byte[] data = java.util.Base64.getDecoder().decode(r.optString("data"));
		if (d == null) { // the talk's voice so far has come in while the event waited for the poll
			VoiceFile f = new VoiceFile();
			f.data = data;
			f.start = event.optLong("since", 0);
			sHeard = f;
			return;
		}
		File file = new File(sDir, "download/" + new File(name).getName());
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
			args.put(d.optInt("arg"), file.getPath());
		} catch (Exception e) {
		}
	}

	/** GET (or POST of body: a File or bytes) to the server; null when it cannot be reached or answers no JSON. */
	private static JSONObject ask(String action, String query, Object body) {
		String host = sServer.indexOf(':') >= 0 ? sServer : sServer + ":" + sPort;
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL("http://" + host + "/NetStream/" + action + "?" + q("account", sAccount)
					.substring(1) + query).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = c.getOutputStream();
				if (body instanceof File) {
					Files.copy(((File) body).toPath(), out);
				} else {
					out.write((byte[]) body);
				}
				out.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n = in.read(b); n > 0; n = in.read(b)) {
				data.write(b, 0, n);
			}
			in.close();
			return new JSONObject(data.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
