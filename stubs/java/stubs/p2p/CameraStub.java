/*
 * Stand-in for the yb200 camera air conditioner on its p2p side. It signs in to the signalling
 * server as device <sn> with role "0" and joins group <sn>; it answers an offer through the
 * org.webrtc stand-in (one video track "video0", no frames) and serves the "data" channel:
 *  - text (MessageCodec user frames): the JSON commands of yb200.P2pCommand; it keeps its state
 *    (video allowed, resolution, fill light, live video, recording) and sends {"act":"state",..}
 *    when the channel opens and after each change, a file list or a delete result when asked,
 *    and {"act":..,"result":false,"msg":..} for what it refuses (recording without live video,
 *    changing the resolution while recording);
 *  - file transfer (MessageCodec system and chunk frames): GET_REQUEST "peerpath=<name>" for a
 *    file in its folder gets ACCEPT, then 4 KB chunks, each sent after the previous one's ack and
 *    followed by PROGRESS(total, sent, name), then FINISH; an unknown name gets REJECT; ABORT stops.
 * Recordings are files in its folder: "alarm_<y-m-d>_<h-m-s>" (intrusion clips, list type
 * "video_alarm", made by alarm()) and "normal_<y-m-d>_<h-m-s>" ("video_normal", made when a
 * recording stops; one line of text per recorded second).
 */
package stubs.p2p;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.handshake.ServerHandshake;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Incoming signalling messages, data-channel openings and frames, and alarm() are all queued on
 * one single-thread executor, so they run one at a time in arrival order and share the camera and
 * transfer fields without locks; only recording, sending and chunkDelayMs are volatile, for reads
 * and writes from other threads. A new offer closes any earlier connection and drops a running
 * transfer. ICE candidates that come before a connection exists, or from a peer other than the
 * current app, are queued and handed to the next connection right after its setRemoteDescription
 * call. A transfer advances only on an ack that carries the current serial: that ack triggers
 * PROGRESS, then the next chunk. Frames are silently dropped until a data channel has opened.
 */
public class CameraStub {
    private static final int CHUNK = 4096;

    private final String sn;
    private final File folder;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final WebSocketClient signal;
    private PeerConnection pc;
    private String appId;
    private DataChannel channel;
    private final List<IceCandidate> earlyCandidates = new ArrayList<IceCandidate>();

    // state
    private boolean p2pEnable = true;
    private int width = 640;
    private int height = 480;
    private int lightMode;
    private boolean living;
    private volatile boolean recording;
    private long recordStart;

    // transfer
    private volatile byte[] sending;
    private String sendingName;
    private int sent;
    private int serial;
    private volatile long chunkDelayMs;

    public CameraStub(String signalUrl, String sn, File folder) {
        this.sn = sn;
        this.folder = folder;
        folder.mkdirs();
        signal = new WebSocketClient(URI.create(signalUrl), new Draft_6455(Collections.<IExtension>emptyList(),
                Collections.<IProtocol>singletonList(new Protocol("signal-protocol")))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                JsonObject join = message("join");
                join.addProperty("group_id", CameraStub.this.sn);
                send(join.toString());
            }

            @Override
            public void onMessage(final String text) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSignal(JsonParser.parseString(text).getAsJsonObject());
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
    }

    public static void main(String[] args) throws Exception {
        new CameraStub(args[0], args[1], new File(args[2])).start();
    }

    public void start() throws InterruptedException {
        signal.connectBlocking();
    }

    public void stop() {
        signal.close();
        if (pc != null) {
            pc.close();
        }
        worker.shutdownNow();
    }

    /** Slows the transfer: waits this long before each chunk. */
    public void setChunkDelayMs(long millis) {
        chunkDelayMs = millis;
    }

    /** Motion seen: tells the app, keeps an intrusion clip and tells the app it ended. */
    public void alarm() {
        post(new Runnable() {
            @Override
            public void run() {
                sendText(act("alarm"));
                write("alarm_" + stamp(), "intrusion " + width + "x" + height + "\n");
                sendText(act("alarm_finish"));
            }
        });
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isSending() {
        return sending != null;
    }

    private void post(Runnable r) {
        if (!worker.isShutdown()) {
            worker.execute(r);
        }
    }

    private JsonObject message(String type) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("device_id", sn);
        m.addProperty("token", "token");
        m.addProperty("role", "0");
        return m;
    }

    // ---- signalling and the peer connection ----

