/* Part of the fleet-server stand-in (see FleetServer): computes each reply from the request, fleet-data.json and the
 * state kept in memory (sessions, changed passwords, push settings, control parameters, texts sent). */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.renvonia.host.server.FleetServer.Reply;
import net.renvonia.host.server.FleetServer.Request;

class FleetApi {
	interface Action {
		Object run(Request r, Session s) throws Exception;
	}

	static final class Session {
		final String id;
		final JSONObject acc;

		Session(String id, JSONObject acc) {
			this.id = id;
			this.acc = acc;
		}
	}

	private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[][] LONG_KEYS = {{"id", "devIdno"}, {"ol", "online"}, {"s1", "status1"}, {"s2", "status2"},
			{"s3", "status3"}, {"s4", "status4"}, {"t1", "tempSensor1"}, {"t2", "tempSensor2"}, {"t3", "tempSensor3"},
			{"t4", "tempSensor4"}, {"sp", "speed"}, {"hx", "huangXiang"}, {"lng", "jingDu"}, {"lat", "weiDu"},
			{"pk", "parkTime"}, {"lc", "liCheng"}, {"pt", "protocol"}, {"ft", "factoryType"}, {"yl", "youLiang"},
			{"lt", "loginType"}, {"gt", "gpsTime"}, {"mlng", "mapJingDu"}, {"mlat", "mapWeiDu"}};

	private final FleetServer owner;
	final JSONObject data, cfg;
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** Push registrations by register id: account, enablePush, language, pushType, pushRegisterID, appId. */
	final Map<String, JSONObject> pushRegs = new ConcurrentHashMap<>();
	final List<JSONObject> textsSent = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Action> open = new HashMap<>(), guarded = new HashMap<>();
	private final GeoApi geo = new GeoApi(this);
	final VideoApi video = new VideoApi(this, guarded);

