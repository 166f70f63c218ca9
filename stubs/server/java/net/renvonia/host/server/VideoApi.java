/* Part of the fleet-server stand-in (see FleetServer): what the viewer library (the NetClient stand-in) asks the
 * server under /NetClient/: whether a device channel the session's account sees is online (from the data), and PTZ
 * commands for a device channel, kept per device and channel in the order they came. */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.renvonia.host.server.FleetApi.Session;
import net.renvonia.host.server.FleetServer.Request;

class VideoApi {
	private final FleetApi api;
	private final Map<String, List<String>> ptz = new ConcurrentHashMap<>();

	VideoApi(FleetApi api, Map<String, FleetApi.Action> guarded) {
		this.api = api;
		guarded.put("DevOnline", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				JSONObject d = device(r, s);
				return d == null ? FleetApi.res(25) : FleetApi.res(0).fluentPut("online", d.getJSONObject("st").getIntValue("ol"));
			}
		});
		guarded.put("Ptz", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				JSONObject d = device(r, s);
				if (d == null) {
					return FleetApi.res(25);
				}
				ptz.computeIfAbsent(d.getString("id") + "/" + r.i("chn", 0), new Function<String, List<String>>() {
					@Override
					public List<String> apply(String k) {
						return Collections.synchronizedList(new ArrayList<>());
					}
				}).add(r.i("command", -1) + "," + r.i("param", 0));
				return FleetApi.res(0);
			}
		});
	}

	/** The device the request names, when the account sees it and it has the channel; else null. */
	private JSONObject device(Request r, Session s) {
		JSONObject d = api.devices(s.acc).get(r.p("devIdno", ""));
		String cn = d == null ? null : d.getString("cn");
		int chn = r.i("chn", -1), count = cn == null || cn.isEmpty() ? 0 : cn.split(",").length;
		return chn >= 0 && chn < count ? d : null;
	}

	/** The PTZ commands kept for a device channel, oldest first, each "command,param". */
	List<String> ptz(String devIdno, int chn) {
		List<String> l = ptz.get(devIdno + "/" + chn);
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}
}
