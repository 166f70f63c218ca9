/* Stand-in for the fleet video-surveillance / dispatch web server the app talks to: one small HTTP/1.1 server on
 * 127.0.0.1 (a ServerSocket loop, one thread per connection, keep-alive) whose replies FleetApi computes from
 * fleet-data.json and its in-memory state. A request that asks for a protocol upgrade goes to WsHub (ws/webSocket). */
package net.renvonia.host.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class FleetServer {
	final FleetApi api;
	final WsHub ws = new WsHub(this);
	private ServerSocket server;
	private ExecutorService pool;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final java.util.List<ServerSocket> extra = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Every request received, oldest first: "GET /path?k=v&..." with the query and form fields decoded. */
	public final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** The time of day the vehicles have reached on today's tracks; null: the wall clock's. A test sets it, so where a
	 *  vehicle is does not depend on the hour the test runs. */
	public volatile java.time.LocalTime timeOfDay;

	public FleetServer() {
		api = new FleetApi(FleetServer.class.getResourceAsStream("fleet-data.json"), this);
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "fleet-server");
				t.setDaemon(true);
				return t;
			}
		});
		accept(server);
		return server.getLocalPort();
	}

	/** Also answers on 127.0.0.1:port (the login server's port, where the app asks "3/22" for the web port); false if taken. */
	public synchronized boolean listenAlso(int port) {
		try {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			extra.add(ss);
			accept(ss);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Also answers over TLS, with the key of tls, on 127.0.0.1:port (the https geocoders' 443); false if taken. */
	public synchronized boolean listenAlsoTls(int port, javax.net.ssl.SSLContext tls) {
		try {
			ServerSocket ss = tls.getServerSocketFactory().createServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			extra.add(ss);
			accept(ss);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Sets a value of the data's "server" part (e.g. vision "808gps" or "cmsv6"). */
	public void config(String key, Object value) {
		api.cfg.put(key, value);
	}

	/** The data's status ("st") of a device, from which the replies compute its status; changed, the vehicle moves. */
	public com.alibaba.fastjson.JSONObject deviceStatus(String devIdno) {
		for (com.alibaba.fastjson.JSONObject v : api.list("vehicles")) {
			for (com.alibaba.fastjson.JSONObject d : FleetApi.objs(v.getJSONArray("dl"))) {
				if (d.getString("id").equals(devIdno)) {
					return d.getJSONObject("st");
				}
			}
		}
		return null;
	}

	private void accept(final ServerSocket ss) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				while (!ss.isClosed()) {
					Socket s = null;
					try {
						s = ss.accept();
						final Socket c = s;
						pool.execute(new Runnable() {
							@Override
							public void run() {
								serve(c);
							}
						});
					} catch (IOException | RejectedExecutionException e) {
						closeQuietly(s); // stopped
					}
				}
			}
		});
	}

	public int getPort() {
		return server == null ? -1 : server.getLocalPort();
	}

	/** PTZ commands the viewer library sent for a device channel, oldest first, each "command,param". */
	public java.util.List<String> ptzCommands(String devIdno, int chn) {
		return api.video.ptz(devIdno, chn);
	}

	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// already closed
		}
		for (ServerSocket ss : extra) {
			try {
				ss.close();
			} catch (IOException e) {
				// already closed
			}
		}
		extra.clear();
		if (pool != null) {
			pool.shutdownNow();
		}
		for (Socket s : open) {
			closeQuietly(s);
		}
		server = null;
	}

	private static void closeQuietly(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve(Socket s) {
		open.add(s);
		try (Socket sock = s) {
			sock.setSoTimeout(60000);
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			Request r;
			while ((r = Request.read(in)) != null) {
				r.local = sock.getLocalAddress().getHostAddress();
				StringBuilder q = new StringBuilder();
				for (Map.Entry<String, String> e : r.params.entrySet()) {
					q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
				}
				received.add(r.method + " " + r.path + q);
				if (r.header("upgrade") != null) {
					ws.serve(r, sock, in, out);
					break;
				}
				Reply rep = api.handle(r);
				boolean close = "close".equalsIgnoreCase(r.header("connection"));
				rep.write(out, close);
				if (close) {
					break;
				}
			}
		} catch (IOException e) {
			// peer gone or idle timeout
		} finally {
			open.remove(s);
		}
	}

	public static void main(String[] args) throws Exception {
		FleetServer s = new FleetServer();
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Fleet server stand-in on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	/** One parsed HTTP request: path, query and url-encoded form fields merged into params, headers, cookies. */
	static final class Request {
		String method, path, local = "127.0.0.1";
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> headers = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();
		byte[] body = new byte[0];

		String header(String name) {
			return headers.get(name);
		}

		String p(String name) {
			return params.get(name);
		}

		String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(p(name, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Host name the client addressed (Host header without port). */
		String host() {
			String h = header("host");
			if (h == null || h.isEmpty()) {
				return "127.0.0.1";
			}
			return h.startsWith("[") ? h.substring(0, h.indexOf(']') + 1) : h.split(":")[0];
		}

		static Request read(InputStream in) throws IOException {
			String line = readLine(in);
			while (line != null && line.isEmpty()) {
				line = readLine(in);
			}
			if (line == null) {
				return null;
			}
			Request r = new Request();
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			if (a < 0) {
				return null;
			}
			r.method = line.substring(0, a);
			String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int slash = target.indexOf('/', target.indexOf("//") + 2);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int q = target.indexOf('?');
			r.path = decode(q < 0 ? target : target.substring(0, q), false);
			if (q >= 0) {
				parseForm(target.substring(q + 1), r.params);
			}
			String h;
			while ((h = readLine(in)) != null && !h.isEmpty()) {
				int c = h.indexOf(':');
				if (c > 0) {
					r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
				}
			}
			String len = r.header("content-length");
			if (len != null) {
				int n = Integer.parseInt(len.trim());
				r.body = new byte[n];
				for (int off = 0; off < n; ) {
					int k = in.read(r.body, off, n - off);
					if (k < 0) {
						throw new IOException("short body");
					}
					off += k;
				}
			}
			String type = r.header("content-type");
			if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
			}
			String ck = r.header("cookie");
			if (ck != null) {
				for (String part : ck.split(";")) {
					int e = part.indexOf('=');
					if (e > 0) {
						r.cookies.put(part.substring(0, e).trim(), part.substring(e + 1).trim());
					}
				}
			}
			return r;
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					buf.write(c);
				}
			}
			if (c == -1 && buf.size() == 0) {
				return null;
			}
			return buf.toString("ISO-8859-1");
		}

		private static void parseForm(String s, Map<String, String> into) {
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int e = pair.indexOf('=');
				into.put(decode(e < 0 ? pair : pair.substring(0, e), true), e < 0 ? "" : decode(pair.substring(e + 1), true));
			}
		}

		/** Percent-decoding of Latin-1 carried bytes into UTF-8 text; a malformed escape stays as it is. */
		static String decode(String s, boolean plus) {
			byte[] src = s.getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < src.length; i++) {
				int c = src[i] & 0xff;
				if (c == '+' && plus) {
					out.write(' ');
				} else if (c == '%' && i + 2 < src.length && Character.digit(src[i + 1], 16) >= 0 && Character.digit(src[i + 2], 16) >= 0) {
					out.write(Character.digit(src[i + 1], 16) * 16 + Character.digit(src[i + 2], 16));
					i += 2;
				} else {
					out.write(c);
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** One HTTP reply. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String cookie;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}

		void write(OutputStream out, boolean close) throws IOException {
			StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Not Found")
					.append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(body.length)
					.append("\r\nCache-Control: no-cache\r\nConnection: ").append(close ? "close" : "keep-alive").append("\r\n");
			if (cookie != null) {
				h.append("Set-Cookie: JSESSIONID=").append(cookie).append("; Path=/; HttpOnly\r\n");
			}
			out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		}
	}
}
