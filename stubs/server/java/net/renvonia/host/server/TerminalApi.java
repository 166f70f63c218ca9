/* Part of the fleet-server stand-in (see FleetServer): the terminal side, which NetStream's library ttxstream talks to
 * (see ShadowNetStream: /NetStream/<Op>?account=<device id>). A terminal logs in by its device id (the phone by its
 * account), reports positions, alarms and files, and asks for the PTT operations, which change the dispatch groups and
 * members of fleet-data.json that StandardCooperateAction_getUserDispatch lists. Events for a terminal (texts sent to
 * it, group changes, talks and voice files of its group, upgrades, the platform's requests) wait until it polls.
 * What a person at the platform does is under /host/: memberTalk, memberFile, upgradeTerminal, terminalCall, talkback,
 * terminal. */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.renvonia.host.server.FleetApi.Session;
import net.renvonia.host.server.FleetServer.Request;

import static net.renvonia.host.server.FleetApi.res;

class TerminalApi {
	/** NetStream's PTT result codes. */
	private static final int OK = 0, OTHER_TALKING = 204, GROUP_IDLE = 205, NO_GROUP = 206, NO_MEMBER = 207,
			TEMP_EXISTS = 208, NO_TEMP = 209, NO_TERMINAL = 214, OFFLINE = 215;
	/** NetStream's media type of a talkback (DoMedia). */
	private static final int MEDIA_TALKBACK = 2;

	/** One terminal as the platform knows it. */
	static final class Term {
		final String acc, name;
		final int tid;
		boolean online;
		int textsSeen;
		/** The ms of voice the platform says in the talkback it opened with this terminal; 0: none is open. */
		int talkbackMs;
		final List<JSONObject> queue = new ArrayList<>();
		final JSONObject kept = new JSONObject(true);

		Term(String acc, String name, int tid) {
			this.acc = acc;
			this.name = name;
			this.tid = tid;
			for (String k : new String[] {"reports", "uploads", "talks", "talkbacks", "replies"}) {
				kept.put(k, new JSONArray());
			}
		}
	}

	private final FleetApi api;
	private final Map<String, Term> terms = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The member talking (or recording a voice message) in a group, by group id: {tid, since or until (ms)}. */
	private final Map<Integer, JSONObject> talks = new ConcurrentHashMap<>();
	private int seq = 1, nextGroup = 900;

