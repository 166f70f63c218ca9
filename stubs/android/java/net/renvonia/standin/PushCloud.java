/* Stand-in for the push services' cloud link (used by the JPush and Getui stand-ins): once a second it asks the server
 * stand-in (base address in the system property standin.push.server, set by the host) for what was queued for this
 * phone's id (GET <base>pushPoll?rid=|cid=<id>) and hands each message to the SDK on the main thread. */
package net.renvonia.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushCloud {
    /** The phone's id while push is on, else null. */
    public interface Id {
        String get(Context context);
    }

    public interface Sink {
        void deliver(Context context, int id, String title, String alert, String extras);
    }

    private static final Map<String, Object[]> WATCHED = new ConcurrentHashMap<>();
    private static Thread thread;

    /** Polls for the id kind ("rid" JPush, "cid" Getui) from now on. */
    public static synchronized void watch(String kind, Context context, Id id, Sink sink) {
        WATCHED.put(kind, new Object[] {context.getApplicationContext(), id, sink});
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "push-cloud");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void loop() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            String base = System.getProperty("standin.push.server");
            for (Map.Entry<String, Object[]> e : WATCHED.entrySet()) {
                final Context c = (Context) e.getValue()[0];
                final Sink sink = (Sink) e.getValue()[2];
                try {
                    String id = ((Id) e.getValue()[1]).get(c);
                    if (base == null || id == null || id.isEmpty()) {
                        continue;
                    }
                    HttpURLConnection h = (HttpURLConnection) new URL(base + "pushPoll?" + e.getKey() + "="
                            + URLEncoder.encode(id, "UTF-8")).openConnection();
                    h.setConnectTimeout(3000);
                    h.setReadTimeout(3000);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    try (InputStream in = h.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            b.write(buf, 0, n);
                        }
                    }
                    JSONArray msgs = new JSONObject(b.toString("UTF-8")).optJSONArray("msgs");
                    for (int i = 0; msgs != null && i < msgs.length(); i++) {
                        final JSONObject m = msgs.getJSONObject(i);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                sink.deliver(c, m.optInt("id"), m.optString("title"),
                                        m.optString("alert"), m.optString("extras"));
                            }
                        });
                    }
                } catch (Exception ex) {
                    // cloud not reachable now: next round
                }
            }
        }
    }
}