	FleetApi(InputStream in, FleetServer owner) {
		this.owner = owner;
		try (InputStream is = in) {
			data = JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException("fleet-data.json", e);
		}
		cfg = data.getJSONObject("server");
		for (JSONObject a : list("accounts")) {
			a.put("md5", md5(a.getString("password")));
		}
		open.put("3/22", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return webPort(r, s);
			}
		});
		open.put("LoginAction_loginMobile.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return loginMobile(r, s);
			}
		});
		open.put("StandardLoginAction_terminalLogin.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return terminalLogin(r, s);
			}
		});
		open.put("controlListPepole.html", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return page(r, null, "Control list", false);
			}
		});
		guarded.put("LoginAction_logout.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return logout(r, s);
			}
		});
		guarded.put("StandardApiAction_getFixedTtsInfoList.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return res(0);
			}
		});
		guarded.put("StandardLoginAction_getUserVehicleEx.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return vehiclesEx(r, s);
			}
		});
		guarded.put("PriviAction_vehicle.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return vehiclesV6(r, s);
			}
		});
		guarded.put("StandardCooperateAction_getUserDispatch.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return dispatch(r, s);
			}
		});
		guarded.put("StandardVehicleAction_listvehicleReminder.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return reminders(r, s);
			}
		});
		guarded.put("StandardPositionAction_findAlarmShield.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return res(0).fluentPut("alarmShield", s.acc.getString("userAlarmShield"));
			}
		});
		guarded.put("StandardPositionAction_statusEx.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return statusEx(r, s);
			}
		});
		guarded.put("StandardTrackAction_query.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return track(r, s);
			}
		});
		guarded.put("MobileAction_track.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return track(r, s);
			}
		});
		guarded.put("StandardUserAction_setParamInfo.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return setParam(r, s);
			}
		});
		guarded.put("LoginAction_enablePush.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return enablePush(r, s);
			}
		});
		guarded.put("LoginAction_saveOrUpdateAppAlarmPush.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return saveAlarmPush(r, s);
			}
		});
		guarded.put("LoginAction_changePasswordApp.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return changePwd(s, r.p("oldPwd", ""), r.p("encryptPwd", ""));
			}
		});
		guarded.put("LoginAction_password.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				JSONObject j = JSON.parseObject(r.p("json", "{}"));
				return changePwd(s, md5(j.getString("oldPwd")), md5(j.getString("newPwd")));
			}
		});
		guarded.put("StandardTTSAction_sendTtsInformation.action", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return sendTts(r, s);
			}
		});
		guarded.put("alarmDetailMobile.html", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return page(r, s, "Alarm detail", true);
			}
		});
		guarded.put("inspectMobile.html", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return page(r, s, "Inspection", true);
			}
		});
		guarded.put("alarmSupervision.html", new Action() {
			@Override
			public Object run(Request r, Session s) {
				return page(r, s, "Alarm supervision", true);
			}
		});
		new AlarmApi(this, owner, open);
		new MapPageApi(open);
		new RecordApi(this, guarded);
		new TerminalApi(this, open);
	}

	Reply handle(Request r) {
		Reply geoReply = geo.handle(r);
		if (geoReply != null) {
			return geoReply;
		}
		String name = r.path.endsWith("3/22") ? "3/22" : r.path.substring(r.path.lastIndexOf('/') + 1);
		Action a = open.get(name);
		Session s = null;
		if (a == null) {
			a = guarded.get(name);
			if (a == null) {
				return new Reply(404, "text/plain;charset=UTF-8", "not found: " + r.path);
			}
			String id = r.p("jsession", r.cookies.get("JSESSIONID"));
			s = id == null ? null : sessions.get(id);
			if (s == null) {
				return json(res(5));
			}
		}
		Object o;
		try {
			o = a.run(r, s);
		} catch (Exception e) {
			o = res(1);
		}
		return o instanceof Reply ? (Reply) o : json((JSONObject) o);
	}

	// ---- login / session

	private Object webPort(Request r, Session s) {
		return res(0).fluentPut("port", owner.getPort()).fluentPut("Https", 0).fluentPut("HttpsPort", 0).fluentPut("HttpsPfx", "");
	}

	private int check(JSONObject acc, String pwd) {
		return acc == null ? 1 : md5(pwd).equalsIgnoreCase(acc.getString("md5")) ? 0 : 2;
	}

	private String newSession(JSONObject acc) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, new Session(id, acc));
		return id;
	}

	private Object loginMobile(Request r, Session none) {
		JSONObject acc = account(r.p("userAccount", ""));
		int code = check(acc, r.p("password", r.p("encryptPwd", "")));
		if (code != 0) {
			return res(code);
		}
		String sid = newSession(acc);
		boolean is808 = "808gps".equalsIgnoreCase(cfg.getString("vision"));
		JSONObject o = res(0).fluentPut("vehiLogin", 0).fluentPut("webVersion", cfg.getIntValue("webVersion"))
				.fluentPut("vision", cfg.getString("vision")).fluentPut("isAdmin", acc.getIntValue("isAdmin"));
		if (is808) {
			o.fluentPut("accountId", acc.getIntValue("id")).fluentPut("companyId", acc.getIntValue("companyId"));
		} else {
			o.put("url", "");
		}
		o.fluentPut("dispatcher", acc.getIntValue("dispatcher")).fluentPut("JSESSIONID", sid)
				.fluentPut("verCode", cfg.getIntValue("verCode")).fluentPut("verName", cfg.getString("verName"))
				.fluentPut("verFile", cfg.getString("verFile"))
				.fluentPut("serverIp", r.host()).fluentPut("serverLanIp", r.local).fluentPut("serverPort", owner.getPort())
				.fluentPut("priviUserType", acc.getIntValue("priviUserType")).fluentPut("priviUserVal", acc.getString("privileges"))
				.fluentPut("userAlarmShield", acc.getString("userAlarmShield"));
		synchronized (acc) {
			o.put("appPush", acc.getString("appPush"));
		}
		o.fluentPut("webPush", new JSONObject(true).fluentPut("armString", acc.getString("webPush")))
				.fluentPut("serverGoogleKey", cfg.getString("serverGoogleKey")).fluentPut("serverBaiduKey", cfg.getString("serverBaiduKey"))
				.fluentPut("serverBingKey", cfg.getString("serverBingKey"))
				.fluentPut("allowUpdatePwd", String.valueOf(acc.getIntValue("allowUpdatePwd")))
				.fluentPut("mapShield", cfg.getIntValue("mapShield"))
				.fluentPut("config", new JSONObject(true).fluentPut("aem", cfg.getIntValue("aem")));
		synchronized (acc) {
			o.put("lstParm", acc.containsKey("lstParm") ? JSON.parseArray(acc.getJSONArray("lstParm").toJSONString()) : new JSONArray());
		}
		String reg = r.p("register", "");
		if (!reg.isEmpty()) {
			JSONObject p = new JSONObject(true).fluentPut("account", acc.getString("account"));
			for (String k : new String[] {"enablePush", "language", "type", "appType", "appId", "pushType", "pushRegisterID"}) {
				p.put(k, r.p(k, ""));
			}
			pushRegs.put(reg, p);
		}
		Reply rep = json(o);
		rep.cookie = sid;
		return rep;
	}

	private Object terminalLogin(Request r, Session none) {
		JSONObject acc = account(r.p("userAccount", ""));
		int code = check(acc, r.p("password", ""));
		if (code != 0) {
			return res(code);
		}
		Reply rep = json(res(0).fluentPut("name", acc.getString("name")));
		rep.cookie = newSession(acc);
		return rep;
	}

	private Object logout(Request r, Session s) {
		sessions.remove(s.id);
		String reg = r.p("register", "");
		if (!reg.isEmpty()) {
			pushRegs.remove(reg);
		}
		return res(0);
	}

	// ---- vehicles, teams, groups

	private Object vehiclesEx(Request r, Session s) {
		JSONArray infos = new JSONArray(), vehicles = new JSONArray(), coop = new JSONArray();
		Set<Integer> teams = teams(s.acc);
		for (JSONObject t : list("teams")) {
			if (teams.contains(t.getInteger("id"))) {
				infos.add(t);
			}
		}
		for (JSONObject v : vehicles(s.acc)) {
			vehicles.add(lite(v));
		}
		Set<String> names = new HashSet<>();
		for (JSONObject m : members(s.acc)) {
			names.add(m.getString("name"));
		}
		for (JSONObject v : list("vehicles")) {
			if (names.contains(v.getString("nm"))) {
				coop.add(lite(v));
			}
		}
		return res(0).fluentPut("infos", infos).fluentPut("vehicles", vehicles).fluentPut("coopVehi", coop);
	}

	private JSONObject lite(JSONObject v) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] {"nm", "pid", "ic", "vtp", "phone", "abbr", "st"}) {
			if (v.containsKey(k)) {
				o.put(k, v.get(k));
			}
		}
		if (v.containsKey("adt")) {
			o.put("adt", LocalDate.parse(v.getString("adt")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		}
		JSONArray dl = new JSONArray();
		for (JSONObject d : objs(v.getJSONArray("dl"))) {
			JSONObject x = new JSONObject(true);
			for (String k : new String[] {"id", "md", "tc", "tn", "dId", "cn", "ptt"}) {
				if (d.containsKey(k)) {
					x.put(k, d.get(k));
				}
			}
			x.put("cc", chnCount(d));
			x.put("st", status(d, true));
			dl.add(x);
		}
		return o.fluentPut("dl", dl);
	}

	private Object vehiclesV6(Request r, Session s) {
		JSONArray groups = new JSONArray(), vehicles = new JSONArray();
		Set<Integer> teams = teams(s.acc);
		for (JSONObject t : list("teams")) {
			if (teams.contains(t.getInteger("id"))) {
				groups.add(new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("name", t.get("name")).fluentPut("parentId", t.get("parentId")));
			}
		}
		for (JSONObject v : vehicles(s.acc)) {
			for (JSONObject d : objs(v.getJSONArray("dl"))) {
				vehicles.add(new JSONObject(true).fluentPut("idno", d.getString("id")).fluentPut("chnCount", chnCount(d))
						.fluentPut("chnName", d.getString("cn")).fluentPut("devGroupId", v.get("pid")).fluentPut("icon", v.get("ic"))
						.fluentPut("devType", 1).fluentPut("module", d.get("md")).fluentPut("status", status(d, false))
						.fluentPut("userAccount", new JSONObject(true).fluentPut("name", v.getString("nm")).fluentPut("account", d.getString("id"))));
			}
		}
		return res(0).fluentPut("groups", groups).fluentPut("vehicles", vehicles);
	}

	private Object dispatch(Request r, Session s) {
		List<JSONObject> mem = members(s.acc);
		Set<Integer> ids = new HashSet<>();
		for (JSONObject m : mem) {
			ids.add(m.getInteger("disId"));
		}
		JSONArray groups = new JSONArray();
		for (JSONObject g : list("dispatchGroups")) {
			if (ids.contains(g.getInteger("id"))) {
				groups.add(g);
			}
		}
		return res(0).fluentPut("lstGroup", groups).fluentPut("lstMember", new JSONArray(new ArrayList<Object>(mem)));
	}

	/** Members of every dispatch group in which the account itself is a member. */
	private List<JSONObject> members(JSONObject acc) {
		Set<Integer> ids = new HashSet<>();
		for (JSONObject m : list("members")) {
			if (m.getString("name").equalsIgnoreCase(acc.getString("account"))) {
				ids.add(m.getInteger("disId"));
			}
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : list("members")) {
			if (ids.contains(m.getInteger("disId"))) {
				out.add(m);
			}
		}
		return out;
	}

	// ---- reminders

	private Object reminders(Request r, Session s) {
		int type = r.i("type", -1);
		LocalDate limit = LocalDate.now().plusDays(cfg.getIntValue("reminderDays"));
		Map<String, JSONObject> vis = new HashMap<>();
		for (JSONObject v : vehicles(s.acc)) {
			vis.put(v.getString("nm"), v);
		}
		List<JSONObject> due = new ArrayList<>();
		for (JSONObject m : list("reminders")) {
			if (vis.containsKey(m.getString("vehi")) && (type < 0 || type == m.getIntValue("type"))
					&& !LocalDate.parse(m.getString("date")).isAfter(limit)) {
				due.add(m);
			}
		}
		due.sort(new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.getString("date").compareTo(b.getString("date"));
			}
		});
		if (r.i("reminder", 1) == 1) {
			int flags = 0;
			for (JSONObject m : due) {
				flags |= 1 << m.getIntValue("type");
			}
			return res(0).fluentPut("reminderValue", flags);
		}
		JSONObject pg = JSON.parseObject(r.p("pagin", "{}"));
		int cur = Math.max(1, pg.getIntValue("currentPage")), rec = pg.getIntValue("pageRecords");
		if (rec <= 0) {
			rec = 100;
		}
		JSONArray infos = new JSONArray();
		for (int i = (cur - 1) * rec; i < Math.min(due.size(), cur * rec); i++) {
			JSONObject m = due.get(i);
			infos.add(new JSONObject(true).fluentPut("type", m.getIntValue("type")).fluentPut("dateStr", m.getString("date"))
					.fluentPut("vehiIdno", m.getString("vehi")).fluentPut("company", teamName(vis.get(m.getString("vehi")).getInteger("pid"))));
		}
		return res(0).fluentPut("infos", infos).fluentPut("pagination", pagination(due.size(), cur, rec));
	}

	// ---- positions and tracks

	private Object statusEx(Request r, Session s) {
		JSONObject j = JSON.parseObject(r.p("json", "{}"));
		Map<String, JSONObject> devs = devices(s.acc);
		boolean lite = "808gps".equalsIgnoreCase(cfg.getString("vision"));
		JSONArray out = new JSONArray();
		for (String id : j.getString("devIdnos") == null ? new String[0] : j.getString("devIdnos").split(",")) {
			if (devs.containsKey(id.trim())) {
				out.add(status(devs.get(id.trim()), lite));
			}
		}
		return res(0).fluentPut("status", out);
	}

	private Object track(Request r, Session s) {
		boolean lite = r.path.endsWith("StandardTrackAction_query.action");
		List<String> devIds = new ArrayList<>();
		for (JSONObject v : vehicles(s.acc)) {
			for (JSONObject d : objs(v.getJSONArray("dl"))) {
				if (lite ? v.getString("nm").equals(r.p("vehiIdno")) : d.getString("id").equals(r.p("devIdno"))) {
					devIds.add(d.getString("id"));
				}
			}
		}
		if (devIds.isEmpty()) {
			return res(25);
		}
		LocalDateTime beg = time(r.p("begintime")), end = time(r.p("endtime"));
		if (beg == null || end == null) {
			return res(6);
		}
		if (beg.isAfter(end)) {
			return res(7);
		}
		List<JSONObject> pts = new ArrayList<>();
		for (JSONObject t : list("tracks")) {
			if (!devIds.contains(t.getString("dev"))) {
				continue;
			}
			LocalDate day = LocalDate.now().plusDays(t.getIntValue("day"));
			for (JSONArray a : points(t)) {
				LocalDateTime at = LocalDateTime.of(day, LocalTime.parse(a.getString(0)));
				if (!at.isBefore(beg) && !at.isAfter(end)) {
					pts.add(point(t.getString("dev"), at, a));
				}
			}
		}
		int cur = Math.max(1, r.i("currentPage", 1)), rec = r.i("pageRecords", 100);
		if (rec <= 0) {
			rec = 100;
		}
		JSONArray out = new JSONArray();
		for (int i = (cur - 1) * rec; i < Math.min(pts.size(), cur * rec); i++) {
			out.add(lite ? pts.get(i) : longForm(pts.get(i)));
		}
		return res(0).fluentPut(lite ? "infos" : "tracks", out).fluentPut("pagination", pagination(pts.size(), cur, rec));
	}

	/** Status of a device: its data, moved to the last track point passed so far when it has a track for today. */
	private JSONObject status(JSONObject dev, boolean lite) {
		JSONObject st = dev.getJSONObject("st"), o = new JSONObject(true);
		o.put("id", dev.getString("id"));
		for (Map.Entry<String, Object> e : st.entrySet()) {
			if (!"lat".equals(e.getKey()) && !"lng".equals(e.getKey()) && !"gt".equals(e.getKey())) {
				o.put(e.getKey(), e.getValue());
			}
		}
		position(o, st.getDoubleValue("lat"), st.getDoubleValue("lng"), when(st.getString("gt")));
		for (JSONObject t : list("tracks")) {
			if (!t.getString("dev").equals(dev.getString("id")) || t.getIntValue("day") != 0) {
				continue;
			}
			String now = (owner.timeOfDay != null ? owner.timeOfDay : LocalTime.now()).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
			JSONArray last = null;
			for (Object p : t.getJSONArray("points")) {
				if (((JSONArray) p).getString(0).compareTo(now) <= 0) {
					last = (JSONArray) p;
				}
			}
			if (last != null) {
				JSONObject pt = point(dev.getString("id"), LocalDateTime.of(LocalDate.now(), LocalTime.parse(last.getString(0))), last);
				pt.remove("ol");
				o.putAll(pt);
				o.put("pk", 0);
			}
		}
		return lite ? o : longForm(o);
	}

	/** A track's points; with "every" (seconds) they are waypoints, and a point is made every so many seconds from
	 *  each to the next, its values on the straight line between them. */
	private static List<JSONArray> points(JSONObject t) {
		JSONArray w = t.getJSONArray("points");
		int every = t.getIntValue("every");
		List<JSONArray> out = new ArrayList<>();
		for (int i = 0; i < w.size(); i++) {
			JSONArray a = w.getJSONArray(i), b = i + 1 < w.size() ? w.getJSONArray(i + 1) : null;
			if (every <= 0 || b == null) {
				out.add(a);
				continue;
			}
			int s0 = LocalTime.parse(a.getString(0)).toSecondOfDay(), s1 = LocalTime.parse(b.getString(0)).toSecondOfDay();
			for (int s = s0; s < s1; s += every) {
				double f = (s - s0) / (double) (s1 - s0);
				JSONArray p = new JSONArray();
				p.add(LocalTime.ofSecondOfDay(s).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
				for (int k = 1; k < a.size(); k++) {
					double v = a.getDoubleValue(k) + f * (b.getDoubleValue(k) - a.getDoubleValue(k));
					p.add(k < 3 ? Math.round(v * 1e6) / 1e6 : Math.round(v));
				}
				out.add(p);
			}
		}
		return out;
	}

	/** A track point [time, lat, lng, speed, heading, mileage] in the compact status form. */
	private JSONObject point(String dev, LocalDateTime at, JSONArray a) {
		JSONObject o = new JSONObject(true).fluentPut("id", dev).fluentPut("ol", 1).fluentPut("s1", 1)
				.fluentPut("sp", a.getIntValue(3)).fluentPut("hx", a.getIntValue(4)).fluentPut("lc", a.getIntValue(5));
		position(o, a.getDoubleValue(1), a.getDoubleValue(2), at.format(DT));
		return o;
	}

	private static void position(JSONObject o, double lat, double lng, String gt) {
		o.fluentPut("lng", (int) Math.round(lng * 1e6)).fluentPut("lat", (int) Math.round(lat * 1e6)).fluentPut("gt", gt)
				.fluentPut("mlng", String.format("%.6f", lng)).fluentPut("mlat", String.format("%.6f", lat));
	}

	/** The CMSV6 status object: every field, numbers the device did not report as 0 (the app reads them as ints). */
	private static JSONObject longForm(JSONObject lite) {
		JSONObject o = new JSONObject(true);
		for (String[] k : LONG_KEYS) {
			if (lite.containsKey(k[0])) {
				o.put(k[1], lite.get(k[0]));
			} else if (!java.util.Arrays.asList("id", "gt", "mlng", "mlat").contains(k[0])) {
				o.put(k[1], 0);
			}
		}
		return o;
	}

	// ---- settings, push, password, texts

	private Object setParam(Request r, Session s) {
		synchronized (s.acc) {
			// p1 comes in minutes as typed; the server keeps seconds (the login reply's lstParm)
			int tp = r.i("type", 0);
			if (tp < 1 || tp > 3 || r.i("p1", -1) < 0) {
				return res(8);
			}
			JSONArray params = s.acc.getJSONArray("lstParm");
			if (params == null) {
				s.acc.put("lstParm", params = new JSONArray());
			}
			params.removeIf(new Predicate<Object>() {
				@Override
				public boolean test(Object x) {
					return ((JSONObject) x).getIntValue("tp") == tp;
				}
			});
			params.add(new JSONObject(true).fluentPut("tp", tp).fluentPut("p1", r.i("p1", 0) * 60)
					.fluentPut("p2", r.i("p2", 0)).fluentPut("p3", r.i("p3", 0)));
		}
		return res(0);
	}

	private Object enablePush(Request r, Session s) {
		String reg = r.p("register", "");
		if (reg.isEmpty()) {
			return res(8);
		}
		JSONObject p = pushRegs.computeIfAbsent(reg, new Function<String, JSONObject>() {
			@Override
			public JSONObject apply(String k) {
				return new JSONObject(true);
			}
		});
		synchronized (p) {
			p.put("account", s.acc.getString("account"));
			for (String k : new String[] {"enablePush", "language", "type", "appType"}) {
				p.put(k, r.p(k, ""));
			}
		}
		return res(0);
	}

	private Object saveAlarmPush(Request r, Session s) {
		String arm = r.p("armString");
		if (arm == null) {
			return res(8);
		}
		synchronized (s.acc) {
			s.acc.put("appPush", arm);
		}
		return res(0);
	}

	private JSONObject changePwd(Session s, String oldMd5, String newMd5) {
		synchronized (s.acc) {
			if (s.acc.getIntValue("allowUpdatePwd") == 1) {
				return res(24); // 1 = may not change it (ModifyPwdActivityBk)
			}
			if (!oldMd5.equalsIgnoreCase(s.acc.getString("md5"))) {
				return res(19);
			}
			if (newMd5.isEmpty()) {
				return res(8);
			}
			s.acc.put("md5", newMd5.toLowerCase());
		}
		return res(0);
	}

	private Object sendTts(Request r, Session s) {
		JSONObject j = JSON.parseObject(r.p("json", "{}"));
		Map<String, JSONObject> devs = devices(s.acc);
		List<String> to = new ArrayList<>();
		for (String id : j.getString("devIdnos") == null ? new String[0] : j.getString("devIdnos").split(",")) {
			if (devs.containsKey(id.trim())) {
				to.add(id.trim());
			}
		}
		if (to.isEmpty()) {
			return res(12);
		}
		textsSent.add(new JSONObject(true).fluentPut("time", LocalDateTime.now().format(DT)).fluentPut("account", s.acc.getString("account"))
				.fluentPut("devIdnos", String.join(",", to)).fluentPut("text", j.getString("typeIdno")));
		return res(0);
	}

	// ---- web pages

	/** A plain page: the alarm named by ArmGuid/guid (when the session sees it), the request's fields, a handling note. */
	private Reply page(Request r, Session s, String title, boolean handle) {
		StringBuilder b = new StringBuilder();
		String guid = r.p("ArmGuid", r.p("guid", ""));
		JSONObject alarm = null;
		if (s != null) {
			Set<String> vis = new HashSet<>();
			for (JSONObject v : vehicles(s.acc)) {
				vis.add(v.getString("nm"));
			}
			for (JSONObject a : list("alarms")) {
				if (a.getString("guid").equals(guid) && vis.contains(a.getString("vehi"))) {
					alarm = a;
				}
			}
		}
		b.append("<table border=\"1\">");
		if (alarm != null) {
			for (String k : new String[] {"vehi", "dev", "time", "typeStr", "desc", "status"}) {
				row(b, k, alarm.getString(k));
			}
			row(b, "position", alarm.getString("lat") + "," + alarm.getString("lng"));
		} else if (s != null && !guid.isEmpty()) {
			row(b, "alarm", "not found: " + guid);
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!"jsession".equals(e.getKey())) {
				row(b, e.getKey(), e.getValue());
			}
		}
		b.append("</table>");
		if (handle) {
			b.append("<p><textarea id=\"c\"></textarea><br><button onclick=\"if(window.androidPush)androidPush.comment('")
					.append(esc(guid).replace("'", "&#39;")).append("',document.getElementById('c').value);document.getElementById('m').textContent='Saved'\">Save</button> <span id=\"m\"></span></p>");
		}
		return html(title, b.toString());
	}

	private static void row(StringBuilder b, String k, String v) {
		b.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(v == null ? "" : v).replace("\r\n", "<br/>").replace("&lt;br/&gt;", "<br/>")).append("</td></tr>");
	}

	private static Reply html(String title, String body) {
		return new Reply(200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- data helpers

	List<JSONObject> list(String key) {
		return objs(data.getJSONArray(key));
	}

	static List<JSONObject> objs(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		if (a != null) {
			for (Object o : a) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	JSONObject account(String name) {
		for (JSONObject a : list("accounts")) {
			if (a.getString("account").equals(name)) {
				return a;
			}
		}
		return null;
	}

	/** The account's teams and all teams below them. */
	private Set<Integer> teams(JSONObject acc) {
		Set<Integer> out = new LinkedHashSet<>(acc.getJSONArray("teams").toJavaList(Integer.class));
		for (boolean grew = true; grew; ) {
			grew = false;
			for (JSONObject t : list("teams")) {
				if (out.contains(t.getInteger("parentId")) && out.add(t.getInteger("id"))) {
					grew = true;
				}
			}
		}
		return out;
	}

	List<JSONObject> vehicles(JSONObject acc) {
		Set<Integer> teams = teams(acc);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject v : list("vehicles")) {
			if (teams.contains(v.getInteger("pid"))) {
				out.add(v);
			}
		}
		return out;
	}

	/** The account's devices by device id. */
	Map<String, JSONObject> devices(JSONObject acc) {
		Map<String, JSONObject> out = new LinkedHashMap<>();
		for (JSONObject v : vehicles(acc)) {
			for (JSONObject d : objs(v.getJSONArray("dl"))) {
				out.put(d.getString("id"), d);
			}
		}
		return out;
	}

	private String teamName(Integer id) {
		for (JSONObject t : list("teams")) {
			if (t.getInteger("id").equals(id)) {
				return t.getString("name");
			}
		}
		return "";
	}

	private static int chnCount(JSONObject d) {
		String cn = d.getString("cn");
		return cn == null || cn.isEmpty() ? 0 : cn.split(",").length;
	}

	/** A data time: "today HH:mm:ss" means today's date. */
	private static String when(String t) {
		return t != null && t.startsWith("today") ? LocalDate.now() + t.substring(5) : t;
	}

	private static LocalDateTime time(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim().replace('T', ' ');
		try {
			return s.length() == 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s, DT);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JSONObject pagination(int total, int cur, int rec) {
		return new JSONObject(true).fluentPut("currentPage", cur).fluentPut("pageRecords", rec)
				.fluentPut("totalPages", (total + rec - 1) / rec).fluentPut("totalRecords", total);
	}

	static JSONObject res(int code) {
		return new JSONObject(true).fluentPut("result", code);
	}

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json;charset=UTF-8", JSON.toJSONString(o));
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
