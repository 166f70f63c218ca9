/* Stand-in for the outside reverse geocoders the app asks (GeoMapBing, GeoMapBaidu, GeoMapGaode, GeoMapGoogle,
 * VehiDetailActivity): the server stand-in answers their host names (pointed at 127.0.0.1 by stubs/host/hosts, the
 * JVM's jdk.net.hosts.file) in each service's reply form, with the address of the place of fleet-data.json's
 * "places" nearest to the asked point. Points come in each service's own coordinates: Baidu BD-09, the map-offset
 * services GCJ-02, maps.googleapis.com (asked with the server's map coordinates) WGS-84. */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.Arrays;
import java.util.List;
import net.renvonia.gdispatch.map.GPSConvertUtilV2;
import net.renvonia.gdispatch.map.GPSValueV2;
import net.renvonia.host.server.FleetServer.Reply;
import net.renvonia.host.server.FleetServer.Request;

class GeoApi {
	static final List<String> HOSTS = Arrays.asList("dev.virtualearth.net", "api.map.baidu.com", "restapi.amap.com",
			"ditu.google.cn", "maps.google.com", "maps.googleapis.com");
	private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
	private final FleetApi api;

	GeoApi(FleetApi api) {
		this.api = api;
	}

	/** The geocoder's reply, or null when the request is not for a geocoder host. */
	Reply handle(Request r) {
		String host = r.host();
		if (!HOSTS.contains(host)) {
			return null;
		}
		double[] p;
		JSONObject o;
		if (host.equals("dev.virtualearth.net") && r.path.startsWith("/REST/v1/Locations/")) {
			p = pair(r.path.substring(19), false);
			Place near = p == null ? null : nearest(gcj(p));
			JSONArray res = new JSONArray();
			if (near != null) {
				res.add(new JSONObject(true).fluentPut("address", new JSONObject(true).fluentPut("formattedAddress", near.full())));
			}
			o = new JSONObject(true).fluentPut("statusCode", p == null ? 400 : 200)
					.fluentPut("resourceSets", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("estimatedTotal", res.size()).fluentPut("resources", res)));
		} else if (host.equals("api.map.baidu.com") && r.path.startsWith("/geocoder/v2")) {
			p = pair(r.p("location", ""), false);
			Place near = p == null ? null : nearest(bd09(p));
			o = new JSONObject(true).fluentPut("status", near == null ? 2 : 0);
			if (near != null) {
				o.put("result", new JSONObject(true).fluentPut("formatted_address", near.street())
						.fluentPut("sematic_description", " (near " + near.name + ", " + Math.round(near.dist) + " m)"));
			}
		} else if (host.equals("restapi.amap.com") && r.path.equals("/v3/geocode/regeo")) {
			p = pair(r.p("location", ""), true);
			Place near = p == null ? null : nearest(gcj(p));
			JSONArray res = new JSONArray();
			if (near != null) {
				res.add(new JSONObject(true).fluentPut("formatted_address", near.name + ", " + near.district + ", " + near.city)
						.fluentPut("addressComponent", new JSONObject(true).fluentPut("streetNumber", new JSONObject(true)
								.fluentPut("street", near.street).fluentPut("number", near.number)
								.fluentPut("direction", near.dir).fluentPut("distance", String.format("%.1f", near.dist)))));
			}
			o = new JSONObject(true).fluentPut("status", p == null ? "0" : "1").fluentPut("regeocodes", res);
		} else if (r.path.equals("/maps/api/geocode/json")) {
			p = pair(r.p("latlng", ""), false);
			Place near = p == null ? null : nearest(host.equals("maps.googleapis.com") ? p : gcj(p));
			JSONArray res = new JSONArray();
			if (near != null) {
				res.add(new JSONObject(true).fluentPut("formatted_address", near.full()));
			}
			o = new JSONObject(true).fluentPut("status", p == null ? "INVALID_REQUEST" : near == null ? "ZERO_RESULTS" : "OK").fluentPut("results", res);
		} else {
			return new Reply(404, "text/plain;charset=UTF-8", "not found: " + r.path);
		}
		return new Reply(200, "application/json;charset=UTF-8", o.toJSONString());
	}

	/** "a,b" as {lat, lng}; lngFirst when the service writes longitude first. */
	private static double[] pair(String s, boolean lngFirst) {
		String[] a = s.split(",");
		try {
			double x = Double.parseDouble(a[0].trim()), y = Double.parseDouble(a[1].trim());
			return lngFirst ? new double[] {y, x} : new double[] {x, y};
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double[] gcj(double[] p) {
		GPSValueV2 w = GPSConvertUtilV2.gcj_decrypt_exact(p[0], p[1]);
		return new double[] {w.lat, w.lon};
	}

	/** BD-09 to GCJ-02 (the inverse of Baidu's public offset), then to WGS-84. */
	private static double[] bd09(double[] p) {
		double xp = Math.PI * 3000.0 / 180.0, x = p[1] - 0.0065, y = p[0] - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xp), t = Math.atan2(y, x) - 0.000003 * Math.cos(x * xp);
		return gcj(new double[] {z * Math.sin(t), z * Math.cos(t)});
	}

	/** The place nearest to p (WGS-84), with its distance (m) and the compass direction from it to p. */
	private Place nearest(double[] p) {
		Place best = null;
		for (JSONObject j : api.list("places")) {
			double dy = (p[0] - j.getDoubleValue("lat")) * 111320.0;
			double dx = (p[1] - j.getDoubleValue("lng")) * 111320.0 * Math.cos(Math.toRadians(p[0]));
			double d = Math.hypot(dx, dy);
			if (best == null || d < best.dist) {
				best = new Place(j, d, COMPASS[(int) Math.round((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360 / 45) % 8]);
			}
		}
		return best;
	}

	private static final class Place {
		final String name, number, street, district, city, dir;
		final double dist;

		Place(JSONObject j, double dist, String dir) {
			name = j.getString("name");
			number = j.getString("number");
			street = j.getString("street");
			district = j.getString("district");
			city = j.getString("city");
			this.dist = dist;
			this.dir = dir;
		}

		String street() {
			return number + " " + street + ", " + district + ", " + city;
		}

		String full() {
			return name + ", " + street();
		}
	}
}
