package stubs.appliance;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a home appliance (its Wi-Fi module) on the LAN: the peer of the SDK's UDP discovery
 * (BroadcastManager, 0x92 on UDP 6445) and of its per-appliance TCP channel (DeviceChannel, TcpManager).
 * It speaks the "ZZ" frames (40-byte little-endian header, AES body, MD5 trailer; body cipher and
 * digest with the same placeholder keys as EncodeAndDecodeUtils). Without router credentials it is a
 * legacy device (no 0x8370 wrapper, accepted when SstSetting.SUPPORT_LEGACY); with them it wraps UDP
 * and TCP in SST frames and answers the TCP key agreement of the Wi-Fi path (R3 = SHA-256 of SSID,
 * password and MAC). Every answer is computed from the request; the last body given for each request
 * type is kept (lastBodies) and control data (0x20) is the state it reports back. Unknown types get
 * no answer. Listens on 127.0.0.1 only. It reports its id to the cloud stand-in at start and when the id
 * is assigned.
 * Start: java -cp target/classes:target/test-classes:... stubs.appliance.StandInAppliance [udpPort]
 */
public class StandInAppliance {
    public static final int UDP_PORT = 6445;
    /** The phone's TFTP server for LAN upgrades (ActivityWifiFirmwareVersionDetail.TFTP_SERVER_PORT). */
    public static final int TFTP_PORT = 6999;
    public final String sn;
    public final byte type = (byte) 0xAC;
    public final short subType = 2;
    public final byte[] mac = {0x02, 0x00, 0x00, 0x12, 0x34, 0x56};
    /** 6-byte appliance id as carried in the frame header; replaced by an assign-id (0x43). */
    public volatile byte[] applianceId = {0, 0, 0, 0x01, (byte) 0xE2, 0x40};
    /** The appliance state: the last control data (0x20) it was given. */
    public volatile byte[] state = new byte[0];
    /** Last body received per message type, decrypted. */
    public final Map<Integer, byte[]> lastBodies = new ConcurrentHashMap<>();
    /** The Wi-Fi module's image: the one it last fetched by TFTP on a LAN upgrade (0x88). */
    public volatile byte[] firmware;
    /**
     * The identification byte it broadcasts: bit 4 the kind (0 by the device: the user confirms on the
     * appliance; 1 by the SDK: its request is enough), the low nibble the time allowed in minutes.
     */
    public volatile byte identification = 0x0A;
    /** The user pressed the appliance's confirm key (by-device identification). */
    private volatile boolean confirmed;
    /** Message types received, in order. */
    public final List<Integer> receivedTypes = new CopyOnWriteArrayList<>();
    private final String routerSsid, routerPassword;
    private final int udpPort;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** A legacy appliance. */
    public StandInAppliance(String sn, int udpPort) {
        this(sn, udpPort, null, null);
    }

    /** A secure (SST) appliance that knows the router the app will name in SstInitFactory.setSSIDAndPassword. */
    public StandInAppliance(String sn, int udpPort, String routerSsid, String routerPassword) {
        this.sn = sn;
        this.udpPort = udpPort;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
    }

    /** The user presses the appliance's key that confirms identification. */
    public void confirm() {
        confirmed = true;
    }

    public boolean isSecure() {
        return routerSsid != null;
    }

    public String ssid() {
        return "midea_ac_" + sn.substring(sn.length() - 4);
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public StandInAppliance start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
        tcp = new ServerSocket(0, 5, lo);
        thread("udp", new Runnable() {
            public void run() {
                serveUdp();
            }
        });
        thread("tcp", new Runnable() {
            public void run() {
                acceptTcp();
            }
        });
        report();
        return this;
    }

