// Stand-in for autobahn-android's obfuscated de.tavendo.autobahn.f (WebSocketException), thrown
// by the connect call.
package de.tavendo.autobahn;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
