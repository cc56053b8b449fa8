// Stand-in for autobahn-android's obfuscated de.tavendo.autobahn.d (the WebSocket interface); only
// its nested connection handler d.a is used: a() open, a(int, String) close, a(String) text,
// a(byte[]) raw text, b(byte[]) binary.
package de.tavendo.autobahn;

public interface d {
    interface a {
        void a();

        void a(int code, String reason);

        void a(String payload);

        void a(byte[] payload);

        void b(byte[] payload);
    }
}