    private void onSignal(JsonObject m) {
        String type = m.get("type").getAsString();
        if ("new_description".equals(type)) {
            JsonObject sdp = m.getAsJsonObject("sdp");
            if ("offer".equals(sdp.get("type").getAsString())) {
                answer(m.get("peer_id").getAsString(), sdp.get("sdp").getAsString());
            }
        } else if ("new_ice_candidate".equals(type)) {
            JsonObject c = m.getAsJsonObject("candidate");
            IceCandidate candidate = new IceCandidate(c.get("sdpMid").getAsString(),
                    c.get("sdpMLineIndex").getAsInt(), c.get("candidate").getAsString());
            if (pc != null && m.get("peer_id").getAsString().equals(appId)) {
                pc.addIceCandidate(candidate);
            } else {
                earlyCandidates.add(candidate);
            }
        }
    }

    private void answer(String from, String offer) {
        if (pc != null) {
            pc.close();
        }
        appId = from;
        sending = null;
        pc = new PeerConnectionFactory().createPeerConnection(null, new MediaConstraints(), new PeerObserver());
        MediaStream stream = new MediaStream("camera");
        stream.videoTracks.add(new VideoTrack("video0"));
        pc.addStream(stream);
        final PeerConnection call = pc;
        call.setRemoteDescription(new Sdp() {
            @Override
            public void onSetSuccess() {
                call.createAnswer(new Sdp() {
                    @Override
                    public void onCreateSuccess(final SessionDescription answer) {
                        call.setLocalDescription(new Sdp() {
                            @Override
                            public void onSetSuccess() {
                                JsonObject m = message("new_description");
                                m.addProperty("group_id", sn);
                                m.addProperty("peer_id", appId);
                                JsonObject sdp = new JsonObject();
                                sdp.addProperty("type", "answer");
                                sdp.addProperty("sdp", answer.description);
                                m.add("sdp", sdp);
                                signal.send(m.toString());
                            }
                        }, answer);
                    }
                }, new MediaConstraints());
            }
        }, new SessionDescription(SessionDescription.Type.OFFER, offer));
        for (IceCandidate c : earlyCandidates) {
            call.addIceCandidate(c);
        }
        earlyCandidates.clear();
    }

    private class Sdp implements SdpObserver {
        @Override public void onCreateSuccess(SessionDescription sdp) { }
        @Override public void onSetSuccess() { }
        @Override public void onCreateFailure(String error) { }
        @Override public void onSetFailure(String error) { }
    }