	TerminalApi(FleetApi api, Map<String, FleetApi.Action> open) {
		this.api = api;
		open.put("Login", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return login(r);
			}
		});
		open.put("Poll", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return poll(term(r));
			}
		});
		open.put("Reply", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return kept(term(r), "replies", r, "id", "data");
			}
		});
		open.put("Gps", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				Term t = term(r);
				JSONObject o = kept(t, null, r);
				synchronized (TerminalApi.this) {
					t.kept.put("position", o);
					t.kept.put("fixes", t.kept.getIntValue("fixes") + 1);
				}
				return res(0);
			}
		});
		for (final String op : new String[] {"Alarm", "Acc", "Transparent", "Intercom"}) {
			open.put(op, new FleetApi.Action() {
				@Override
				public Object run(Request r, Session s) {
					kept(term(r), "reports", r).put("op", op);
					return res(0);
				}
			});
		}
		open.put("PttTts", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return pttTts(r, s);
			}
		});
		open.put("PttRequireTalk", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return talk(term(r), r.i("groupid", 0) > 0, r.body, false);
			}
		});
		open.put("PttRecordAudio", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return record(term(r), r);
			}
		});
		open.put("DoSwitchGroup", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return switchGroup(term(r), r.i("groupid", 0), r.i("groutype", 0), r.i("isalarm", 0) > 0);
			}
		});
		open.put("CreateTempGroup", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return createTemp(term(r), r.i("groutype", 0));
			}
		});
		open.put("AddTempGroupMember", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return tempMember(term(r), r.i("groupid", 0), r.i("userid", 0), true);
			}
		});
		open.put("DelTempGroupMember", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return tempMember(term(r), r.i("groupid", 0), r.i("userid", 0), false);
			}
		});
		open.put("RemoveTempGroup", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return removeTemp(term(r), r.i("groupid", 0));
			}
		});
		open.put("Upload", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return upload(term(r), r);
			}
		});
		open.put("File", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return files.containsKey(r.p("name", "")) ? res(0).fluentPut("data",
						Base64.getEncoder().encodeToString(files.get(r.p("name")))) : res(1);
			}
		});
		open.put("TBStartTalkback", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return joinTalkback(term(r), r.i("rate", 8000));
			}
		});
		open.put("TBStopTalkback", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return endTalkback(term(r), r);
			}
		});
		open.put("memberTalk", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return memberTalk(r.p("member", ""), r.i("ms", 2000));
			}
		});
		open.put("memberFile", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return memberFile(r.p("member", ""), r.i("ms", 2000));
			}
		});
		open.put("upgradeTerminal", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) throws IOException {
				return upgrade(r, s);
			}
		});
		open.put("terminalCall", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return call(r, s);
			}
		});
		open.put("talkback", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return talkback(r, s);
			}
		});
		open.put("terminal", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				Term t = terms.get(r.p("account", ""));
				return t == null ? res(NO_TERMINAL) : res(0).fluentPut("online", t.online).fluentPut("tid", t.tid)
						.fluentPut("groups", groupsOf(t.name)).fluentPut("kept", t.kept);
			}
		});
	}

	// ---- terminals

	/** The device with that id as {tid, name}, or null. */
	private JSONObject device(String id) {
		for (JSONObject v : api.list("vehicles")) {
			for (JSONObject d : FleetApi.objs(v.getJSONArray("dl"))) {
				if (d.getString("id").equals(id)) {
					return new JSONObject().fluentPut("tid", d.getIntValue("dId")).fluentPut("name", v.getString("nm"));
				}
			}
		}
		return null;
	}

	private JSONObject device(int tid) {
		for (JSONObject v : api.list("vehicles")) {
			for (JSONObject d : FleetApi.objs(v.getJSONArray("dl"))) {
				if (d.getIntValue("dId") == tid) {
					return new JSONObject().fluentPut("tid", tid).fluentPut("name", v.getString("nm"))
							.fluentPut("online", d.getJSONObject("st").getIntValue("ol") == 1 || online(tid));
				}
			}
		}
		return null;
	}

	private boolean online(int tid) {
		for (Term t : terms.values()) {
			if (t.tid == tid && t.online) {
				return true;
			}
		}
		return false;
	}

	private Term term(Request r) {
		Term t = terms.get(r.p("account", ""));
		if (t == null || !t.online) {
			throw new IllegalStateException("not logged in");
		}
		return t;
	}

	/** Logs in by device id; what the library was set to (network, device info) comes along. */
	private synchronized Object login(Request r) {
		String acc = r.p("account", "");
		JSONObject d = device(acc);
		if (d == null) {
			return res(NO_TERMINAL);
		}
		Term t = terms.get(acc);
		if (t == null) {
			t = new Term(acc, d.getString("name"), d.getIntValue("tid"));
			terms.put(acc, t);
		}
		t.online = true;
		for (String k : new String[] {"net", "ssid", "chn", "factory"}) {
			if (r.p(k) != null) {
				t.kept.put(k, r.p(k));
			}
		}
		t.kept.put("login", LocalDateTime.now().toString());
		return res(0);
	}

	private synchronized Object poll(Term t) {
		List<JSONObject> texts = api.textsSent;
		synchronized (texts) {
			for (; t.textsSeen < texts.size(); t.textsSeen++) {
				JSONObject x = texts.get(t.textsSeen);
				if (("," + x.getString("devIdnos") + ",").contains("," + t.acc + ",")) {
					event(t, "DoTtsVoice", x.getString("text"));
				}
			}
		}
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, JSONObject> e : talks.entrySet()) {
			JSONObject k = e.getValue();
			if (k.getLongValue("until") > 0 && k.getLongValue("until") <= now) {
				talks.remove(e.getKey());
				toGroup(e.getKey(), k.getIntValue("tid"), true, "DoPttTalk", e.getKey(), k.getIntValue("tid"), 0);
			}
		}
		JSONObject o = res(0).fluentPut("events", new JSONArray(new ArrayList<Object>(t.queue)));
		t.queue.clear();
		return o;
	}

	private JSONObject kept(Term t, String list, Request r, String... keys) {
		JSONObject o = new JSONObject(true).fluentPut("time", LocalDateTime.now().toString());
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!e.getKey().equals("account") && (keys.length == 0 || java.util.Arrays.asList(keys).contains(e.getKey()))) {
				o.put(e.getKey(), e.getValue());
			}
		}
		if (list != null) {
			synchronized (this) {
				t.kept.getJSONArray(list).add(o);
			}
		}
		return o;
	}

	private synchronized JSONObject event(Term t, String cmd, Object... args) {
		JSONObject e = new JSONObject(true).fluentPut("cmd", cmd).fluentPut("args", new JSONArray(java.util.Arrays.asList(args)))
				.fluentPut("id", String.valueOf(seq++));
		t.queue.add(e);
		return e;
	}

	/** An event to each online terminal in the group (only those active in it when active; not to one tid). */
	private synchronized List<JSONObject> toGroup(int group, int except, boolean active, String cmd, Object... args) {
		List<JSONObject> out = new ArrayList<>();
		for (Term t : terms.values()) {
			JSONObject row = row(group, t.name);
			if (t.online && t.tid != except && row != null && (!active || row.getIntValue("status") == 1)) {
				out.add(event(t, cmd, args));
			}
		}
		return out;
	}

	// ---- groups and members (copy on write: readers of the data see a whole list)

	private JSONObject row(int group, String name) {
		for (JSONObject m : api.list("members")) {
			if (m.getIntValue("disId") == group && m.getString("name").equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}

	private JSONObject group(int id) {
		for (JSONObject g : api.list("dispatchGroups")) {
			if (g.getIntValue("id") == id) {
				return g;
			}
		}
		return null;
	}

	/** The group in which name is active, or 0. */
	private int active(String name) {
		for (JSONObject m : api.list("members")) {
			if (m.getString("name").equalsIgnoreCase(name) && m.getIntValue("status") == 1) {
				return m.getIntValue("disId");
			}
		}
		return 0;
	}

	private JSONArray groupsOf(String name) {
		JSONArray a = new JSONArray();
		for (JSONObject m : api.list("members")) {
			if (m.getString("name").equalsIgnoreCase(name)) {
				a.add(new JSONObject(true).fluentPut("group", m.get("disId"))
						.fluentPut("name", group(m.getIntValue("disId")).getString("name")).fluentPut("status", m.get("status")));
			}
		}
		return a;
	}

	private void members(List<JSONObject> rows) {
		api.data.put("members", new JSONArray(new ArrayList<Object>(rows)));
	}

	/** Sets name's status in group; entering leaves its other groups. A row that becomes active moves last, as a
	 *  newly written row would. Events go to the groups' online members (for this group only if announce: a group or
	 *  row the terminals do not know yet comes with their next list instead). */
	private void setStatus(int group, JSONObject who, boolean enter, boolean announce) {
		String name = who.getString("name");
		int tid = who.getIntValue("tid");
		List<JSONObject> rows = api.list("members");
		if (enter) {
			for (JSONObject m : rows) {
				if (m.getString("name").equalsIgnoreCase(name) && m.getIntValue("status") == 1 && m.getIntValue("disId") != group) {
					m.put("status", 0);
					toGroup(m.getIntValue("disId"), -1, false, "DoSwitchGroup", m.getIntValue("disId"), tid, 0);
				}
			}
			JSONObject row = row(group, name);
			row.put("status", 1);
			rows.remove(row);
			rows.add(row);
			members(rows);
		} else {
			row(group, name).put("status", 0);
		}
		if (announce) {
			toGroup(group, -1, false, "DoSwitchGroup", group, tid, enter ? 1 : 0);
		}
	}

	/** Self (terminal 0 or other == false) enters or leaves; another terminal is pulled in or removed. */
	private synchronized Object switchGroup(Term t, int group, int tid, boolean enter) {
		JSONObject who = tid == 0 || tid == t.tid ? device(t.tid) : device(tid);
		if (group(group) == null) {
			return res(NO_GROUP);
		}
		if (who == null) {
			return res(NO_TERMINAL);
		}
		if (row(group, who.getString("name")) == null) {
			return res(NO_MEMBER);
		}
		if (!who.getBooleanValue("online")) {
			return res(OFFLINE);
		}
		setStatus(group, who, enter, true);
		return res(OK);
	}

	/** A temporary group ("Temporary") of the creator and one terminal, both active in it. */
	private synchronized Object createTemp(Term t, int tid) {
		for (JSONObject g : api.list("dispatchGroups")) {
			if ("Temporary".equals(g.getString("name")) && g.getIntValue("userId") == t.tid) {
				return res(TEMP_EXISTS);
			}
		}
		JSONObject who = device(tid);
		if (who == null) {
			return res(NO_TERMINAL);
		}
		if (!who.getBooleanValue("online")) {
			return res(OFFLINE);
		}
		int id = nextGroup++;
		List<JSONObject> groups = api.list("dispatchGroups");
		groups.add(new JSONObject(true).fluentPut("id", id).fluentPut("parentId", 0).fluentPut("userId", t.tid)
				.fluentPut("companyName", groups.isEmpty() ? "" : groups.get(0).getString("companyName")).fluentPut("name", "Temporary"));
		api.data.put("dispatchGroups", new JSONArray(new ArrayList<Object>(groups)));
		addRow(id, device(t.tid));
		addRow(id, who);
		setStatus(id, device(t.tid), true, false);
		setStatus(id, who, true, false);
		toGroup(id, -1, false, "DoAppendToGroup", id, tid);
		return res(OK);
	}

	private void addRow(int group, JSONObject who) {
		List<JSONObject> rows = api.list("members");
		int max = 0;
		JSONObject like = null;
		for (JSONObject m : rows) {
			max = Math.max(max, m.getIntValue("id"));
			if (m.getString("name").equalsIgnoreCase(who.getString("name"))) {
				like = m;
			}
		}
		rows.add(new JSONObject(true).fluentPut("id", max + 1).fluentPut("disId", group).fluentPut("name", who.getString("name"))
				.fluentPut("abbr", like == null ? who.getString("name") : like.getString("abbr")).fluentPut("vId", like == null ? 0 : like.get("vId"))
				.fluentPut("userId", who.getIntValue("tid")).fluentPut("parentId", 0).fluentPut("type", 1).fluentPut("status", 0));
		members(rows);
	}

	private JSONObject temp(Term t, int group) {
		JSONObject g = group(group);
		return g != null && "Temporary".equals(g.getString("name")) && g.getIntValue("userId") == t.tid ? g : null;
	}

	private synchronized Object tempMember(Term t, int group, int tid, boolean add) {
		if (temp(t, group) == null) {
			return res(NO_TEMP);
		}
		JSONObject who = device(tid);
		if (who == null) {
			return res(NO_TERMINAL);
		}
		JSONObject row = row(group, who.getString("name"));
		if (add) {
			if (!who.getBooleanValue("online")) {
				return res(OFFLINE);
			}
			if (row == null) {
				addRow(group, who);
			}
			setStatus(group, who, true, row != null);
		} else {
			if (row == null) {
				return res(NO_MEMBER);
			}
			toGroup(group, -1, false, "DoUpdateGroupMember", group);
			List<JSONObject> rows = api.list("members");
			rows.remove(row);
			members(rows);
			return res(OK);
		}
		toGroup(group, -1, false, "DoUpdateGroupMember", group);
		return res(OK);
	}

	private synchronized Object removeTemp(Term t, int group) {
		if (temp(t, group) == null) {
			return res(NO_TEMP);
		}
		toGroup(group, -1, false, "DoRemoveFromGroup", group, 1, t.tid);
		List<JSONObject> rows = api.list("members"), groups = api.list("dispatchGroups");
		for (Iterator<JSONObject> i = rows.iterator(); i.hasNext(); ) {
			if (i.next().getIntValue("disId") == group) {
				i.remove();
			}
		}
		for (Iterator<JSONObject> i = groups.iterator(); i.hasNext(); ) {
			if (i.next().getIntValue("id") == group) {
				i.remove();
			}
		}
		members(rows);
		api.data.put("dispatchGroups", new JSONArray(new ArrayList<Object>(groups)));
		talks.remove(group);
		return res(OK);
	}

	// ---- talk, voice files, texts

	/** The talk right in the terminal's active group: refused while idle or while another member talks. */
	private synchronized Object talk(Term t, boolean start, byte[] voice, boolean file) {
		int group = active(t.name);
		if (group == 0) {
			return res(GROUP_IDLE);
		}
		JSONObject k = talks.get(group);
		if (start) {
			if (k != null && k.getIntValue("tid") != t.tid) {
				return res(OTHER_TALKING);
			}
			talks.put(group, new JSONObject().fluentPut("tid", t.tid).fluentPut("since", System.currentTimeMillis()));
			if (!file) {
				toGroup(group, t.tid, true, "DoPttTalk", group, t.tid, 1);
			}
			return res(OK);
		}
		if (k == null || k.getIntValue("tid") != t.tid) {
			return res(OK);
		}
		talks.remove(group);
		int ms = (int) (System.currentTimeMillis() - k.getLongValue("since"));
		JSONObject o = new JSONObject(true).fluentPut("group", group).fluentPut("ms", ms).fluentPut("bytes", voice.length)
				.fluentPut("kind", file ? "file" : "talk");
		if (file) {
			String name = "voice-" + t.tid + "-" + seq + ".pcm";
			files.put(name, voice);
			o.put("file", name);
			for (JSONObject e : toGroup(group, t.tid, true, "DoPttAacFile", group, t.tid, ms, name)) {
				download(e, 3, name);
			}
		} else {
			toGroup(group, t.tid, true, "DoPttTalk", group, t.tid, 0);
		}
		t.kept.getJSONArray("talks").add(o);
		return res(OK);
	}

	/** PttRecordAudio(1, 0) starts a voice message, (0, 0) sends it to the group, (0, 1) drops it. */
	private Object record(Term t, Request r) {
		if (r.i("groupid", 0) > 0) {
			return talk(t, true, null, true);
		}
		if (r.i("fromto", 0) == 0) {
			return talk(t, false, r.body, true);
		}
		synchronized (this) {
			talks.remove(active(t.name));
		}
		return res(OK);
	}

	/** PttSendTts(group, terminal, 1 = to the group | 0 = to the terminal, text): spoken by the terminals reached. */
	private synchronized Object pttTts(Request r, Session none) {
		Term t = term(r);
		int group = r.i("groupid", 0), tid = r.i("bitrates", 0);
		String text = r.p("text", "");
		kept(t, "reports", r).put("op", "PttTts");
		if (r.i("fromto", 0) == 1) {
			if (group(group) == null) {
				return res(NO_GROUP);
			}
			toGroup(group, -1, false, "DoTtsVoice", text);
		} else {
			if (device(tid) == null) {
				return res(NO_TERMINAL);
			}
			for (Term x : terms.values()) {
				if (x.online && x.tid == tid) {
					event(x, "DoTtsVoice", text);
				}
			}
		}
		return res(OK);
	}

	private Object upload(Term t, Request r) {
		String name = r.p("name", "");
		files.put(name, r.body);
		synchronized (this) {
			t.kept.getJSONArray("uploads").add(new JSONObject(true).fluentPut("name", name).fluentPut("bytes", r.body.length)
					.fluentPut("type", r.p("type", "")).fluentPut("time", LocalDateTime.now().toString()));
		}
		return res(0);
	}

	// ---- talkback with the platform

	/** TBStartTalkback: the terminal joins the talkback the platform opened; the platform's voice (PCM at the
	 *  terminal's rate) comes with the answer. */
	private synchronized Object joinTalkback(Term t, int rate) {
		if (t.talkbackMs == 0) {
			return res(1);
		}
		return res(0).fluentPut("data", Base64.getEncoder().encodeToString(tone(t.talkbackMs, rate)));
	}

	/** TBStopTalkback: the terminal's voice (the body) and how much of the platform's voice it read are kept. */
	private synchronized Object endTalkback(Term t, Request r) {
		t.talkbackMs = 0;
		t.kept.getJSONArray("talkbacks").add(new JSONObject(true).fluentPut("time", LocalDateTime.now().toString())
				.fluentPut("bytes", r.body.length).fluentPut("heard", r.i("heard", 0)));
		return res(0);
	}

	// ---- what a person at the platform does

	private static void download(JSONObject event, int arg, String name) {
		event.put("download", new JSONObject().fluentPut("arg", arg).fluentPut("name", name));
	}

	/** A member talks for ms in its active group; the group's terminals hear a tone. */
	private synchronized Object memberTalk(String member, int ms) {
		JSONObject who = member(member);
		if (who == null) {
			return res(NO_TERMINAL);
		}
		int group = active(member);
		if (group == 0) {
			return res(GROUP_IDLE);
		}
		if (talks.containsKey(group)) {
			return res(OTHER_TALKING);
		}
		String name = "talk-" + who.getIntValue("tid") + "-" + seq + ".pcm";
		files.put(name, tone(ms, 8000));
		long now = System.currentTimeMillis();
		talks.put(group, new JSONObject().fluentPut("tid", who.getIntValue("tid")).fluentPut("until", now + ms));
		for (JSONObject e : toGroup(group, who.getIntValue("tid"), true, "DoPttTalk", group, who.getIntValue("tid"), 1)) {
			e.fluentPut("voice", name).put("since", now); // the voice streams from when the member began to talk
		}
		return res(0).fluentPut("group", group);
	}

	/** A member sends a voice message of ms to its active group. */
	private synchronized Object memberFile(String member, int ms) {
		JSONObject who = member(member);
		if (who == null) {
			return res(NO_TERMINAL);
		}
		int group = active(member);
		if (group == 0) {
			return res(GROUP_IDLE);
		}
		String name = "voice-" + who.getIntValue("tid") + "-" + seq + ".pcm";
		files.put(name, tone(ms, 8000));
		for (JSONObject e : toGroup(group, who.getIntValue("tid"), true, "DoPttAacFile", group, who.getIntValue("tid"), ms, name)) {
			download(e, 3, name);
		}
		return res(0).fluentPut("group", group);
	}

	private JSONObject member(String name) {
		for (JSONObject v : api.list("vehicles")) {
			if (v.getString("nm").equalsIgnoreCase(name)) {
				return device(FleetApi.objs(v.getJSONArray("dl")).get(0).getIntValue("dId"));
			}
		}
		return null;
	}

	/** 16-bit mono PCM at rate, a 440 Hz tone. */
	private static byte[] tone(int ms, int rate) {
		byte[] b = new byte[ms * rate / 500];
		for (int i = 0; i + 1 < b.length; i += 2) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / (double) rate));
			b[i] = (byte) v;
			b[i + 1] = (byte) (v >> 8);
		}
		return b;
	}

	/** /host/upgradeTerminal?account=&file=CMSV9Cruise_2.0.apk: the package for the terminal to fetch and install. */
	private synchronized Object upgrade(Request r, Session none) throws IOException {
		Term t = terms.get(r.p("account", ""));
		if (t == null || !t.online) {
			return res(NO_TERMINAL);
		}
		String name = r.p("file", "CMSV9Cruise.apk");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(("package " + name.replaceAll("\\.apk$", "")).getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		files.put(name, b.toByteArray());
		download(event(t, "DoUpgradeDev", name), 0, name);
		return res(0);
	}

	/** /host/terminalCall?account=&cmd=DoDevInfo&a0=200001&a1=: any request of the platform; replies are kept. */
	private synchronized Object call(Request r, Session none) {
		Term t = terms.get(r.p("account", ""));
		if (t == null || !t.online) {
			return res(NO_TERMINAL);
		}
		List<Object> args = new ArrayList<>();
		for (int i = 0; r.p("a" + i) != null; i++) {
			String a = r.p("a" + i);
			args.add(a.matches("-?\\d+") ? (Object) Integer.valueOf(a) : a);
		}
		return res(0).fluentPut("id", event(t, r.p("cmd", ""), args.toArray()).getString("id"));
	}

	/** /host/talkback?account=&ms=3000: the platform opens a talkback with the terminal (DoMedia, as for its other
	 *  media) and says ms of a tone into it; &stop=1 closes it. What the terminal said is kept under "talkbacks". */
	private synchronized Object talkback(Request r, Session none) {
		Term t = terms.get(r.p("account", ""));
		if (t == null || !t.online) {
			return res(NO_TERMINAL);
		}
		boolean open = r.i("stop", 0) == 0;
		if (open) {
			t.talkbackMs = Math.max(1, r.i("ms", 3000));
		}
		return res(0).fluentPut("id", event(t, "DoMedia", MEDIA_TALKBACK, 0, 0, open ? 1 : 0).getString("id"));
	}
}
