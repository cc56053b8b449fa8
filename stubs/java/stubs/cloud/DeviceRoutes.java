/*
 * Part of the appliance-cloud stand-in (see CloudStub): appliances bound to users, their homes,
 * shares, LAN tokens and transparent sends (appliance/*, iot/secure/getToken), answered from the
 * in-memory maps of CloudStub.
 */
package stubs.cloud;

import static stubs.cloud.CloudStub.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DeviceRoutes {

    static void register() {
        // ---- binding and lists
        route("appliance/user/bind", r -> {
            User me = r.me();
            String sn = r.need("referSn", "applianceSn");
            Device d = null;
            for (Device x : devices.values()) if (x.sn.equals(sn)) d = x;
            if (d != null && d.owner != me.id) throw new Fail(3010, "设备已被其他用户绑定");
            if (d == null) {
                d = new Device();
                Appliance a = reported(sn);     // an appliance that reported itself keeps its own id
                d.id = a != null ? a.id : String.valueOf(19000000000000L + ++seq);
                d.sn = sn;
                devices.put(d.id, d);
            }
            d.owner = me.id;
            d.home = homeOf(me);
            d.name = r.get("applianceName") != null ? r.get("applianceName") : d.name;
            d.type = r.get("applianceType") != null ? r.get("applianceType") : d.type;
            d.model = r.get("modelNumber") != null ? r.get("modelNumber") : d.model;
            if (r.get("applianceDes") != null && !"null".equals(r.get("applianceDes"))) d.des = r.get("applianceDes");
            return obj("id", d.id, "applianceId", d.id);
        });
        // a 2G appliance reported itself over its own link: binding puts it into the home named
        route("appliance/2g/bind", r -> {
            User me = r.me();
            Home h = home(r, me, false);
            Appliance a = reported(r.need("applianceSn"));
            if (a == null) throw new Fail(3011, "设备不存在");
            Device d = devices.get(a.id);
            if (d != null && d.owner != me.id) throw new Fail(3010, "设备已被其他用户绑定");
            if (d == null) {
                d = new Device();
                d.id = a.id;
                d.sn = r.need("applianceSn");
                d.type = a.type;
                d.model = a.model;
                d.name = "";
                devices.put(d.id, d);
            }
            d.owner = me.id;
            d.home = h.id;
            return obj("applianceId", d.id, "applianceType", d.type, "modelNumber", d.model, "applianceSn", d.sn,
                    "applianceName", d.name, "onlineStatus", "1");
        });
        route("appliance/user/unbind", r -> {
            User me = r.me();
            Device d = device(r, me);
            if (d.owner == me.id) devices.remove(d.id); else d.shares.remove(me.id);
            return null;
        });
        route("appliance/delete", r -> {
            User me = r.me();
            Device d = device(r, me);
            Home h = homes.get(d.home);
            if (d.owner != me.id && (h == null || h.creator != me.id)) throw new Fail(3010, "无权删除该设备");
            devices.remove(d.id);
            return null;
        });
        route("appliance/info/bind/get", r -> {
            User me = r.me();
            String id = r.need("applianceId", "deviceId");
            Device d = devices.get(id);
            Appliance a = appliances.get(id);
            // bindStatus: 0 an appliance that reported itself and is bound to nobody, 2 bound to another account
            if (d == null && a != null)
                return obj("applianceId", id, "sn", sdk("encodeAES128", String.class, a.sn), "type", a.type, "modelNumber", a.model, "onlineStatus", "1", "bindStatus", "0");
            if (d != null && !canUse(d, me.id))
                return obj("applianceId", id, "bindStatus", "2", "userAccount", users.get(d.owner).account());
            return devJson(device(r, me), me.id);
        });
        route("appliance/batch/info/get", r -> {
            User me = r.me();
            List<Object> out = new ArrayList<>();
            for (String id : r.need("applianceIds").split("-")) {
                Device d = devices.get(id);
                if (d != null && canUse(d, me.id)) out.add(devJson(d, me.id));
            }
            return list(out);
        });
        route("appliance/user/list/get", r -> {
            User me = r.me();
            List<Object> out = new ArrayList<>();
            for (Device d : devices.values()) if (canUse(d, me.id)) out.add(devJson(d, me.id));
            return list(out);
        });
        route("appliance/list/get", r -> {
            User me = r.me();
            Home h = home(r, me, false);
            List<Object> out = new ArrayList<>();
            for (Device d : devices.values()) if (d.home == h.id) out.add(devJson(d, me.id));
            return list(out);
        });
        route("appliance/home/list/get", r -> {
            User me = r.me();
            JsonArray homeList = new JsonArray();
            for (Home h : homes.values()) {
                if (!h.members.containsKey(me.id)) continue;
                JsonArray apps = new JsonArray();
                for (Device d : devices.values()) if (d.home == h.id) apps.add(devJson(d, me.id));
                homeList.add(obj("homegroupId", h.id, "homegroupNumber", h.number, "applianceList", apps));
            }
            return obj("homeList", homeList);
        });
        route("appliance/user/mark/modify", r -> {
            User me = r.me();
            device(r, me).marks.put(me.id, r.need("userApplianceMark"));
            return null;
        });
        route("appliance/info/modify", r -> {
            User me = r.me();
            Device d = device(r, me);
            d.name = r.need("applianceName");
            if (r.get("applianceDes") != null) d.des = r.get("applianceDes");
            return null;
        });
        // Type names come from the entries the cloud holds, for the types bound by the user.
        route("appliance/type/list/get", r -> typeList(r.me()));
        route("appliance/manager/group/get", r -> {
            User me = r.me();
            JsonArray managers = new JsonArray(), managed = new JsonArray();
            for (Home h : homes.values())
                if (h.members.containsKey(me.id)) managers.add(homeJson(h, me.id));
            for (Device d : devices.values()) if (canUse(d, me.id)) managed.add(devJson(d, me.id));
            JsonObject types = typeList(me);
            return obj("dataTypeList", types.get("list"), "dataManagerList", managers, "dataManagerDeviceList", managed);
        });

        // ---- shares: 1 accepted, 2 invited by the owner, 3 requested by the user
        route("appliance/user/share/invite/send", r -> {
            User me = r.me();
            Device d = owned(r, me);
            long uid = user(r.need("userId"));
            if (uid == me.id) throw new Fail(3010, "不能分享给自己");
            d.shares.putIfAbsent(uid, 2);
            return null;
        });
        route("appliance/user/share/request/send", r -> {
            User me = r.me();
            Device d = devices.get(r.need("applianceId"));
            if (d == null || d.owner != user(r.need("userId"))) throw new Fail(3011, "设备不存在");
            d.shares.putIfAbsent(me.id, 3);
            return null;
        });
        route("appliance/user/share/response", r -> {
            User me = r.me();
            Device d = devices.get(r.need("applianceId"));
            long other = user(r.need("userId"));
            if (d == null) throw new Fail(3011, "设备不存在");
            long sharee = d.owner == me.id ? other : me.id;           // owner answers a request, user answers an invite
            Integer st = d.shares.get(sharee);
            if (st == null || st != (d.owner == me.id ? 3 : 2))
                throw new Fail(3011, "没有该分享");
            if ("1".equals(r.get("status"))) d.shares.put(sharee, 1); else d.shares.remove(sharee);
            return null;
        });
        route("appliance/user/share/cancel", r -> {
            User me = r.me();
            Device d = devices.get(r.need("applianceId"));
            long uid = user(r.need("userId"));
            // a sharee leaving names the device's owner (ActivityDeviceInfo sends its bind user id)
            if (d != null && d.owner != me.id && uid == d.owner) uid = me.id;
            if (d == null || (d.owner != me.id && uid != me.id) || d.shares.remove(uid) == null)
                throw new Fail(3011, "没有该分享");
            return null;
        });
        route("appliance/share/user/list", r -> {
            User me = r.me();
            List<Object> out = new ArrayList<>();
            for (String id : r.need("applianceIds").split(",")) {
                Device d = devices.get(id);
                if (d == null || d.owner != me.id) continue;
                for (Map.Entry<Long, Integer> s : d.shares.entrySet()) {
                    if (s.getValue() != 1) continue;
                    User u = users.get(s.getKey());
                    out.add(obj("applianceId", d.id, "id", u.id, "userId", u.id, "nickname", u.nickname,
                            "nickName", u.nickname, "email", u.email, "mobile", u.mobile, "loginAccount", u.account(),
                            "profilePicUrl", u.pic));
                }
            }
            return list(out);
        });

        // ---- LAN token for the secure channel: one token and key per udpid, kept for later asks
        route("iot/secure/getToken", r -> {
            r.me();
            String udpId = r.need("udpid");
            JsonObject t = udpTokens.computeIfAbsent(udpId, k -> obj("udpId", k, "key", hex(32), "token", hex(64)));
            JsonArray a = new JsonArray();
            a.add(t);
            return obj("tokenlist", a);
        });

        // ---- transparent send: answered from the last state the cloud keeps for the appliance
        route("appliance/transparent/send", r -> {
            User me = r.me();
            Device d = device(r, me);
            String reply = answer(d, r.need("order"));
            if (reply == null) throw new Fail(3012, "指令格式错误");
            return obj("reply", reply);
        });

        // ---- reports the cloud only keeps
        route("appliance/pack/update/confirm", r -> keep(r, "applianceId"));
        route("appliance/position/info", r -> keep(r, "applianceId"));
        route("productcode/upload", r -> keep(r, "applianceSn"));
    }

    static Device owned(Req r, User me) {
        Device d = device(r, me);
        if (d.owner != me.id) throw new Fail(3010, "只有设备主人可以操作");
        return d;
    }

    static long user(String id) {
        long uid = Long.parseLong(id);
        if (!users.containsKey(uid)) throw new Fail(3009, "账号不存在");
        return uid;
    }

    static Object keep(Req r, String key) {
        User me = r.me();
        if (key.equals("applianceId")) device(r, me);
        stored.put(r.path + "/" + r.need(key), GSON.toJsonTree(new java.util.TreeMap<>(r.p)));
        return null;
    }

    static JsonObject typeList(User me) {
        List<Object> out = new ArrayList<>();
        for (Device d : devices.values())
            if (canUse(d, me.id))
                for (JsonObject t : heldWhere("type", "deviceType", d.type)) if (!out.contains(t)) out.add(t);
        return list(out);
    }

    /**
     * The order is Util.encodeAES128 of the frame in decimal text (SecurityUtils.getWanEncrypt):
     * 40-byte "ZZ" header, appliance body, 16 bytes. A control body (body[9] == 0x02) becomes the
     * appliance's state; every send is answered with that state (or, before any, with the body
     * sent), marked with the request's body type, in a reply frame of the request's id.
     */
    static String answer(Device d, String order) {
        Object dec = sdk("decodeAES128", String.class, order);
        byte[] f = dec == null ? null : (byte[]) sdk("decStringToBytes", String.class, dec);
        if (f == null || f.length < 57 || f[0] != 'Z' || f[1] != 'Z') return null;
        byte[] body = java.util.Arrays.copyOfRange(f, 40, f.length - 16);
        if (body.length > 10 && body[9] == 0x02) d.state = java.util.Base64.getEncoder().encodeToString(body);
        byte[] state = d.state == null ? body : java.util.Base64.getDecoder().decode(d.state);
        if (state.length > 10 && body.length > 10) {
            state[9] = body[9];
            int sum = 0;
            for (int i = 1; i < state.length - 1; i++) sum += state[i] & 0xFF;
            state[state.length - 1] = (byte) (-sum);
        }
        byte[] out = new byte[40 + state.length + 16];
        System.arraycopy(f, 0, out, 0, 40);
        System.arraycopy(state, 0, out, 40, state.length);
        out[4] = (byte) out.length;                 // length, low byte first as the SDK writes it
        out[5] = (byte) (out.length >> 8);
        out[7] |= (byte) 0x80;                      // reply type: 0x0020 -> 0x8020
        Object text = sdk("bytesToDecString", byte[].class, out);
        return text == null ? null : (String) sdk("encodeAES128", String.class, text);
    }
}
