/* Part of the fleet-server stand-in (see FleetServer): the map pages the server hosts (<S>mobile/map/<kind>/<page>.html
 * and the script they share, mobile/map/map/map.js), the app's chosen map when its "server maps" setting is on. The
 * server's copy of each page is the project's own page of that kind (src/main/assets; bingMap is assets/bing). */
package net.renvonia.host.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import net.renvonia.host.server.FleetApi.Session;
import net.renvonia.host.server.FleetServer.Reply;
import net.renvonia.host.server.FleetServer.Request;

class MapPageApi {
	private static final Path ROOT = Paths.get("src/main/assets").toAbsolutePath().normalize();

	MapPageApi(Map<String, FleetApi.Action> open) {
		for (String page : new String[] {"baidu.html", "gmap.html", "gmap_cn.html", "gaode.html", "bing.html", "map.js"}) {
			open.put(page, new FleetApi.Action() {
				@Override
				public Object run(Request r, Session s) throws IOException {
					return page(r);
				}
			});
		}
	}

	private static Reply page(Request r) throws IOException {
		int at = r.path.indexOf("/mobile/map/");
		String rest = at < 0 ? "" : r.path.substring(at + 12).replaceFirst("^bingMap/", "bing/");
		Path f = ROOT.resolve(rest).normalize();
		if (rest.isEmpty() || !f.startsWith(ROOT) || !Files.isRegularFile(f)) {
			return new Reply(404, "text/plain;charset=UTF-8", "not found: " + r.path);
		}
		return new Reply(200, (rest.endsWith(".js") ? "application/javascript" : "text/html") + ";charset=UTF-8",
				new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
	}
}
