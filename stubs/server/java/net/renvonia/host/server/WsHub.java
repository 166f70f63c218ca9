/* Part of the fleet-server stand-in (see FleetServer): the WebSocket end point ws/webSocket, RFC 6455 server side
 * (handshake, text frames, ping/pong, close). A client logs in with its account id and session as the app sends them
 * ({"code":"1","userId":..,"session":..}), keeps alive with {"code":"-1"}, and is sent {"code":n,"data":..} when
 * its account is changed (kick). */
package net.renvonia.host.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renvonia.host.server.FleetServer.Request;

class WsHub {
	private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"?(-?\\d+)"),
			USER = Pattern.compile("\"userId\"\\s*:\\s*\"?(\\d+)"), SESSION = Pattern.compile("\"session\"\\s*:\\s*\"([^\"]*)\"");
	private final FleetServer owner;
	/** Logged-in connections and their sessions. */
	private final Map<OutputStream, FleetApi.Session> logged = new ConcurrentHashMap<>();

	WsHub(FleetServer owner) {
		this.owner = owner;
	}

	/** Takes over the connection of an Upgrade request until it closes. */
	void serve(Request r, Socket sock, InputStream in, OutputStream out) throws IOException {
		String key = r.header("sec-websocket-key");
		if (!"websocket".equalsIgnoreCase(r.header("upgrade")) || !r.path.endsWith("/ws/webSocket") || key == null) {
			new FleetServer.Reply(404, "text/plain;charset=UTF-8", "not found: " + r.path).write(out, true);
			return;
		}
		String accept;
		try {
			accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
					.digest((key.trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
				+ accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		sock.setSoTimeout(0);
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		try {
			while (true) {
				int b0 = in.read(), b1 = in.read();
				if (b0 < 0 || b1 < 0) {
					return;
				}
				long len = b1 & 0x7f;
				if (len == 126) {
					len = (in.read() << 8) | in.read();
				} else if (len == 127) {
					len = 0;
					for (int i = 0; i < 8; i++) {
						len = (len << 8) | in.read();
					}
				}
				byte[] mask = new byte[4], data = new byte[(int) len];
				if ((b1 & 0x80) != 0) {
					read(in, mask);
				}
				read(in, data);
				for (int i = 0; i < data.length; i++) {
					data[i] ^= mask[i & 3];
				}
				int op = b0 & 0x0f;
				if (op == 8) {
					send(out, 8, data);
					return;
				} else if (op == 9) {
					send(out, 10, data);
				} else if (op == 0 || op == 1) {
					msg.write(data);
					if ((b0 & 0x80) != 0) {
						text(out, msg.toString("UTF-8"));
						msg.reset();
					}
				}
			}
		} finally {
			logged.remove(out);
		}
	}

	private void text(OutputStream out, String t) throws IOException {
		owner.received.add("WS " + t);
		Matcher c = CODE.matcher(t);
		if (!c.find()) {
			return;
		}
		int code = Integer.parseInt(c.group(1));
		if (code == 1) {
			Matcher u = USER.matcher(t), s = SESSION.matcher(t);
			FleetApi.Session ses = s.find() ? owner.api.sessions.get(s.group(1)) : null;
			boolean ok = ses != null && u.find() && u.group(1).equals(ses.acc.getString("id"));
			if (ok) {
				logged.put(out, ses);
			} else {
				logged.remove(out);
			}
			reply(out, 1, ok ? "连接成功" : "登录失败");
		} else if (code == -1) {
			FleetApi.Session ses = logged.get(out);
			reply(out, -1, ses != null && owner.api.sessions.containsKey(ses.id) ? "心跳链接" : "会话失效");
		}
	}

	/** Sends {"code":code} to every logged-in connection of the account; how many got it. */
	int kick(String account, int code) {
		int n = 0;
		for (Map.Entry<OutputStream, FleetApi.Session> e : logged.entrySet()) {
			if (!e.getValue().acc.getString("account").equals(account)) {
				continue;
			}
			try {
				reply(e.getKey(), code, "kick " + code);
				n++;
			} catch (IOException ex) {
				logged.remove(e.getKey());
			}
		}
		return n;
	}

	private static void reply(OutputStream out, int code, String data) throws IOException {
		send(out, 1, new JSONObject(true).fluentPut("code", code).fluentPut("data", data).toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(OutputStream out, int op, byte[] p) throws IOException {
		synchronized (out) {
			out.write(0x80 | op);
			if (p.length < 126) {
				out.write(p.length);
			} else if (p.length < 65536) {
				out.write(new byte[] {126, (byte) (p.length >> 8), (byte) p.length});
			} else {
				out.write(127);
				for (int i = 7; i >= 0; i--) {
					out.write((int) ((long) p.length >> (8 * i)));
				}
			}
			out.write(p);
			out.flush();
		}
	}

	private static void read(InputStream in, byte[] b) throws IOException {
		for (int off = 0; off < b.length; ) {
			int k = in.read(b, off, b.length - off);
			if (k < 0) {
				throw new IOException("closed");
			}
			off += k;
		}
	}
}
