/* Stand-in for Autobahn Android 0.5's WebSocketHandler: connection events, called on the main thread. */
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
