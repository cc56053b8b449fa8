// Stand-in for WebRTC's org.webrtc.PeerConnection. No ICE, DTLS, SCTP or RTP: the offering side
// listens on a loopback TCP port and gives it as its one host candidate; the answering side
// connects to it once it holds both descriptions and a candidate. The data channels the offer
// names ("a=x-datachannel:<label>") and the streams each side adds ("a=msid:<stream> <track>")
// appear on the other side when the socket is up. Each message on the socket is: u16 label
// length, label, u8 binary flag, u32 length, bytes.
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offering side's setLocalDescription opens the port and reports it through onIceCandidate on
 * the caller's thread. The answering side dials the first remote candidate once its answer, the
 * offer and a candidate are all set, in any order. start then runs once, and a reader thread
 * delivers messages to channels by label. Observer calls come on caller or daemon threads, not on
 * a signaling thread as in the library.
 */
public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);

        void onAddStream(MediaStream stream);

        void onDataChannel(DataChannel channel);
    }

    private final Observer observer;
    private final long sessionId = new Random().nextInt(Integer.MAX_VALUE);
    private final Map<String, DataChannel> channels = new ConcurrentHashMap<String, DataChannel>();
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private ServerSocket server;
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean closed;
    private boolean started;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    /**
     * The init argument is ignored, unlike in the library; a second channel with the same label
     * replaces the first.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, this);
        channels.put(label, channel);
        return channel;
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        return true;
    }

    /**
     * Constraints are ignored and the observer is called before this returns, where the library
     * answers asynchronously.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
    }

    /**
     * Nothing is validated and onSetFailure is never called, unlike the library, which rejects bad
     * SDP.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            localDescription = sdp;
        }
        sdpObserver.onSetSuccess();
        if (sdp.type == SessionDescription.Type.OFFER) {
            listen();
        } else {
            tryConnect();
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            remoteDescription = sdp;
        }
        sdpObserver.onSetSuccess();
        tryConnect();
        start();
    }

    /**
     * Always true, unlike the library, even for an unparsable candidate; only the first one added
     * is ever dialled.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            remoteCandidates.add(candidate);
        }
        tryConnect();
        return true;
    }

    public void close() {
        closed = true;
        closeQuietly();
        for (DataChannel channel : channels.values()) {
            channel.setState(DataChannel.State.CLOSED);
        }
    }

    /** Nothing native to free here: the connection is closed once more. */
    public void dispose() {
        close();
    }

    private String describe() {
        StringBuilder sb = new StringBuilder("v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        sb.append("m=application 9 DTLS/SCTP 5000\r\nc=IN IP4 0.0.0.0\r\na=mid:data\r\n");
        for (String label : channels.keySet()) {
            sb.append("a=x-datachannel:").append(label).append("\r\n");
        }
        for (MediaStream stream : localStreams) {
            sb.append("m=video 9 RTP/SAVPF 100\r\na=mid:video\r\n");
            for (VideoTrack track : stream.videoTracks) {
                sb.append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
            }
        }
        return sb.toString();
    }

    private synchronized void listen() {
        if (server != null || closed) {
            return;
        }
        try {
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            observer.onIceConnectionChange(IceConnectionState.FAILED);
            return;
        }
        final ServerSocket listening = server;
        startThread("pc-accept", new Runnable() {
            @Override
            public void run() {
                try {
                    Socket accepted = listening.accept();
                    listening.close();
                    synchronized (PeerConnection.this) {
                        socket = accepted;
                    }
                    start();
                } catch (IOException e) {
                    if (!closed) {
                        observer.onIceConnectionChange(IceConnectionState.FAILED);
                    }
                }
            }
        });
        observer.onIceCandidate(new IceCandidate("data", 0,
                "candidate:1 1 tcp 2122260223 127.0.0.1 " + server.getLocalPort() + " typ host"));
    }

    /** The answering side connects once it has its answer, the offer and a candidate. */
    private void tryConnect() {
        String[] parts;
        synchronized (this) {
            if (socket != null || closed || localDescription == null
                    || localDescription.type != SessionDescription.Type.ANSWER
                    || remoteDescription == null || remoteCandidates.isEmpty()) {
                return;
            }
            parts = remoteCandidates.get(0).sdp.split(" ");
            socket = new Socket();
        }
        try {
            socket.connect(new java.net.InetSocketAddress(parts[4], Integer.parseInt(parts[5])), 5000);
            start();
        } catch (IOException | RuntimeException e) {
            observer.onIceConnectionChange(IceConnectionState.FAILED);
        }
    }

    /** Once the socket is up and the remote description known (either may come first). */
    private void start() {
        final DataInputStream in;
        synchronized (this) {
            if (started || closed || socket == null || !socket.isConnected() || remoteDescription == null) {
                return;
            }
            started = true;
            try {
                out = new DataOutputStream(socket.getOutputStream());
                in = new DataInputStream(socket.getInputStream());
            } catch (IOException e) {
                observer.onIceConnectionChange(IceConnectionState.FAILED);
                return;
            }
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        for (MediaStream stream : remoteStreams()) {
            observer.onAddStream(stream);
        }
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("a=x-datachannel:") && !channels.containsKey(line.substring(16))) {
                DataChannel channel = new DataChannel(line.substring(16), this);
                channels.put(channel.label(), channel);
                observer.onDataChannel(channel);
            }
        }
        for (DataChannel channel : channels.values()) {
            channel.setState(DataChannel.State.OPEN);
        }
        startThread("pc-read", new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] label = new byte[in.readUnsignedShort()];
                        in.readFully(label);
                        boolean binary = in.readByte() != 0;
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        DataChannel channel = channels.get(new String(label, StandardCharsets.UTF_8));
                        if (channel != null) {
                            channel.received(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
                        }
                    }
                } catch (IOException e) {
                    if (!closed) {
                        closeQuietly();
                        observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                        for (DataChannel channel : channels.values()) {
                            channel.setState(DataChannel.State.CLOSED);
                        }
                    }
                }
            }
        });
    }

    private List<MediaStream> remoteStreams() {
        Map<String, MediaStream> streams = new LinkedHashMap<String, MediaStream>();
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                if (!streams.containsKey(ids[0])) {
                    streams.put(ids[0], new MediaStream(ids[0]));
                }
                streams.get(ids[0]).videoTracks.add(new VideoTrack(ids[1]));
            }
        }
        return new ArrayList<MediaStream>(streams.values());
    }

    synchronized boolean transmit(String label, DataChannel.Buffer buffer) {
        if (out == null) {
            return false;
        }
        try {
            ByteBuffer data = buffer.data.duplicate();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            byte[] name = label.getBytes(StandardCharsets.UTF_8);
            out.writeShort(name.length);
            out.write(name);
            out.writeByte(buffer.binary ? 1 : 0);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized void closeQuietly() {
        try {
            if (server != null) {
                server.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        out = null;
    }

    private static void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
