/* Stand-in for Autobahn Android 0.5's WebSocketConnection: a ws:// client on okhttp3's WebSocket, events on the main thread. */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnection {
    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;
    private static OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket socket;
    private boolean connected;

    public synchronized void connect(String wsUri, final WebSocketHandler handler, WebSocketOptions options)
            throws WebSocketException {
        if (socket != null) {
            throw new WebSocketException("already connected");
        }
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid WebSocket URI: " + wsUri);
        }
        synchronized (WebSocketConnection.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
        }
        socket = client.newWebSocket(request, new WebSocketListener() {
            private boolean opened;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (WebSocketConnection.this) {
                    opened = true;
                    if (webSocket != socket) {
                        return;
                    }
                    connected = true;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket, handler, CLOSE_NORMAL, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed(webSocket, handler, opened ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT, String.valueOf(t));
            }
        });
    }

    private void closed(WebSocket webSocket, final WebSocketHandler handler, final int code, final String reason) {
        synchronized (this) {
            if (webSocket == socket) {
                socket = null;
                connected = false;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onClose(code, reason);
            }
        });
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void sendTextMessage(String payload) {
        if (socket != null) {
            socket.send(payload);
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
            connected = false;
        }
    }
}
