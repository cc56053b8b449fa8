/*
 * Part of the appliance-cloud stand-in (see CloudStub): update checks from the entries it holds,
 * access tokens and codes (service.example:8090), the partner URL, customer service, sales lists,
 * coupons, app-to-base relay and the scene-mode/appointment API (assistant/*, "code" envelope).
 */
package stubs.cloud;

import static stubs.cloud.CloudStub.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

final class OtherRoutes {

    static void register() {
        // ---- update checks: newest held entry per appType ("0x00" is the app itself)
        route("app/main/update/check", r -> newest("0x00"));
        route("app/info/get", r -> newest(r.need("appType")));
        route("app/update/check", r -> list(newestPerType(r.get("appType"))));
        route("app/widget/update/check", r -> {
            r.me();
            List<JsonObject> out = newestPerType(null);
            out.removeIf(o -> "0x00".equals(o.get("appType").getAsString()));
            return list(out);
        });
        route("appliance/wifi/update/check", r -> {
            r.me();
            String[] cur = r.need("wifiVersion").split(",");
            if (cur.length < 6) throw new Fail(3012, "wifiVersion 格式错误");
            JsonObject best = null;
            for (JsonObject w : held.getOrDefault("wifi", new ArrayList<>()))
                if (num(w.get("functionCode").getAsString()) == num(cur[0]) && num(w.get("hw1").getAsString()) == num(cur[1])
                        && num(w.get("hw2").getAsString()) == num(cur[2]) && newer(w, best == null ? cur : fields(best)))
                    best = w;
            StringBuilder sb = new StringBuilder(best == null ? "0" : "1");
            int frames = best == null ? 0 : num(best.get("frames").getAsString());
            for (int i = 0; i < 4; i++) sb.append(',').append(String.format("%02x", (frames >> (8 * i)) & 0xFF));
            String[] v = best == null ? cur : fields(best);
            for (int i = 0; i < 6; i++) sb.append(',').append(String.format("%02d", num(v[i])));
            for (int i = 11; i < 27; i++) sb.append(",00");
            return obj("wifiUpdateInfo", sb.toString(), "url", best == null ? "" : best.get("url").getAsString());
        });

        // ---- access token for the logged-in user, and a one-time code for that user's mobile
        route("access/getToken", r -> {
            User me = r.me();
            String token = hex(16);
            accessTokens.put(token, me.id);
            return obj("token", token, "accessToken", token, "expiresIn", 7200);
        });
        route("consume/getCode", r -> {
            Long uid = accessTokens.get(r.get("token"));
            if (uid == null) throw new Fail(3223, "令牌无效");
            String mobile = r.need("mobile");
            if (!mobile.equals(users.get(uid).mobile)) throw new Fail(3010, "手机号与账号不符");
            String code = hex(8);
            partnerCodes.put(code, mobile);
            return obj("code", code, "mobile", mobile);
        });

        // ---- partner URL: the request is signed with the code's key placeholder; the answer echoes it
        route("index.php/device/info/get_device_lastest_data", r -> {
            String mac = r.need("device_mac"), rtime = r.need("rtime");
            String sign = md5("device_mac=" + mac + "&rtime=" + rtime + "&key=YOUR_SIGN_KEY");
            if (!sign.equalsIgnoreCase(r.get("sign"))) throw new Fail(1, "sign error");
            JsonObject out = obj("errcode", 0, "errmsg", "", "device_mac", mac, "rtime", rtime);
            JsonElement last = stored.get("partner/" + mac);
            if (last != null) out.add("data", last);
            return out;
        });

        // ---- customer service records
        route("css/getProdTypes", r -> list(heldWhere("prodType", "serviceType", r.get("serviceType"))));
        route("css/getRegions", r -> list(heldWhere("region", "sparentRegId", r.get("sparentRegId"))));
        route("css/getServiceItems", r -> list(heldWhere("serviceItem", "prodId", r.get("prodId"))));
        route("css/add", r -> {
            User me = r.me();
            JsonObject rec = GSON.toJsonTree(new java.util.TreeMap<>(r.p)).getAsJsonObject();
            rec.remove("sessionId");
            rec.addProperty("sinfoRecordId", String.valueOf(++seq));
            rec.addProperty("userId", String.valueOf(me.id));
            rec.addProperty("cstatus", "0");
            rec.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            services.add(rec);
            return rec;
        });
        route("css/list", r -> {
            User me = r.me();
            String key = r.get("stelephone1"), st = r.get("cstatus");
            List<Object> mine = new ArrayList<>();
            for (JsonObject s : services)
                if (s.get("userId").getAsString().equals(String.valueOf(me.id))
                        && (key == null || s.has("phone") && s.get("phone").getAsString().contains(key))
                        && (st == null || st.equals(s.get("cstatus").getAsString()))) mine.add(s);
            int size = Math.max(1, num(r.get("pageSize") == null ? "20" : r.get("pageSize")));
            int from = Math.max(0, num(r.get("pageNumber") == null ? "1" : r.get("pageNumber")) - 1) * size;
            JsonObject out = list(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())));
            out.addProperty("total", String.valueOf(mine.size()));
            return out;
        });
        route("css/detail", r -> record("sinfoRecordId", r.need("sinfoRecordId"), r.me()));
        route("css/getPushInfo", r -> record("pushId", r.need("pushId"), r.me()));

        // ---- sales lists from the entries the cloud holds
        route("sale/electronicbook/list", r -> list(heldWhere("ebook", "applianceType", r.get("applianceType"))));
        route("sale/appliancetype/list", r -> list(heldWhere("saleType", null, null)));

        // ---- coupons: one per appliance the user owns
        route("activity/coupon/status/get", r -> {
            couponFree(r);
            return null;
        });
        route("activity/coupon/get", r -> {
            Device d = couponFree(r);
            JsonObject c = obj("couponId", ++seq, "applianceId", d.id, "userId", d.owner, "createTime",
                    new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            coupons.add(c);
            return c;
        });
        route("activity/coupon/info/get", r -> {
            User me = r.me();
            List<Object> mine = new ArrayList<>();
            for (JsonObject c : coupons) if (c.get("userId").getAsString().equals(String.valueOf(me.id))) mine.add(c);
            if (mine.isEmpty()) throw new Fail(3011, "没有优惠券");
            return list(mine);
        });

        // ---- app to base: the plug-in's data is kept per type and handed back
        route("app2base/data/transmit", r -> {
            User me = r.me();
            String data = decode(r.need("data"));
            stored.put(me.id + "/app2base/" + r.get("proType"), GSON.toJsonTree(data));
            return obj("returnData", data);
        });

        // ---- scene modes and appointments per home (envelope key "code")
        route("assistant/data/all", r -> {
            long home = member(r);
            return obj("dataVersion", version(home), "dataSources", new JsonArray(), "modes", modesJson(home));
        });
        route("assistant/data/version", r -> version(member(r)));
        route("assistant/mode/add", r -> {
            long home = member(r);
            JsonObject m = JsonParser.parseString(r.need("data")).getAsJsonObject();
            m.addProperty("modeId", ++seq);
            m.addProperty("homegroupId", home);
            JsonArray aps = m.has("appointments") && m.get("appointments").isJsonArray() ? m.getAsJsonArray("appointments") : new JsonArray();
            for (JsonElement a : aps) stamp(a.getAsJsonObject(), m);
            m.add("appointments", aps);
            modes.computeIfAbsent(home, k -> new ArrayList<>()).add(m);
            changed(home);
            return m;
        });
        route("assistant/mode/update", r -> {
            long home = member(r);
            JsonObject m = JsonParser.parseString(r.need("data")).getAsJsonObject();
            JsonObject old = mode(home, m.get("modeId").getAsString());
            if (!m.has("appointments") || !m.get("appointments").isJsonArray()) m.add("appointments", old.get("appointments"));
            m.addProperty("homegroupId", home);
            modes.get(home).set(modes.get(home).indexOf(old), m);
            changed(home);
            return m;
        });
        route("assistant/mode/delete", r -> {
            long home = member(r);
            JsonObject old = mode(home, r.need("modeId"));
            modes.get(home).remove(old);
            changed(home);
            return old;
        });
        route("assistant/appointment/add", r -> {
            long home = member(r);
            JsonObject m = mode(home, r.need("modeId"));
            JsonArray added = JsonParser.parseString(r.need("data")).getAsJsonArray();
            for (JsonElement a : added) {
                stamp(a.getAsJsonObject(), m);
                m.getAsJsonArray("appointments").add(a);
            }
            changed(home);
            return obj("appointments", added);
        });
        route("assistant/appointment/update", r -> {
            long home = member(r);
            JsonArray list = mode(home, r.need("modeId")).getAsJsonArray("appointments");
            JsonArray done = JsonParser.parseString(r.need("data")).getAsJsonArray();
            for (JsonElement a : done) {
                int i = indexOf(list, a.getAsJsonObject().get("appointmentId").getAsString());
                if (i < 0) throw new Fail(3011, "预约不存在");
                list.set(i, a);
            }
            changed(home);
            return obj("appointments", done);
        });
        route("assistant/appointment/delete", r -> {
            long home = member(r);
            JsonArray list = mode(home, r.need("modeId")).getAsJsonArray("appointments");
            JsonArray ids = new JsonArray();
            for (String id : r.need("appointmentId").split("&appointmentId=")) {
                int i = indexOf(list, id);
                if (i < 0) throw new Fail(3011, "预约不存在");
                list.remove(i);
                ids.add(Long.parseLong(id));
            }
            changed(home);
            return obj("appointmentIds", ids);
        });
    }

    static JsonObject newest(String appType) {
        JsonObject best = null;
        for (JsonObject o : heldWhere("app", "appType", appType))
            if (best == null || num(o.get("versionCode").getAsString()) > num(best.get("versionCode").getAsString())) best = o;
        if (best == null) throw new Fail(3011, "没有该应用的版本信息");
        return best;
    }

    static List<JsonObject> newestPerType(String appType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : heldWhere("app", "appType", appType)) {
            JsonObject n = newest(o.get("appType").getAsString());
            if (!out.contains(n)) out.add(n);
        }
        return out;
    }

    static String[] fields(JsonObject w) {
        return new String[]{w.get("functionCode").getAsString(), w.get("hw1").getAsString(), w.get("hw2").getAsString(),
                w.get("version").getAsString(), w.get("year").getAsString(), w.get("weeks").getAsString()};
    }

    /** Compares version, then release year, then week. */
    static boolean newer(JsonObject w, String[] than) {
        String[] f = fields(w);
        for (int i = 3; i < 6; i++) if (num(f[i]) != num(than[i])) return num(f[i]) > num(than[i]);
        return false;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject record(String key, String value, User me) {
        for (JsonObject s : services)
            if (s.has(key) && value.equals(s.get(key).getAsString()) && s.get("userId").getAsString().equals(String.valueOf(me.id)))
                return s;
        throw new Fail(3011, "记录不存在");
    }

    static Device couponFree(Req r) {
        User me = r.me();
        Device d = DeviceRoutes.owned(r, me);
        for (JsonObject c : coupons)
            if (c.get("applianceId").getAsString().equals(d.id)) throw new Fail(3301, "该设备已领取过优惠券");
        return d;
    }

    static long member(Req r) {
        User me = r.me();
        return home(r, me, false).id;
    }

    static JsonObject version(long home) {
        return obj("versionNo", dataVersions.getOrDefault(home, 1));
    }

    static void changed(long home) {
        dataVersions.put(home, dataVersions.getOrDefault(home, 1) + 1);
    }

    static JsonArray modesJson(long home) {
        JsonArray a = new JsonArray();
        for (JsonObject m : modes.getOrDefault(home, new ArrayList<>())) a.add(m);
        return a;
    }

    static JsonObject mode(long home, String modeId) {
        for (JsonObject m : modes.getOrDefault(home, new ArrayList<>()))
            if (m.get("modeId").getAsString().equals(modeId)) return m;
        throw new Fail(3011, "模式不存在");
    }

    static void stamp(JsonObject a, JsonObject mode) {
        a.addProperty("appointmentId", ++seq);
        a.add("modeId", mode.get("modeId"));
    }

    static int indexOf(JsonArray list, String appointmentId) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getAsJsonObject().get("appointmentId").getAsString().equals(appointmentId)) return i;
        return -1;
    }
}
