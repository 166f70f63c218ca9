/* Part of the fleet-server stand-in (see FleetServer): alarms raised for a vehicle (one of fleet-data.json's by guid,
 * or a new one by devIdno) are queued as pushes for each registered phone that has push on, sees the vehicle and
 * chose the alarm type; the push services' cloud end (JPush by register id, Getui by client id) hands them out on
 * poll. Also what a person at the server does to an account: end its sessions, kick it over the WebSocket. */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import net.renvonia.host.server.FleetApi.Session;
import net.renvonia.host.server.FleetServer.Request;

class AlarmApi {
	private final FleetApi api;
	private final Map<String, List<JSONObject>> queues = new ConcurrentHashMap<>();
	private final AtomicInteger seq = new AtomicInteger(1);

	AlarmApi(FleetApi api, FleetServer owner, Map<String, FleetApi.Action> open) {
		this.api = api;
		open.put("raiseAlarm", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return raise(r, s);
			}
		});
		open.put("pushPoll", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return poll(r, s);
			}
		});
		open.put("kick", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				return FleetApi.res(0).fluentPut("sent", owner.ws.kick(r.p("account", ""), r.i("code", 5)));
			}
		});
		open.put("endSession", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				int n = 0;
				for (Session x : api.sessions.values()) {
					if (x.acc.getString("account").equals(r.p("account")) && api.sessions.remove(x.id) != null) {
						n++;
					}
				}
				return FleetApi.res(0).fluentPut("ended", n);
			}
		});
	}

	/** /host/raiseAlarm?guid=A0001 or ?devIdno=D10101[&type=&typeStr=&desc=&info=&p1..p4=&status=] */
	private Object raise(Request r, Session none) {
		JSONObject a = null;
		if (r.p("guid") != null) {
			for (JSONObject x : api.list("alarms")) {
				if (x.getString("guid").equals(r.p("guid"))) {
					a = x;
				}
			}
			if (a == null) {
				return FleetApi.res(30);
			}
		} else {
			for (JSONObject v : api.list("vehicles")) {
				for (JSONObject d : FleetApi.objs(v.getJSONArray("dl"))) {
					if (d.getString("id").equals(r.p("devIdno"))) {
						a = new JSONObject(true).fluentPut("dev", d.getString("id"))
								.fluentPut("vehi", v.getString("nm")).fluentPut("lat", d.getJSONObject("st").get("lat"))
								.fluentPut("lng", d.getJSONObject("st").get("lng"));
					}
				}
			}
			if (a == null) {
				return FleetApi.res(12);
			}
			int type = r.i("type", 2);
			String typeStr = api.data.getJSONObject("alarmTypes").getString(String.valueOf(type));
			a.fluentPut("guid", UUID.randomUUID().toString().replace("-", "").toUpperCase())
					.fluentPut("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
					.fluentPut("type", type).fluentPut("typeStr", r.p("typeStr", typeStr == null ? "Alarm " + type : typeStr)).fluentPut("desc", r.p("desc", ""))
					.fluentPut("info", r.i("info", 0)).fluentPut("status", r.p("status", "")).fluentPut("flag", 0);
			for (String k : new String[] {"p1", "p2", "p3", "p4"}) {
				a.put(k, r.i(k, 0));
			}
			synchronized (api.data) {
				api.data.getJSONArray("alarms").add(a);
			}
		}
		return FleetApi.res(0).fluentPut("guid", a.getString("guid")).fluentPut("pushed", push(a));
	}

	private int push(JSONObject a) {
		JSONObject ex = new JSONObject(true).fluentPut("DevIDNO", a.getString("dev")).fluentPut("VehiIDNO", a.getString("vehi"))
				.fluentPut("ArmTime", a.getString("time")).fluentPut("ArmType", a.getIntValue("type"))
				.fluentPut("ArmTypeStr", a.getString("typeStr")).fluentPut("ArmPos", a.getString("lat") + "," + a.getString("lng"))
				.fluentPut("ArmImgFile", "").fluentPut("p1", a.getIntValue("p1")).fluentPut("p2", a.getIntValue("p2"))
				.fluentPut("p3", a.getIntValue("p3")).fluentPut("p4", a.getIntValue("p4")).fluentPut("ArmInfo", a.getIntValue("info"))
				.fluentPut("ArmDesc", a.getString("desc")).fluentPut("ArmGuid", a.getString("guid"))
				.fluentPut("ArmStatus", a.getString("status")).fluentPut("ArmFlag", a.getIntValue("flag"));
		int n = 0;
		for (Map.Entry<String, JSONObject> e : api.pushRegs.entrySet()) {
			JSONObject p = e.getValue(), acc;
			String key;
			synchronized (p) {
				acc = api.account(p.getString("account"));
				String type = p.getString("pushType");
				key = api.cfg.getIntValue("webVersion") > 3 && type != null && !type.isEmpty() && !"0".equals(type)
						? "getui:" + p.getString("pushRegisterID") : "jpush:" + e.getKey();
				if (!"1".equals(p.getString("enablePush")) || acc == null) {
					continue;
				}
			}
			boolean sees = false;
			for (JSONObject v : api.vehicles(acc)) {
				sees |= v.getString("nm").equals(a.getString("vehi"));
			}
			synchronized (acc) {
				if (!sees || !Arrays.asList(acc.getString("appPush").split(",")).contains(a.getString("type"))) {
					continue;
				}
			}
			JSONObject m = new JSONObject(true).fluentPut("id", seq.getAndIncrement()).fluentPut("title", "CMSV9")
					.fluentPut("alert", a.getString("vehi") + ": " + a.getString("typeStr")).fluentPut("extras", ex.toJSONString());
			queues.compute(key, new BiFunction<String, List<JSONObject>, List<JSONObject>>() {
				@Override
				public List<JSONObject> apply(String k, List<JSONObject> q) {
					q = q == null ? new ArrayList<>() : q;
					q.add(m);
					return q;
				}
			});
			n++;
		}
		return n;
	}

	/** What is queued for one phone: pushPoll?rid=<JPush register id> or ?cid=<Getui client id>; handed out once. */
	private Object poll(Request r, Session none) {
		List<JSONObject> q = queues.remove(r.p("rid") != null ? "jpush:" + r.p("rid") : "getui:" + r.p("cid", ""));
		return FleetApi.res(0).fluentPut("msgs", q == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(q)));
	}
}
