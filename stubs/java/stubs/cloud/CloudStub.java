/*
 * Stand-in for the appliance cloud, which cannot be had here: the HTTPS API under the .example host
 * names (AsyncClient, SyncClient, MSmartAPI, BuildConfig, Urls, BindDeviceBuildParams, DataHttpIn/Out),
 * http://service.example:8090/v1 (access token and code), the partner URL in Urls, and the scene-mode
 * and appointment API that ModeAPI/AppointmentAPI reach on the address set by -Dmsmart.mode.host.
 * A plain server in memory: every answer is computed from the request and from what earlier
 * requests stored, and from the appliances that reported themselves (applianceOnline). It rebuilds
 * no real cloud. Host names reach it through the JVM hosts file (stubs/hosts) and its certificate
 * through the trust store (stubs/cloud-trust.p12).
 *
 * Envelope: {"errorCode":"0","msg":"","result":...}; the mode API uses "code" instead of
 * "errorCode"; the partner URL answers {"errcode":..}.
 * Error codes (those the app reacts to): 3201 account exists (register), 3211 mobile already
 * registered (verification code for registration), 3007 wrong password (login, old password),
 * 3205 no or expired session (the app sends the user to login), 3223 unknown access token.
 * Chosen here for want of one in the code: 3008 wrong verification code, 3009 no such account,
 * 3010 not allowed (not the owner or creator), 3011 no such device/home/record, 3012 bad request.
 * Passwords: registration stores the "password" parameter (Util.encodeSHA256 of the clear text);
 * login accepts that value or SHA-256 hex of (loginId issued by user/login/id/get + that value).
 * AES-coded fields (SN, transparent frames, changed passwords) use the SDK's own
 * Util.encodeAES128/decodeAES128 when that class is on the class path (the cloud shares the SDK's
 * key placeholder); without it they are kept as sent.
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudStub {

    // ---------------------------------------------------------------- state
    static final class User {
        long id;
        String mobile, email, nickname = "", pwd, iampwd, loginId = "", pic = "", pushToken = "";
        String sex = "", age = "", address = "", phone = "", signature = "", third, partnerToken;
        String account() { return mobile != null ? mobile : email != null ? email : third; }
    }

    static final class Home {
        long id, creator;
        String number, name = "", des = "", address = "", coordinate = "";
        final Map<Long, Integer> members = new LinkedHashMap<>();   // userId -> roleId (1001 creator)
        final List<Long> invited = new ArrayList<>(), joining = new ArrayList<>();
    }

    static final class Device {
        String id, sn, name, des = "", type, model = "0", wifiVersion = "", state;
        long owner, home;
        final Map<Long, String> marks = new HashMap<>();
        final Map<Long, Integer> shares = new LinkedHashMap<>();     // userId -> 1 accepted, 2 invited, 3 requested
    }

    /** An appliance that reported itself to the cloud (applianceOnline): its own id (decimal), SN, type, sub-type. */
    static final class Appliance {
        String id, sn, type, model;
    }

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Appliance> appliances = new LinkedHashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();
    static final Map<String, String> verifyCodes = new HashMap<>(), resetIds = new HashMap<>();
    static final Map<Long, Home> homes = new LinkedHashMap<>();
    static final Map<Long, Long> defaultHome = new HashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<String, JsonObject> udpTokens = new HashMap<>();
    static final Map<String, Long> accessTokens = new HashMap<>();
    static final Map<String, String> partnerCodes = new HashMap<>();
    static final Map<String, List<JsonObject>> held = new HashMap<>();
    static final Map<Long, List<JsonObject>> modes = new HashMap<>();
    static final Map<Long, Integer> dataVersions = new HashMap<>();
    static final List<JsonObject> services = new ArrayList<>(), coupons = new ArrayList<>();
    static final Map<String, JsonElement> stored = new HashMap<>();
    static final Map<String, byte[]> pics = new HashMap<>();
    static long seq = 10000;
    static final SecureRandom RND = new SecureRandom();
    static final Gson GSON = new Gson();

    // ---------------------------------------------------------------- request
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Req {
        String path;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body;

        String get(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.isEmpty()) return v;
            }
            return null;
        }

        String need(String... names) {
            String v = get(names);
            if (v == null) throw new Fail(3012, "缺少参数 " + names[0]);
            return v;
        }

        User me() {
            Long id = sessions.get(get("sessionId"));
            if (id == null) throw new Fail(3205, "登录已失效，请重新登录");
            return users.get(id);
        }
    }

    static final Map<String, Function<Req, Object>> ROUTES = new HashMap<>();
    static final List<HttpServer> servers = new ArrayList<>();

    // ---------------------------------------------------------------- start / stop
    /** Starts HTTPS on httpsPort (443 in the code's URLs), plain HTTP on each httpPort (80, 8090). */
    public static synchronized void start(int httpsPort, int... httpPorts) throws Exception {
        if (!servers.isEmpty()) return;
        char[] pass = System.getProperty("cloud.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("cloud.keystore", "stubs/cloud-key.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servers.add(https);
        if (httpsPort == 443) {
            // the app's own requests (DataHttpOut: BuildConfig.DOMAIN:PORT) come on 10050
            HttpsServer app = HttpsServer.create(new InetSocketAddress("127.0.0.1", 10050), 0);
            app.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(app);
        }
        for (int port : httpPorts) servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        for (HttpServer s : servers) {
            s.createContext("/", CloudStub::handle);
            s.setExecutor(Executors.newCachedThreadPool(job -> {
                Thread t = new Thread(job, "cloud-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    /** The code's own ports: 443 (and 10050, the app's DataHttp requests) for the https hosts, 80 for the partner and mode hosts, 8090 for service.example. */
    public static void start() throws Exception {
        start(443, 80, 8090);
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        synchronized (CloudStub.class) {
            users.clear(); sessions.clear(); verifyCodes.clear(); resetIds.clear(); homes.clear();
            defaultHome.clear(); devices.clear(); udpTokens.clear(); accessTokens.clear(); partnerCodes.clear();
            held.clear(); modes.clear(); dataVersions.clear(); services.clear(); coupons.clear(); stored.clear();
            pics.clear(); appliances.clear();
        }
    }

    /** Adds an entry the cloud holds (kinds: app, wifi, type, region, prodType, serviceItem, ebook, saleType). */
    public static synchronized void hold(String kind, String json) {
        held.computeIfAbsent(kind, k -> new ArrayList<>()).add(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * An appliance on the router makes itself known, as a real one does over its own link to the
     * cloud: its 6-byte id as its LAN frames carry it (low byte first; the SDK sends it in decimal),
     * SN, type and sub-type. Called by stubs.appliance.StandInAppliance in the same JVM.
     */
    public static synchronized void applianceOnline(byte[] id, String sn, byte type, short subType) {
        long dec = 0;
        for (int i = id.length - 1; i >= 0; i--) dec = (dec << 8) | (id[i] & 0xFF);
        appliances.values().removeIf(a -> a.sn.equals(sn));
        Appliance a = new Appliance();
        a.id = String.valueOf(dec);
        a.sn = sn;
        a.type = String.format("0x%02X", type);
        a.model = String.valueOf(subType);
        appliances.put(a.id, a);
    }

    /** The appliance of that SN (AES-coded as the app sends it) that reported itself, or null. */
    static Appliance reported(String codedSn) {
        String sn = decode(codedSn);
        for (Appliance a : appliances.values()) if (a.sn.equals(sn)) return a;
        return null;
    }

    /** The last verification code issued for a mobile number (the real cloud sends it by SMS). */
    public static synchronized String lastVerifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    public static void main(String[] args) throws Exception {
        String entries = System.getProperty("cloud.entries");
        if (entries != null) {
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(entries)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : all.entrySet())
                for (JsonElement x : e.getValue().getAsJsonArray()) hold(e.getKey(), x.toString());
        }
        int https = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        int[] http = args.length > 1 ? new int[args.length - 1] : new int[]{80, 8090};
        for (int i = 1; i < args.length; i++) http[i - 1] = Integer.parseInt(args[i]);
        start(https, http);
        System.out.println("[cloud] 云端替身已启动 https:" + https + " http:" + java.util.Arrays.toString(http));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport
    static void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            String raw = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            r.path = raw.startsWith("/v1/") ? raw.substring(4) : raw.substring(1);
            parseForm(r, ex.getRequestURI().getRawQuery());
            r.body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) parseMultipart(r, ct);
            else if (ct.startsWith("application/x-www-form-urlencoded") && !r.path.startsWith("b2bgateway/"))
                parseForm(r, new String(r.body, StandardCharsets.UTF_8));
            byte[] pic;
            synchronized (CloudStub.class) {
                pic = pics.get(r.path);
            }
            if (pic != null) {
                reply(ex, "image/jpeg", pic);
                return;
            }
            boolean mode = r.path.startsWith("assistant/");
            boolean partner = r.path.startsWith("index.php/");
            JsonObject out = new JsonObject();
            try {
                Function<Req, Object> route = ROUTES.get(r.path);
                if (route == null && r.path.startsWith("b2bgateway/")) route = CloudStub::b2bGateway;
                if (route == null && r.path.startsWith("app2base/data/transmit")) route = ROUTES.get("app2base/data/transmit");
                if (route == null) throw new Fail(404, "no such path");
                Object result;
                synchronized (CloudStub.class) {
                    result = route.apply(r);
                }
                if (partner) out = (JsonObject) result;
                else {
                    out.addProperty(mode ? "code" : "errorCode", "0");
                    out.addProperty("msg", "");
                    if (result != null) out.add("result", GSON.toJsonTree(result));
                }
            } catch (RuntimeException e) {
                Fail f = e instanceof Fail ? (Fail) e : new Fail(3012, "请求参数错误: " + e);
                out = new JsonObject();
                out.addProperty(partner ? "errcode" : mode ? "code" : "errorCode", String.valueOf(f.code));
                out.addProperty(partner ? "errmsg" : "msg", f.getMessage());
            }
            reply(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static void parseForm(Req r, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            String k = pair.substring(0, i), v = pair.substring(i + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a plug-in's query is appended without encoding: kept as sent
            }
            final String key = k;
            r.p.merge(key, v, (a, b) -> a + "&" + key + "=" + b);   // a repeated key keeps every value
        }
    }

    static void parseMultipart(Req r, String ct) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(m.group(1), bytes);
            else r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v != null) o.add((String) kv[i], GSON.toJsonTree(v instanceof Number ? v.toString() : v));
        }
        return o;
    }

    static JsonObject list(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(GSON.toJsonTree(x));
        return obj("list", a);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of the SDK's Util (the cloud shares its codec), or returns null. */
    static Object sdk(String method, Class<?> type, Object arg) {
        try {
            Method m = Class.forName("com.branoro.msmartsdk.common.utils.Util", true,
                    CloudStub.class.getClassLoader()).getMethod(method, type);
            return m.invoke(null, arg);
        } catch (Throwable t) {
            return null;
        }
    }

    static String decode(String s) {
        Object d = s == null ? null : sdk("decodeAES128", String.class, s);
        return d != null ? (String) d : s;
    }

    static User byAccount(String account) {
        for (User u : users.values())
            if (account != null && (account.equals(u.mobile) || account.equalsIgnoreCase(String.valueOf(u.email))))
                return u;
        return null;
    }

    static User account(String account) {
        User u = byAccount(account);
        if (u == null) throw new Fail(3009, "账号不存在");
        return u;
    }

    static void checkCode(String mobile, String code) {
        if (code == null || !code.equals(verifyCodes.get(mobile))) throw new Fail(3008, "验证码错误");
        verifyCodes.remove(mobile);
    }

    static boolean pwdOk(User u, String sent) {
        return sent != null && u.pwd != null
                && (sent.equalsIgnoreCase(u.pwd) || sent.equalsIgnoreCase(sha256(u.loginId + u.pwd)));
    }

    static User newUser(String nickname, String pwd, String iampwd) {
        User u = new User();
        u.id = ++seq;
        u.nickname = nickname == null ? "" : nickname;
        u.pwd = pwd;
        u.iampwd = iampwd;
        users.put(u.id, u);
        return u;
    }

    static JsonObject session(User u, String pushToken) {
        String sid = hex(16);
        sessions.put(sid, u.id);
        if (pushToken != null && !"false".equals(pushToken)) u.pushToken = pushToken;
        return obj("userId", u.id, "id", u.id, "sessionId", sid, "accessToken", hex(32), "nickname", u.nickname,
                "nickName", u.nickname, "email", u.email, "mobile", u.mobile, "loginAccount", u.account());
    }

    static JsonObject info(User u) {
        return obj("id", u.id, "userId", u.id, "nickname", u.nickname, "nickName", u.nickname, "email", u.email,
                "mobile", u.mobile, "loginAccount", u.account(), "sex", u.sex, "age", u.age, "address", u.address,
                "phone", u.phone, "signature", u.signature, "profilePicUrl", u.pic);
    }

    static Home home(Req r, User me, boolean creatorOnly) {
        Home h = homes.get(Long.valueOf(r.need("homegroupId", "homeId", "id")));
        if (h == null) throw new Fail(3011, "家庭不存在");
        if (creatorOnly ? h.creator != me.id : !h.members.containsKey(me.id)) throw new Fail(3010, "无权操作该家庭");
        return h;
    }

    static Home newHome(User u, String name, String des, String address, String coordinate) {
        Home h = new Home();
        h.id = ++seq;
        h.number = String.valueOf(100000 + h.id);
        h.creator = u.id;
        h.name = name == null ? u.nickname + "的家" : name;
        h.des = des == null ? "" : des;
        h.address = address == null ? "" : address;
        h.coordinate = coordinate == null ? "" : coordinate;
        h.members.put(u.id, 1001);
        homes.put(h.id, h);
        return h;
    }

    static JsonObject homeJson(Home h, long viewer) {
        boolean def = Long.valueOf(h.id).equals(defaultHome.get(viewer));
        return obj("homegroupId", h.id, "id", h.id, "number", h.number, "homegroupNumber", h.number, "name", h.name,
                "homegroupName", h.name, "des", h.des, "address", h.address, "coordinate", h.coordinate,
                "isDefault", def ? "1" : "0", "roleId", h.members.get(viewer), "createUserId", h.creator,
                "memberCount", h.members.size());
    }

    /** The home a newly bound device goes to: the user's default home, else the first the user belongs to. */
    static long homeOf(User u) {
        Long d = defaultHome.get(u.id);
        if (d != null && homes.containsKey(d)) return d;
        for (Home h : homes.values()) if (h.members.containsKey(u.id)) return h.id;
        return 0;
    }

    static boolean canUse(Device d, long uid) {
        Home h = homes.get(d.home);
        return d.owner == uid || Integer.valueOf(1).equals(d.shares.get(uid)) || (h != null && h.members.containsKey(uid));
    }

    static Device device(Req r, User me) {
        Device d = devices.get(r.need("applianceId", "deviceId"));
        if (d == null || !canUse(d, me.id)) throw new Fail(3011, "设备不存在");
        return d;
    }

    static JsonObject devJson(Device d, long viewer) {
        Home h = homes.get(d.home);
        User o = users.get(d.owner);
        return obj("id", d.id, "applianceId", d.id, "name", d.marks.getOrDefault(viewer, d.name), "applianceName", d.name,
                "deviceNickName", d.marks.get(viewer), "des", d.des, "sn", d.sn, "applianceSn", d.sn, "type", d.type,
                "applianceType", d.type, "modelNumber", d.model, "onlineStatus", "1", "activeStatus", "1",
                "bindStatus", "1", "userId", d.owner, "userType", "1", "userAccount", o.account(), "userName", o.nickname,
                "homegroupId", h == null ? null : h.id, "homegroupNumber", h == null ? null : h.number,
                "homegroupName", h == null ? null : h.name, "homegroupCreateUserId", h == null ? null : h.creator,
                "wifiVersion", d.wifiVersion);
    }

    static List<JsonObject> heldWhere(String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : held.getOrDefault(kind, new ArrayList<>()))
            if (value == null || (o.has(field) && value.equalsIgnoreCase(o.get(field).getAsString()))) out.add(o);
        return out;
    }

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static void route(String path, Function<Req, Object> f) {
        ROUTES.put(path, f);
    }

    static {
        UserRoutes.register();
        DeviceRoutes.register();
        OtherRoutes.register();
    }

    // b2bgateway/<url>: the body the plug-in posted is stored under its path and answered back.
    static Object b2bGateway(Req r) {
        User me = r.me();
        String text = new String(r.body, StandardCharsets.UTF_8);
        JsonElement sent;
        try {
            sent = JsonParser.parseString(text);
        } catch (Exception e) {
            sent = GSON.toJsonTree(text);
        }
        JsonObject merged = new JsonObject();
        JsonElement before = stored.get(me.id + "/" + r.path);
        if (before != null && before.isJsonObject()) for (Map.Entry<String, JsonElement> e : before.getAsJsonObject().entrySet()) merged.add(e.getKey(), e.getValue());
        if (sent.isJsonObject()) for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) merged.add(e.getKey(), e.getValue());
        stored.put(me.id + "/" + r.path, merged);
        return merged;
    }
}
