/* Stand-in for Autobahn Android 0.5's WebSocketOptions: connection options (the defaults are used as they are). */
package de.tavendo.autobahn;

public class WebSocketOptions {
}
