// Stand-in for autobahn-android's obfuscated de.tavendo.autobahn.h (WebSocketOptions): a(int) the
// socket receive timeout, b(int) the connect timeout, c(int) the reconnect interval (0 = none),
// all in milliseconds.
package de.tavendo.autobahn;

public class h {
    int receiveTimeout = 200;
    int connectTimeout = 6000;
    int reconnectInterval = 0;

    public void a(int millis) {
        receiveTimeout = millis;
    }

    public void b(int millis) {
        connectTimeout = millis;
    }

    public void c(int millis) {
        reconnectInterval = millis;
    }
}