    private class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            JsonObject m = message("new_ice_candidate");
            m.addProperty("group_id", sn);
            m.addProperty("peer_id", appId);
            JsonObject c = new JsonObject();
            c.addProperty("sdpMid", candidate.sdpMid);
            c.addProperty("sdpMLineIndex", candidate.sdpMLineIndex);
            c.addProperty("candidate", candidate.sdp);
            m.add("candidate", c);
            signal.send(m.toString());
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            dc.registerObserver(new DataChannel.Observer() {
                @Override
                public void onStateChange() {
                    if (dc.state() == DataChannel.State.OPEN) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                channel = dc;
                                sendState();
                            }
                        });
                    }
                }

                @Override
                public void onMessage(DataChannel.Buffer buffer) {
                    final byte[] data = new byte[buffer.data.remaining()];
                    buffer.data.get(data);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onFrames(ByteBuffer.wrap(data));
                        }
                    });
                }
            });
        }
    }

    // ---- data channel frames: u16 length, u8 type (0 user, 1 system, 2 chunk, 3 ack), payload ----

    private void onFrames(ByteBuffer in) {
        while (in.remaining() >= 3) {
            int length = in.getShort() & 0xffff;
            ByteBuffer frame = in.slice().limit(length);
            in.position(in.position() + length);
            int kind = frame.get() & 0xff;
            if (kind == 0) {
                onCommand(JsonParser.parseString(string(frame)).getAsJsonObject());
            } else if (kind == 1) {
                int code = frame.get() & 0xff;
                if (code == 0x31) {
                    startSending(string(frame).replaceFirst("^peerpath=", ""));
                } else if (code == 0x36) {
                    sending = null;
                }
            } else if (kind == 3 && sending != null && frame.getInt() == serial) {
                sendSystem(0x34, sending.length, sent, sendingName);
                serial++;
                sendChunk();
            }
        }
    }

    private static String string(ByteBuffer frame) {
        byte[] b = new byte[frame.getShort() & 0xffff];
        frame.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private void startSending(String name) {
        File file = new File(folder, name);
        byte[] data = null;
        try {
            if (file.isFile() && file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile())) {
                data = Files.readAllBytes(file.toPath());
            }
        } catch (IOException ignored) {
        }
        if (data == null) {
            sendSystem(0x33);
            return;
        }
        sending = data;
        sendingName = name;
        sent = 0;
        serial = 0;
        sendSystem(0x32);
        sendChunk();
    }

    private void sendChunk() {
        if (sent >= sending.length) {
            sending = null;
            sendSystem(0x35);
            return;
        }
        if (chunkDelayMs > 0) {
            try {
                Thread.sleep(chunkDelayMs);
            } catch (InterruptedException e) {
                return;
            }
        }
        byte[] part = Arrays.copyOfRange(sending, sent, Math.min(sending.length, sent + CHUNK));
        sent += part.length;
        sendFrame(2, ints(serial, -1, part));
    }

    private void sendSystem(int code, Object... args) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(code);
        byte[] rest = args.length == 0 ? new byte[0] : ints((Integer) args[0], (Integer) args[1],
                ((String) args[2]).getBytes(StandardCharsets.UTF_8));
        b.write(rest, 0, rest.length);
        sendFrame(1, b.toByteArray());
    }

    /** One or two u32 (second -1 = none), then a u16-length byte string. */
    private static byte[] ints(int first, int second, byte[] bytes) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeInt(first);
            if (second >= 0) {
                out.writeInt(second);
            }
            out.writeShort(bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    private void sendText(JsonObject json) {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(2 + text.length);
        b.putShort((short) text.length).put(text);
        sendFrame(0, b.array());
    }

    private void sendFrame(int kind, byte[] payload) {
        if (channel == null) {
            return;
        }
        ByteBuffer b = ByteBuffer.allocate(3 + payload.length);
        b.putShort((short) (1 + payload.length)).put((byte) kind).put(payload);
        b.flip();
        channel.send(new DataChannel.Buffer(b, true));
    }

    // ---- commands ----

    private void onCommand(JsonObject c) {
        String act = c.get("act").getAsString();
        String refused = null;
        if ("video_live".equals(act)) {
            living = "start".equals(c.get("op").getAsString());
        } else if ("record".equals(act)) {
            boolean start = "start".equals(c.get("op").getAsString());
            if (start && !living) {
                refused = "实时视频未开启";
            } else if (start && !recording) {
                recording = true;
                recordStart = System.currentTimeMillis();
            } else if (!start && recording) {
                long seconds = Math.max(1, (System.currentTimeMillis() - recordStart + 999) / 1000);
                StringBuilder video = new StringBuilder();
                for (int i = 0; i < seconds; i++) {
                    video.append("frame second ").append(i).append(' ').append(width).append('x').append(height).append('\n');
                }
                write("normal_" + stamp(), video.toString());
                recording = false;
            }
        } else if ("light".equals(act)) {
            lightMode = c.get("mode").getAsInt();
        } else if ("resolution".equals(act)) {
            if (recording) {
                refused = "正在录像";
            } else {
                width = c.get("width").getAsInt();
                height = c.get("height").getAsInt();
            }
        } else if ("file_query".equals(act)) {
            sendText(fileList(c.get("type").getAsString(), c.get("top").getAsInt(), c.get("skip").getAsInt()));
            return;
        } else if ("file_delete".equals(act)) {
            String name = c.get("file").getAsString();
            File file = new File(folder, name);
            boolean ok = file.getParentFile().equals(folder) && file.delete();
            JsonObject reply = act(act);
            reply.addProperty("result", ok);
            reply.addProperty("file", name);
            reply.addProperty("msg", ok ? "" : "文件不存在");
            sendText(reply);
            return;
        } else {
            refused = "unknown act";
        }
        if (refused != null) {
            JsonObject reply = act(act);
            reply.addProperty("result", false);
            reply.addProperty("msg", refused);
            sendText(reply);
        } else {
            sendState();
        }
    }

    private JsonObject fileList(String type, int top, int skip) {
        String[] names = folder.list();
        List<String> sorted = new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
        Collections.sort(sorted);
        JsonArray files = new JsonArray();
        int index = 0;
        for (String name : sorted) {
            String kind = name.startsWith("alarm_") ? "video_alarm" : "video_normal";
            if (("video_all".equals(type) || kind.equals(type)) && index++ >= skip && files.size() < top) {
                JsonObject f = new JsonObject();
                f.addProperty("name", name);
                f.addProperty("type", kind);
                files.add(f);
            }
        }
        JsonObject reply = act("file_query");
        reply.addProperty("result", true);
        reply.add("files", files);
        return reply;
    }

    private void sendState() {
        JsonObject s = act("state");
        s.addProperty("p2p_enable", p2pEnable);
        s.addProperty("width", width);
        s.addProperty("height", height);
        s.addProperty("light_mode", lightMode);
        s.addProperty("recording", recording);
        s.addProperty("replaying", false);
        s.addProperty("video_name", "");
        s.addProperty("living", living);
        sendText(s);
    }

    private static JsonObject act(String act) {
        JsonObject o = new JsonObject();
        o.addProperty("act", act);
        return o;
    }

    private void write(String name, String content) {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String stamp() {
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        // two clips in one second get the next second's name
        long t = System.currentTimeMillis();
        while (new File(folder, "alarm_" + stamp).exists() || new File(folder, "normal_" + stamp).exists()) {
            t += 1000;
            stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(t));
        }
        return stamp;
    }
}
