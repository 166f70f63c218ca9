package net.renvonia.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous JSON requests: GET without a body, POST with one. Replies are parsed to a JSONObject and
 * handed to the listener on the main thread. All requests share one cookie store (the login session).
 */
public class AsyncHttpClient {
    public static Context s_context;
    public static String s_certificalName;
    public static String s_caCertificate;
    public static String s_cerPassword;

    private static final int DEFAULT_TIMEOUT = 15000;
    private static final List<Cookie> sCookies = new ArrayList<Cookie>();
    private static final List<Task> sTasks = new ArrayList<Task>();
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    synchronized (sCookies) {
                        for (Cookie c : cookies) {
                            for (Iterator<Cookie> it = sCookies.iterator(); it.hasNext(); ) {
                                Cookie old = it.next();
                                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                                    it.remove();
                                }
                            }
                            if (c.expiresAt() > System.currentTimeMillis()) {
                                sCookies.add(c);
                            }
                        }
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> list = new ArrayList<Cookie>();
                    synchronized (sCookies) {
                        for (Cookie c : sCookies) {
                            if (c.matches(url) && c.expiresAt() > System.currentTimeMillis()) {
                                list.add(c);
                            }
                        }
                    }
                    return list;
                }
            }).build();

    public static void sendRequest(Object owner, String url, HttpEntity entity, AsyncResponseListener listener) {
        sendRequestEx(owner, url, entity, listener, 0, 0);
    }

    public static void sendRequestEx(Object owner, String url, HttpEntity entity, AsyncResponseListener listener,
                                     int connectTimeout, int socketTimeout) {
        send(owner, url, entity, null, listener, connectTimeout, socketTimeout);
    }

    public static void sendRequestExOkHttpBody(Object owner, String url, HttpEntity entity, AsyncResponseListener listener,
                                               FormBody.Builder form) {
        send(owner, url, entity, form, listener, 0, 0);
    }

    /** Cancels the pending requests of this owner; their listeners are not called. */
    public static void cancelRequest(Object owner) {
        synchronized (sTasks) {
            for (Iterator<Task> it = sTasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.owner == owner) {
                    task.cancelled = true;
                    if (task.call != null) {
                        task.call.cancel();
                    }
                    it.remove();
                }
            }
        }
    }

    public static String getCookieJsession() {
        String session = null;
        synchronized (sCookies) {
            for (Cookie c : sCookies) {
                if ("JSESSIONID".equals(c.name())) {
                    session = c.value();
                }
            }
        }
        return session;
    }

    private static void send(Object owner, String url, HttpEntity entity, FormBody.Builder form,
                             AsyncResponseListener listener, int connectTimeout, int socketTimeout) {
        Task task = new Task(owner, listener);
        synchronized (sTasks) {
            sTasks.add(task);
        }
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (form != null) {
                request.post(form.build());
            } else if (entity != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                Header type = entity.getContentType();
                request.post(RequestBody.create(type != null ? MediaType.parse(type.getValue()) : null, out.toByteArray()));
            }
            OkHttpClient.Builder client = sClient.newBuilder();
            if (connectTimeout > 0) {
                client.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).readTimeout(socketTimeout, TimeUnit.MILLISECONDS);
            }
            if (url.startsWith("https") && (s_certificalName != null || s_caCertificate != null)) {
                setCertificates(client);
            }
            task.call = client.build().newCall(request.build());
            task.call.enqueue(task);
        } catch (Exception e) {
            task.deliver(null, e);
        }
    }

    /** Client certificate from the .pfx asset, trusted CA from the .pem asset (each only when set). */
    private static void setCertificates(OkHttpClient.Builder client) throws Exception {
        KeyManager[] keyManagers = null;
        char[] password = s_cerPassword != null ? s_cerPassword.toCharArray() : new char[0];
        if (s_certificalName != null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = s_context.getAssets().open(s_certificalName);
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            keyManagers = kmf.getKeyManagers();
        }
        KeyStore trustStore = null;
        if (s_caCertificate != null) {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            InputStream in = s_context.getAssets().open(s_caCertificate);
            try {
                trustStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            } finally {
                in.close();
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers, new TrustManager[]{trustManager}, null);
        client.sslSocketFactory(ssl.getSocketFactory(), trustManager);
    }

    private static final class Task implements Callback {
        final Object owner;
        final AsyncResponseListener listener;
        volatile boolean cancelled;
        volatile Call call;

        Task(Object owner, AsyncResponseListener listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call c, IOException e) {
            deliver(null, e);
        }

        @Override
        public void onResponse(Call c, Response response) {
            JSONObject json = null;
            Throwable error = null;
            try {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                json = new JSONObject(text);
            } catch (Exception e) {
                error = e;
            } finally {
                response.close();
            }
            deliver(json, error);
        }

        void deliver(final JSONObject json, final Throwable error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (sTasks) {
                        sTasks.remove(Task.this);
                    }
                    if (cancelled || listener == null) {
                        return;
                    }
                    if (error != null) {
                        listener.onResponseReceived(error);
                    } else {
                        listener.onResponseReceived(json);
                    }
                }
            });
        }
    }
}