    /**
     * On the router a real appliance makes itself known to the cloud with its id, SN and type; here it
     * tells the cloud stand-in when that runs in the same JVM.
     */
    private void report() {
        stubs.cloud.CloudStub.applianceOnline(applianceId, sn, type, subType);
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
            for (Socket s : clients) s.close();
        } catch (IOException ignored) {
        }
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, "appliance-" + name);
        t.setDaemon(true);
        t.start();
    }

    // ---- UDP discovery ----

    private void serveUdp() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] reply = answer(Arrays.copyOf(buf, p.getLength()));
                if (reply != null) {
                    if (isSecure()) {
                        // SST plain-text UDP frame: 8-byte head (mode 0xF), payload, 16-byte udpId (zero)
                        byte[] f = new byte[8 + reply.length + 16];
                        f[0] = (byte) 0x83;
                        f[1] = 0x70;
                        f[2] = (byte) (reply.length >> 8);
                        f[3] = (byte) reply.length;
                        f[4] = 0x20;
                        f[5] = 0x0F;
                        System.arraycopy(reply, 0, f, 8, reply.length);
                        reply = f;
                    }
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private byte[] broadcastBody() {
        byte[] ssid = ssid().getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[98 + ssid.length];
        int i = 0;
        b[i++] = 1; b[i++] = 0; b[i++] = 0; b[i++] = 127;      // IP, reversed
        System.arraycopy(le(tcpPort(), 4), 0, b, i, 4); i += 4;
        System.arraycopy(sn.getBytes(StandardCharsets.US_ASCII), 0, b, i, 32); i += 32;
        b[i++] = (byte) ssid.length;
        System.arraycopy(ssid, 0, b, i, ssid.length); i += ssid.length;
        b[i++] = identification;
        i += 3 + 4;                                            // reserve, udp version 0
        b[i++] = 3;                                            // protocol
        i += 3 + 2;                                            // reserve, manufacturer
        b[i++] = type; i++;
        b[i++] = (byte) subType; b[i++] = (byte) (subType >> 8); i += 4;
        System.arraycopy(mac, 0, b, i, 6); i += 6;
        b[i++] = 0x01; b[i++] = 0x02; b[i++] = 0x03; i += 3;   // version (BCD)
        b[i++] = 0;                                            // not connected to the cloud
        b[i++] = 4; b[i++] = (byte) clients.size();
        return b;                                              // random code: 16 zero bytes
    }

    // ---- TCP channel ----

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                clients.add(s);
                thread("client", new Runnable() {
                    public void run() {
                        serveClient(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveClient(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] key = isSecure() ? keyAgreement(in, out) : null;
            int sendCount = 0;
            while (true) {
                byte[] frame;
                if (key == null) {
                    byte[] head = new byte[6];
                    in.readFully(head);
                    frame = Arrays.copyOf(head, u16(head, 4));
                    in.readFully(frame, 6, frame.length - 6);
                } else {
                    frame = sstOpen(in, key);
                }
                byte[] reply = answer(frame);
                if (reply != null) {
                    // each frame in one write: the SDK expects a whole frame per read
                    out.write(key == null ? reply : sstSeal(reply, key, sendCount++));
                    out.flush();
                }
            }
        } catch (Exception e) {
            // client gone
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Wi-Fi path: the app sends AES(k1, R3) + SHA-256(k1); answer AES(x, k1) + SHA-256(x); key = k1 | x. */
    private byte[] keyAgreement(DataInputStream in, OutputStream out) throws Exception {
        byte[] req = new byte[72];
        in.readFully(req);
        byte[] ssidPwd = (routerSsid + routerPassword).getBytes();
        byte[] r3 = sha256(concat(ssidPwd, mac));
        byte[] k1 = aesCbc(Cipher.DECRYPT_MODE, Arrays.copyOfRange(req, 8, 40), r3);
        if (!Arrays.equals(sha256(k1), Arrays.copyOfRange(req, 40, 72))) {
            throw new IOException("key agreement hash mismatch");
        }
        byte[] x = new byte[32];
        random.nextBytes(x);
        byte[] head = {(byte) 0x83, 0x70, 0x00, 0x40, 0x20, 0x01, 0x00, 0x00};
        out.write(concat(head, concat(aesCbc(Cipher.ENCRYPT_MODE, x, k1), sha256(x))));
        out.flush();
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) key[i] = (byte) (k1[i] | x[i]);
        return key;
    }

    /** Reads one SST data frame and returns its payload (checks the hash, drops counter and padding). */
    private static byte[] sstOpen(DataInputStream in, byte[] key) throws Exception {
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] f = Arrays.copyOf(head, 8 + (((head[2] & 0xFF) << 8) | (head[3] & 0xFF)));
        in.readFully(f, 8, f.length - 8);
        byte[] plain = aesCbc(Cipher.DECRYPT_MODE, Arrays.copyOfRange(f, 6, f.length - 32), key);
        if (!Arrays.equals(sha256(concat(Arrays.copyOf(f, 6), plain)), Arrays.copyOfRange(f, f.length - 32, f.length))) {
            throw new IOException("sst hash mismatch");
        }
        return Arrays.copyOfRange(plain, 2, plain.length - ((f[5] >> 4) & 0xF));
    }

    /** Builds an SST data frame of mode 3 (device to app TCP data). */
    private byte[] sstSeal(byte[] msg, byte[] key, int count) throws Exception {
        int pad = (16 - (msg.length + 2) % 16) % 16;
        byte[] plain = new byte[msg.length + 2 + pad];
        plain[0] = (byte) (count >> 8);
        plain[1] = (byte) count;
        System.arraycopy(msg, 0, plain, 2, msg.length);
        for (int i = msg.length + 2; i < plain.length; i++) plain[i] = (byte) "0123456789abcdef".charAt(random.nextInt(16));
        int len = plain.length + 30;
        byte[] head = {(byte) 0x83, 0x70, (byte) (len >> 8), (byte) len, 0x20, (byte) ((pad << 4) | 3)};
        return concat(head, concat(aesCbc(Cipher.ENCRYPT_MODE, plain, key), sha256(concat(head, plain))));
    }

    // ---- "ZZ" frames ----

    /** Answers one "ZZ" frame, or returns null for frames it does not take. */
    byte[] answer(byte[] f) {
        if (f.length < 56 || f[0] != 'Z' || f[1] != 'Z' || u16(f, 4) != f.length) {
            return null;
        }
        int msgType = u16(f, 6);
        boolean signed = (f[3] & 0xF0) != 0;
        if (signed && !Arrays.equals(Arrays.copyOfRange(f, f.length - 16, f.length),
                EncodeAndDecodeUtils.getInstance().emd5WithoutKey(Arrays.copyOf(f, f.length - 16)))) {
            return null;   // digest does not match: dropped
        }
        byte[] body = Arrays.copyOfRange(f, 40, f.length - (signed ? 16 : 0));
        if ((f[3] & 0x0F) == 1) {
            body = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(body);
        }
        if (body == null) {
            return null;
        }
        receivedTypes.add(msgType);
        lastBodies.put(msgType, body);
        byte[] replyBody;
        switch (msgType) {
            case 0x92:   // discovery
                return frame(0x7A, Arrays.copyOfRange(f, 8, 12), broadcastBody());
            case 0x7B:   // heartbeat
                replyBody = new byte[1];
                break;
            case 0x20:   // information query (0xA0) or control data, which becomes the state it reports
                if (body[0] == (byte) 0xAA) {
                    // a serial frame is answered with one: control (type 0x02) becomes the state,
                    // a query (0x03) reads it; before any control the query comes back as sent
                    if (body.length > 9 && body[9] == 0x02) {
                        state = body;
                    }
                    replyBody = state.length > 0 ? state : body;
                    break;
                }
                if (body[0] != (byte) 0xA0) {
                    state = body;
                }
                replyBody = concat(new byte[]{(byte) 0xA0, type, (byte) subType, (byte) (subType >> 8)}, state);
                break;
            case 0x43:   // assign id: 6-byte id, then the SN
                applianceId = Arrays.copyOf(body, 6);
                report();
                replyBody = new byte[]{0};
                break;
            case 0x68:   // Wi-Fi configuration (kept in lastBodies)
                replyBody = new byte[]{0};
                break;
            case 0x81:   // switch mode
                replyBody = new byte[]{0, body[0]};
                break;
            case 0x87:   // Wi-Fi firmware version: function, hardware/protocol, version, year, week
                replyBody = new byte[]{0x00, 0x01, 0x03, 0x02, 0x19, 0x10};
                break;
            case 0x88:   // LAN upgrade: the module reads its image from the asking phone's TFTP server; 0 when it came whole
                byte[] image = tftpGet("ota_appliances.bin");
                if (image != null) {
                    firmware = image;
                }
                replyBody = new byte[]{(byte) (image == null ? 1 : 0)};
                break;
            case 0x6A:   // identification (1 start, 2 result): 0 identified, 1 waiting for the user's confirm
                replyBody = new byte[]{body[0], (byte) ((identification & 0x10) != 0 || confirmed ? 0 : 1)};
                break;
            case 0x82:   // reboot the Wi-Fi module
                replyBody = new byte[]{0};
                break;
            default:
                return null;
        }
        return frame(0x8000 | msgType, Arrays.copyOfRange(f, 8, 12), replyBody);
    }

    /** TFTP read (RFC 1350, octet) from the phone's server on TFTP_PORT; the request is repeated until it is up. */
    private byte[] tftpGet(String file) {
        InetAddress phone = InetAddress.getLoopbackAddress();
        byte[] rrq = concat(concat(new byte[]{0, 1}, file.getBytes(StandardCharsets.US_ASCII)), new byte[]{0, 'o', 'c', 't', 'e', 't', 0});
        try (DatagramSocket s = new DatagramSocket(0, phone)) {
            s.setSoTimeout(1000);
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            DatagramPacket last = new DatagramPacket(rrq, rrq.length, phone, TFTP_PORT);
            byte[] buf = new byte[516];
            int expect = 1;
            for (int misses = 0; misses < 10; ) {
                s.send(last);
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    misses++;
                    continue;
                }
                if (buf[1] == 5) {
                    return null;   // the server's error packet
                }
                int block = ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
                if (buf[1] != 3 || (block != expect && block != expect - 1)) {
                    continue;
                }
                if (block == expect) {
                    got.write(buf, 4, p.getLength() - 4);
                    expect++;
                    misses = 0;
                }
                last = new DatagramPacket(new byte[]{0, 4, buf[2], buf[3]}, 4, p.getAddress(), p.getPort());
                if (p.getLength() < 516) {
                    s.send(last);
                    return got.toByteArray();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private byte[] frame(int msgType, byte[] messageId, byte[] body) {
        byte[] enc = EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(body);
        byte[] f = new byte[40 + enc.length + 16];
        f[0] = 'Z';
        f[1] = 'Z';
        f[2] = 1;
        f[3] = 0x11;
        System.arraycopy(le(f.length, 2), 0, f, 4, 2);
        System.arraycopy(le(msgType, 2), 0, f, 6, 2);
        System.arraycopy(messageId, 0, f, 8, 4);
        System.arraycopy(applianceId, 0, f, 20, 6);
        System.arraycopy(enc, 0, f, 40, enc.length);
        System.arraycopy(EncodeAndDecodeUtils.getInstance().emd5WithoutKey(Arrays.copyOf(f, 40 + enc.length)), 0, f, 40 + enc.length, 16);
        return f;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] aesCbc(int mode, byte[] data, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    public static void main(String[] args) throws Exception {
        StandInAppliance a = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0001",
                args.length > 0 ? Integer.parseInt(args[0]) : UDP_PORT).start();
        System.out.println("stand-in appliance " + a.sn + " (" + a.ssid() + "): UDP 127.0.0.1:" + a.udpPort + ", TCP 127.0.0.1:" + a.tcpPort());
        Thread.currentThread().join();
    }
}
