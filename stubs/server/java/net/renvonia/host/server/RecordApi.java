/* Part of the fleet-server stand-in (see FleetServer): the recordings that the viewer library (the NetClient stand-in)
 * asks for under /NetClient/SearchFile: those of fleet-data.json's "recordings" on the named device, when the
 * session's account sees it (or on the devices of the named vehicle, as the server keeps them), kept at the named
 * location (1 device, 2 server), each under the id asked for; "day" is days from today. */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.renvonia.host.server.FleetApi.Session;
import net.renvonia.host.server.FleetServer.Request;

class RecordApi {
	RecordApi(FleetApi api, Map<String, FleetApi.Action> guarded) {
		guarded.put("SearchFile", new FleetApi.Action() {
			@Override
			public Object run(Request r, Session s) {
				String dev = r.p("devIdno", "");
				Set<String> ids = new HashSet<>();
				for (JSONObject v : api.vehicles(s.acc)) {
					for (JSONObject d : FleetApi.objs(v.getJSONArray("dl"))) {
						if (dev.equals(d.getString("id")) || dev.equals(v.getString("nm"))) {
							ids.add(d.getString("id"));
						}
					}
				}
				if (ids.isEmpty()) {
					return FleetApi.res(25);
				}
				int loc = r.i("location", 1);
				JSONArray files = new JSONArray();
				for (JSONObject f : api.list("recordings")) {
					if (!ids.contains(f.getString("dev")) || f.getIntValue("loc") != loc) {
						continue;
					}
					String day = LocalDate.now().plusDays(f.getIntValue("day")) + " ";
					files.add(new JSONObject(true).fluentPut("devIdno", dev).fluentPut("chn", f.getIntValue("chn"))
							.fluentPut("begTime", day + f.getString("beg")).fluentPut("endTime", day + f.getString("end"))
							.fluentPut("type", f.getIntValue("type")).fluentPut("len", f.getIntValue("size")).fluentPut("loc", loc)
							.fluentPut("chnMask", f.getIntValue("mask")).fluentPut("svrId", loc == 2 ? 1 : 0));
				}
				return FleetApi.res(0).fluentPut("files", files);
			}
		});
	}
}
