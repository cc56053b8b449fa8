/*
 * Part of the appliance-cloud stand-in (see CloudStub): accounts, sessions, user info and homes
 * (user/*, midea/user/*, homegroup/*), answered from the in-memory maps of CloudStub.
 */
package stubs.cloud;

import static stubs.cloud.CloudStub.*;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class UserRoutes {

    static void register() {
        // ---- registration and login
        route("user/mobile/verify/get", r -> {
            String mobile = r.need("mobile");
            String type = r.get("type");
            if ("1".equals(type) && byAccount(mobile) != null) throw new Fail(3211, "该手机号已注册");
            if ("2".equals(type)) account(mobile);
            String code = String.format("%06d", RND.nextInt(1000000));
            verifyCodes.put(mobile, code);
            System.out.println("[cloud] 验证码 " + mobile + ": " + code);
            return null;
        });
        route("user/mobile/register", r -> {
            String mobile = r.need("mobile");
            if (byAccount(mobile) != null) throw new Fail(3201, "账号已注册");
            checkCode(mobile, r.get("verifyCode"));
            newUser(r.get("nickname"), r.need("password"), r.get("iampwd")).mobile = mobile;
            return null;
        });
        route("user/email/register", r -> {
            String email = r.need("email");
            if (byAccount(email) != null) throw new Fail(3201, "账号已注册");
            newUser(r.get("nickname"), r.need("password"), r.get("iampwd")).email = email;
            return null;
        });
        route("user/login/id/get", r -> {
            User u = account(r.need("loginAccount"));
            u.loginId = hex(16);
            return obj("loginId", u.loginId);
        });
        route("user/login", r -> {
            User u = account(r.need("loginAccount"));
            if (!pwdOk(u, r.get("password"))) throw new Fail(3007, "密码错误");
            JsonObject s = session(u, r.get("pushToken"));
            // the lowest app version still served: that of an app update held as imposed
            for (JsonObject app : heldWhere("app", "imposed", "1")) s.addProperty("versionCode", app.get("versionCode").getAsString());
            return s;
        });
        route("user/logout", r -> {
            r.me();
            sessions.remove(r.get("sessionId"));
            return null;
        });
        route("user/session/update", r -> {
            r.me();
            return null;
        });
        route("user/third/login", r -> {
            String key = r.need("src") + ":" + r.need("thirdUID");
            r.need("tAccessToken");
            User u = null;
            for (User x : users.values()) if (key.equals(x.third)) u = x;
            if (u == null) {
                u = newUser(r.get("thirdNickName"), null, null);
                u.third = key;
            }
            return session(u, r.get("pushToken"));
        });
        route("midea/user/register", r -> {
            String account = r.need("mobile", "email");
            if (byAccount(account) != null) throw new Fail(3201, "账号已注册");
            User u = newUser(r.get("nickname"), r.need("password"), r.get("iampwd"));
            if (r.get("mobile") != null) u.mobile = account; else u.email = account;
            u.partnerToken = r.need("token");
            return null;
        });
        route("midea/user/login", r -> {
            User u = account(r.need("mobile", "email"));
            if (u.partnerToken == null || !u.partnerToken.equals(r.get("token"))) throw new Fail(3007, "密码错误");
            return session(u, null);
        });

        // ---- passwords
        route("user/password/email/reset", r -> {
            User u = account(r.need("loginAccount"));
            if (u.email == null) throw new Fail(3009, "账号不存在");
            System.out.println("[cloud] 重置密码邮件已发往 " + u.email);
            return null;
        });
        route("user/reset/mobile/verify", r -> {
            String mobile = r.need("mobile");
            account(mobile);
            checkCode(mobile, r.get("verifyCode"));
            String id = hex(8);
            resetIds.put(id, mobile);
            return obj("resetId", id);
        });
        route("user/password/mobile/reset", r -> {
            String mobile = r.need("mobile");
            if (!mobile.equals(resetIds.remove(r.need("resetId")))) throw new Fail(3008, "验证码错误");
            User u = account(mobile);
            u.pwd = r.need("password");
            u.iampwd = r.get("iampwd");
            return null;
        });
        route("user/password/modify", r -> {
            User u = r.me();
            String old = decode(r.need("oldPassword"));
            if (!old.equalsIgnoreCase(u.pwd) && !sha256(old).equalsIgnoreCase(u.pwd)) throw new Fail(3007, "原密码错误");
            String pw = decode(r.need("newPassword"));
            u.pwd = pw.matches("[0-9a-fA-F]{64}") ? pw : sha256(pw);
            return null;
        });

        // ---- user info
        route("user/info/get", r -> info(r.me()));
        route("user/account/search", r -> {
            r.me();
            return info(account(r.need("loginAccount")));
        });
        route("user/info/modify", r -> {
            User u = r.me();
            if (r.get("nickname") != null) u.nickname = r.get("nickname");
            if (r.get("sex") != null) u.sex = r.get("sex");
            if (r.get("age") != null) u.age = r.get("age");
            if (r.get("address") != null) u.address = r.get("address");
            if (r.get("phone") != null) u.phone = r.get("phone");
            if (r.get("signature") != null) u.signature = r.get("signature");
            return null;
        });
        route("user/mobile/modify", r -> {
            User u = r.me();
            String mobile = r.need("newMobile");
            User other = byAccount(mobile);
            if (other != null && other != u) throw new Fail(3211, "该手机号已注册");
            checkCode(mobile, r.get("verifyCode"));
            u.mobile = mobile;
            return obj("resetId", hex(8));
        });
        route("user/profile/pic/upload", r -> {
            User u = r.me();
            byte[] pic = r.files.get("pic");
            if (pic == null || pic.length == 0) throw new Fail(3012, "缺少参数 pic");
            String name = "pic/" + u.id + "-" + hex(4) + ".jpg";
            pics.put(name, pic);
            u.pic = "https://iot4.vendor.example/v1/" + name;
            return obj("profilePicUrl", u.pic);
        });
        route("user/push/token/update", r -> {
            r.me().pushToken = r.need("pushToken");
            return null;
        });

        // ---- homes, members, invitations
        route("homegroup/list/get", r -> {
            User me = r.me();
            List<Object> out = new ArrayList<>();
            for (Home h : homes.values()) if (h.members.containsKey(me.id)) out.add(homeJson(h, me.id));
            return list(out);
        });
        route("homegroup/add", r -> {
            User me = r.me();
            Home h = newHome(me, r.need("name", "homegroupName"), r.get("des", "description", "desc"),
                    r.get("address"), r.get("coordinate"));
            return obj("homegroupId", h.id, "homeId", h.id, "id", h.id, "number", h.number, "homegroupNumber", h.number);
        });
        route("homegroup/default/set", r -> {
            User me = r.me();
            defaultHome.put(me.id, home(r, me, false).id);
            return null;
        });
        route("homegroup/info/modify", r -> {
            Home h = home(r, r.me(), true);
            if (r.get("name", "homegroupName") != null) h.name = r.get("name", "homegroupName");
            if (r.get("des", "description", "desc") != null) h.des = r.get("des", "description", "desc");
            return homeJson(h, h.creator);
        });
        route("homegroup/delete", r -> {
            Home h = home(r, r.me(), true);
            homes.remove(h.id);
            defaultHome.values().removeIf(v -> v == h.id);
            for (Device d : devices.values()) if (d.home == h.id) d.home = 0;
            return null;
        });
        route("homegroup/member/get", r -> {
            Home h = home(r, r.me(), false);
            List<Object> out = new ArrayList<>();
            for (java.util.Map.Entry<Long, Integer> m : h.members.entrySet()) {
                User u = users.get(m.getKey());
                out.add(obj("userId", u.id, "nickname", u.nickname, "email", u.email, "mobile", u.mobile,
                        "roleId", m.getValue(), "loginAccount", u.account(), "profilePicUrl", u.pic));
            }
            return list(out);
        });
        route("homegroup/id/search", r -> homeJson(home(r, r.me(), false), r.me().id));
        route("homegroup/number/search", r -> {
            r.me();
            for (Home h : homes.values()) if (h.number.equals(r.need("homegroupNumber", "number"))) return homeJson(h, 0);
            throw new Fail(3011, "家庭不存在");
        });
        route("homegroup/member/add/send", r -> {      // the creator invites an account
            Home h = home(r, r.me(), true);
            String who = r.get("userId");
            User u = who != null ? users.get(Long.valueOf(who)) : account(r.need("loginAccount", "account"));
            if (u == null) throw new Fail(3009, "账号不存在");
            if (!h.members.containsKey(u.id) && !h.invited.contains(u.id)) h.invited.add(u.id);
            return null;
        });
        route("homegroup/member/add/response", r -> {  // the invited user accepts or refuses
            User me = r.me();
            Home h = homes.get(Long.valueOf(r.need("homegroupId", "homeId", "id")));
            if (h == null || !h.invited.remove(me.id)) throw new Fail(3011, "没有该邀请");
            if (accepted(r)) h.members.put(me.id, 1002);
            return null;
        });
        route("homegroup/member/join/send", r -> {     // a user asks to join by home number or id
            User me = r.me();
            String key = r.need("homegroupNumber", "number", "code", "homegroupId");
            for (Home h : homes.values())
                if (h.number.equals(key) || String.valueOf(h.id).equals(key)) {
                    if (!h.members.containsKey(me.id) && !h.joining.contains(me.id)) h.joining.add(me.id);
                    return null;
                }
            throw new Fail(3011, "家庭不存在");
        });
        route("homegroup/member/join/response", r -> { // the creator accepts or refuses a request
            Home h = home(r, r.me(), true);
            String who = r.get("userId");
            User u = who != null ? users.get(Long.valueOf(who)) : account(r.need("loginAccount", "account"));
            if (u == null || !h.joining.remove(u.id)) throw new Fail(3011, "没有该申请");
            if (accepted(r)) h.members.put(u.id, 1002);
            return null;
        });
        route("homegroup/member/delete", r -> {
            Home h = home(r, r.me(), true);
            long uid = Long.parseLong(r.need("userId"));
            if (uid == h.creator || h.members.remove(uid) == null) throw new Fail(3010, "无法删除该成员");
            return null;
        });
        route("homegroup/member/quit", r -> {
            User me = r.me();
            Home h = home(r, me, false);
            if (h.creator == me.id) throw new Fail(3010, "创建者不能退出家庭");
            h.members.remove(me.id);
            defaultHome.remove(me.id, h.id);
            return null;
        });
    }

    static boolean accepted(Req r) {
        String a = r.get("accept", "status", "agree");
        return a == null || "1".equals(a) || "true".equalsIgnoreCase(a);
    }
}
