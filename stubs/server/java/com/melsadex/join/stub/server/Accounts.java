/*
 * Keeps users, homes, devices, sessions and verify codes in memory and answers the routes
 * registered in its constructor. check looks up the access token and sets r.s, from which user and
 * home derive. open starts a session, marks the device's older sessions replaced, and sends 99903
 * over srv.chat to the same user's displaced session on another device of that type. verifyCode
 * stores a four-digit code living CODE_LIFE seconds; validate swaps it for a one-time code that
 * issued consumes in login, register or createPwd, while bind and cancelBind consume type-1 codes
 * directly. login admits only devices in the user's known list.
 */
package com.melsadex.join.stub.server;

/*
 * Accounts of the stand-in backend (account/*, system/*): users, homes, devices, sessions
 * (access tokens), picture and SMS verify codes, family members, relevance applies, parental
 * control rights. Passwords arrive as MD5 hex and are kept as such.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melsadex.join.stub.server.StubServer.err;
import static com.melsadex.join.stub.server.StubServer.log;
import static com.melsadex.join.stub.server.StubServer.now;
import static com.melsadex.join.stub.server.StubServer.o;
import static com.melsadex.join.stub.server.StubServer.ok;

final class Accounts {
    static final int MISSING = 9001, NOT_FOUND = 9002, NOT_ALLOWED = 9003, BAD_CODE = 9105;
    static final long TOKEN_LIFE = 7 * 24 * 3600, CODE_LIFE = 300;
    static final String PHONE = "^1[0-9]{10}$";

    static final class User {
        long id;
        String name, pwd, nick, phone = "", birthday = "1970-1-1", address = "", thirdKey = "", lastIp = "";
        int gender = 1, iconId = 1, colorId, styleId, formatId, portalId, showName, homeId, wrong;
        boolean superUser;
        long lockedUntil, lastLogin;
        JsonArray worktime = new JsonArray();
        /** The devices it signs in from without an SMS check: the first of each type, and those it passed the check on. */
        final List<Device> known = new ArrayList<>();
    }

    static final class Session {
        String token;
        long userId, deviceId, expires;
        boolean replaced;
    }

    static final class Device {
        long id, userId;
        String no, type;
        int homeId;
    }

    /** A verify code sent by SMS; validating it gives a one-time code ("issued"). */
    static final class Code {
        String phone, username, sms, issued;
        int type;
        long expires;
    }

    static final class Apply {
        long id, userId;
        int homeId, status = 1;
    }

    private final StubServer srv;
    private final SecureRandom rnd = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final Map<Integer, String> homes = new HashMap<>();
    final Map<String, String> pictures = new HashMap<>();
    final Map<Long, String> icons = new HashMap<>();
    final Map<String, Long> pcLogins = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final List<Apply> applies = new ArrayList<>();
    private long nextUser = 50001, nextDevice = 1000000001L, nextIcon = 100, nextApply = 1;
    private int nextHome = 1001;

    Accounts(StubServer srv) {
        this.srv = srv;
        srv.route(false, this::login, "account/login");
        srv.route(false, this::thirdParty, "account/third_party_access");
        srv.route(false, this::guest, "account/get_access_token", "account/get_third_token");
        srv.route(false, this::register, "account/user/register");
        srv.route(false, this::unique, "account/user/name_is_uniqueness");
        srv.route(false, this::pictureCode, "account/user/get_picture_code");
        srv.route(false, this::verifyCode, "account/user/get_verify_code");
        srv.route(false, this::validate, "account/user/validate_verify_code");
        srv.route(false, this::createPwd, "account/user/create_pwd");
        srv.route(false, r -> byName(r.str("username")) != null ? ok() : err(NOT_FOUND, "no such user"),
                "account/user/find_user");
        srv.route(false, this::userList, "account/user/get_list");
        srv.route(false, r -> {
            sessions.remove(r.str("accesstoken"));
            return ok();
        }, "account/logout");
        srv.route(true, this::info, "account/user/get_info");
        srv.route(true, this::setInfo, "account/user/set_info");
        srv.route(true, this::adjustPwd, "account/user/adjust_pwd");
        srv.route(true, this::bind, "account/user/bind");
        srv.route(true, this::cancelBind, "account/user/cancel_bind");
        srv.route(true, this::iconAdd, "account/icon/add");
        srv.route(false, this::addMember, "account/user/add");
        srv.route(true, this::getRight, "account/user/get_global_right");
        srv.route(true, this::setRight, "account/user/set_global_right");
        srv.route(true, this::applyRelevance, "account/user/apply_relevance");
        srv.route(true, this::applyList, "account/home/get_relevance_apply_list");
        srv.route(true, this::approve, "account/home/relevance_approve");
        srv.route(true, this::cancelRelevance, "account/user/cancel_relevance");
        srv.route(true, this::mobileRelationLogin, "account/mobile_relation_login");
        srv.route(true, this::stbRelationLogin, "account/stb_relation_login");
        srv.route(true, r -> {
            pcLogins.put(r.str("identityid"), r.s.userId);
            return ok("message", "success");
        }, "account/send_pc_login_info");
        srv.route(true, r -> ok("device_list", srv.chat.online(home(r))), "account/home/get_online_device_list");
        srv.route(true, r -> ok("utc", now()), "system/get_current_utc");
    }

    // ---------------------------------------------------------------- sessions

    /** 0, or 9021 (no such token) / 9022 (expired, or the device signed in again); sets r.s. */
    int check(Req r) {
        Session s = sessions.get(r.str("accesstoken"));
        if (s == null) {
            return 9021;
        }
        if (s.replaced || s.expires < now()) {
            return 9022;
        }
        r.s = s;
        return 0;
    }

    User user(Req r) {
        return r.s == null ? null : users.get(r.s.userId);
    }

    int home(Req r) {
        User u = user(r);
        return u == null ? 0 : u.homeId;
    }

    private Device device(String no, String type) {
        return devices.computeIfAbsent(type + "/" + no, k -> {
            Device d = new Device();
            d.id = nextDevice++;
            d.no = no;
            d.type = type;
            return d;
        });
    }

    Device deviceById(long id) {
        for (Device d : devices.values()) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** A new session; it replaces the device's session and the user's session on another device of that type (told by 99903). */
    private Session open(long userId, Device d) {
        for (Session old : sessions.values()) {
            if (old.deviceId == d.id) {
                old.replaced = true;
            } else if (userId > 0 && old.userId == userId && !old.replaced && deviceById(old.deviceId).type.equals(d.type)) {
                old.replaced = true;
                srv.chat.send(old.deviceId, o("message_type", 99903, "userid", userId, "deviceid", old.deviceId));
            }
        }
        Session s = new Session();
        s.token = hex(16);
        s.userId = userId;
        s.deviceId = d.id;
        s.expires = now() + TOKEN_LIFE;
        sessions.put(s.token, s);
        if (userId > 0) {
            d.userId = userId;
            if (!d.type.equals("3")) {
                d.homeId = users.get(userId).homeId;
            }
        }
        return s;
    }

    private JsonObject loginInfo(User u, Session s, Req r) {
        JsonObject j = ok("message", "success", "access_token", s.token, "user_id", "" + u.id, "user_name", u.name,
                "nick_name", u.nick, "device_id", s.deviceId, "home_id", u.homeId, "is_super_user", u.superUser ? 1 : 0,
                "style_id", u.styleId, "icon_url", o("140x140", icon(u, r)), "last_logged_ip", u.lastIp,
                "last_logged_time", "" + u.lastLogin, "is_update_pwd", 0);
        u.lastIp = r.ip;
        u.lastLogin = now();
        return j;
    }

    private Device callerDevice(Req r) {
        return device(r.str("deviceno"), r.has("devicetype") ? r.str("devicetype") : "3");
    }

    // ---------------------------------------------------------------- sign-in

    private Object login(Req r) {
        String account = r.str("account");
        User u = byName(account);
        if (u == null && account.matches(PHONE)) {
            u = byPhone(account);
        }
        if (u == null) {
            return err(9201, "wrong user name or password");
        }
        if (u.lockedUntil > now()) {
            return err(9243, "password locked for 30 minutes");
        }
        if (!u.pwd.equalsIgnoreCase(r.str("pwd"))) {
            if (++u.wrong >= 5) {
                u.wrong = 0;
                u.lockedUntil = now() + 1800;
            }
            return err(9041, "wrong password");
        }
        u.wrong = 0;
        Device d = callerDevice(r);
        Code c = r.has("code") ? issued(r.str("code"), 5) : null;
        if (u.known.stream().noneMatch(k -> k.type.equals(d.type)) || (c != null && c.phone.equals(u.phone))) {
            u.known.add(d);
        }
        if (!u.known.contains(d)) {
            return u.phone.isEmpty() ? err(9102, "new device: bind a phone first") : err(9220, "new device: verify by SMS");
        }
        return loginInfo(u, open(u.id, d), r);
    }

    /** The provider's token cannot be checked here; the provider's user id names the account. */
    private Object thirdParty(Req r) {
        String key = r.str("type") + ":" + (r.has("unionid") ? r.str("unionid") : r.str("openid"));
        if (key.endsWith(":")) {
            return err(MISSING, "unionid or openid missing");
        }
        User u = users.values().stream().filter(x -> x.thirdKey.equals(key)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("u" + nextUser, hex(16), -1);
            u.thirdKey = key;
            u.nick = r.has("nickname") ? r.str("nickname") : u.name;
            u.gender = r.i("gender", 1);
        }
        return loginInfo(u, open(u.id, callerDevice(r)), r);
    }

    private Object guest(Req r) {
        Session s = open(0, callerDevice(r));
        return ok("access_token", s.token, "device_id", s.deviceId);
    }

    private Object register(Req r) {
        String name = r.str("username"), pwd = r.str("pwd");
        if (name.isEmpty() || pwd.isEmpty()) {
            return with(err(MISSING, "username and pwd needed"), "user_id", "0");
        }
        if (byName(name) != null) {
            return with(err(9203, "user name already exists"), "user_id", "0");
        }
        String phone = "";
        if (r.has("code")) {
            Code c = issued(r.str("code"), 3);
            if (c == null || (r.has("account") && !c.phone.equals(r.str("account")))) {
                return with(err(BAD_CODE, "verify code wrong or expired"), "user_id", "0");
            }
            if (byPhone(c.phone) != null) {
                return with(err(9203, "phone number already registered"), "user_id", "0");
            }
            phone = c.phone;
        }
        User u = newUser(name, pwd, -1);
        u.phone = phone;
        if (r.has("deviceno")) {
            u.known.add(callerDevice(r));
        }
        u.iconId = r.i("iconid", 1);
        if (r.has("birthday")) {
            u.birthday = r.str("birthday");
        }
        log("registered user " + name + " (id " + u.id + ", home " + u.homeId + ")");
        return ok("user_id", "" + u.id);
    }

    /** A new user: in home homeId, or (homeId -1) the super user of a new home of its own. */
    private User newUser(String name, String pwd, int homeId) {
        User u = new User();
        u.id = nextUser++;
        u.name = name;
        u.nick = name;
        u.pwd = pwd;
        if (homeId < 0) {
            u.homeId = nextHome++;
            u.superUser = true;
            homes.put(u.homeId, name + "的家");
        } else {
            u.homeId = homeId;
        }
        users.put(u.id, u);
        return u;
    }

    private Object unique(Req r) {
        String name = r.str("username");
        boolean taken = "2".equals(r.str("type")) ? byPhone(name) != null : byName(name) != null;
        return taken ? err(9203, "already exists") : ok();
    }

    // ---------------------------------------------------------------- verify codes

    private Object pictureCode(Req r) {
        String id = hex(8), text = String.format("%04d", rnd.nextInt(10000));
        pictures.put(id, text);
        log("picture code " + id + ": " + text);
        return ok("picid", id, "image", "data:image/png;base64," + Base64.getEncoder().encodeToString(Assets.digits(text)));
    }

    private Object verifyCode(Req r) {
        String phone = r.str("account"), username = r.str("username");
        int type = r.i("verifytype", 0);
        if (!phone.matches(PHONE)) {
            return err(9104, "bad phone number");
        }
        if (r.has("picid")) {
            String pic = pictures.remove(r.str("picid"));
            if (pic == null || !pic.equalsIgnoreCase(r.str("picturecode"))) {
                return err(9220, "picture code wrong");
            }
        }
        User owner = byPhone(phone);
        if ((type == 2 || type == 5) && (owner == null || (!username.isEmpty() && !owner.name.equals(username) && !username.equals(phone)))) {
            return err(9102, "phone number not bound");
        }
        if (type == 3 && owner != null) {
            return err(9203, "phone number already registered");
        }
        if (type == 1 && owner != null && owner != (username.isEmpty() ? user(r) : byName(username))) {
            return err(9203, "phone number bound to another user");
        }
        Code c = new Code();
        c.phone = phone;
        c.username = username;
        c.type = type;
        c.sms = String.format("%04d", rnd.nextInt(10000));
        c.expires = now() + CODE_LIFE;
        codes.add(c);
        log("SMS to " + phone + ": verify code " + c.sms + " (verifytype " + type + ")");
        return ok();
    }

    String smsCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).phone.equals(phone)) {
                return codes.get(i).sms;
            }
        }
        return null;
    }

    /** A sent code of this type matching sms (and phone/username when given); null if none. */
    private Code sent(int type, String sms, String phone, String username) {
        for (Code c : codes) {
            if (c.type == type && c.sms.equals(sms) && c.expires >= now() && c.issued == null
                    && (phone.isEmpty() || c.phone.equals(phone))
                    && (username.isEmpty() || c.username.isEmpty() || c.username.equals(username))) {
                return c;
            }
        }
        return null;
    }

    private Object validate(Req r) {
        Code c = sent(r.i("verifytype", 0), r.str("verifycode"), r.str("account"), r.str("username"));
        if (c == null) {
            return err(BAD_CODE, "verify code wrong or expired");
        }
        c.issued = hex(12);
        return ok("code", c.issued);
    }

    /** Takes (once) the code validate_verify_code gave for a code of this type. */
    private Code issued(String code, int type) {
        for (Code c : codes) {
            if (code.equals(c.issued) && c.type == type && c.expires >= now()) {
                codes.remove(c);
                return c;
            }
        }
        return null;
    }

    private Object createPwd(Req r) {
        Code c = issued(r.str("code"), 2);
        User u = c == null ? null : byPhone(c.phone);
        if (u == null || (r.has("username") && !u.name.equals(r.str("username")) && !u.phone.equals(r.str("username")))) {
            return err(BAD_CODE, "verify code wrong or expired");
        }
        u.pwd = r.str("pwd");
        srv.chat.push(u.id, 0, o("message_type", 10102, "userid", u.id));
        return ok();
    }

    private Object bind(Req r) {
        User u = user(r);
        if (r.has("username")) {
            u = byName(r.str("username"));
            if (u == null) {
                return err(9201, "wrong user name or password");
            }
            if (!u.pwd.equalsIgnoreCase(r.str("pwd"))) {
                return err(9041, "wrong password");
            }
        }
        if (u == null) {
            return err(9021, "sign in first");
        }
        Code c = sent(1, r.str("verifycode"), "", "");
        if (c == null) {
            return err(BAD_CODE, "verify code wrong or expired");
        }
        User owner = byPhone(c.phone);
        if (owner != null && owner != u) {
            return err(9203, "phone number bound to another user");
        }
        codes.remove(c);
        u.phone = c.phone;
        u.known.add(deviceById(r.s.deviceId));
        return ok();
    }

    private Object cancelBind(Req r) {
        User u = user(r);
        Code c = u == null || u.phone.isEmpty() ? null : sent(1, r.str("verifycode"), u.phone, "");
        if (c == null) {
            return err(BAD_CODE, "verify code wrong or expired");
        }
        codes.remove(c);
        u.phone = "";
        return ok();
    }

    // ---------------------------------------------------------------- user info

    /** The user named by the userid parameter (self when absent), if the caller may see it. */
    private User target(Req r, boolean change) {
        User me = user(r);
        if (me == null || !r.has("userid") || r.str("userid").equals("" + me.id)) {
            return me;
        }
        User u = users.get(r.l("userid", 0));
        boolean sameHome = u != null && u.homeId != 0 && u.homeId == me.homeId;
        return sameHome && (!change || me.superUser) ? u : null;
    }

    private Object info(Req r) {
        User u = target(r, false);
        if (u == null) {
            return err(user(r) == null ? 9021 : NOT_ALLOWED, "no such user in your home");
        }
        List<JsonObject> homeList = new ArrayList<>();
        if (u.homeId != 0) {
            homeList.add(o("home_id", u.homeId, "home_name", homes.get(u.homeId)));
        }
        return ok("user_id", "" + u.id, "user_name", u.name, "nick_name", u.nick, "show_name", u.showName,
                "telephone", u.phone, "gender", u.gender, "birthday", u.birthday, "address", u.address,
                "icon_url", o("140x140", icon(u, r)), "color_id", u.colorId, "style_id", u.styleId,
                "format_id", u.formatId, "portal_id", u.portalId, "rank_name", "", "qq_bind_flag", 0,
                "is_super_user", u.superUser ? 1 : 0, "home_list", homeList);
    }

    private Object setInfo(Req r) {
        User u = target(r, true);
        if (u == null) {
            return err(NOT_ALLOWED, "not allowed to change this user");
        }
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            String v = e.getValue();
            switch (e.getKey().replace("_", "")) {
                case "nickname" -> u.nick = v;
                case "birthday" -> u.birthday = v;
                case "address" -> u.address = v;
                case "gender" -> u.gender = r.i(e.getKey(), u.gender);
                case "iconid" -> u.iconId = r.i(e.getKey(), u.iconId);
                case "showname" -> u.showName = r.i(e.getKey(), u.showName);
                case "styleid" -> u.styleId = r.i(e.getKey(), u.styleId);
                case "colorid" -> u.colorId = r.i(e.getKey(), u.colorId);
                case "formatid" -> u.formatId = r.i(e.getKey(), u.formatId);
                case "portalid" -> u.portalId = r.i(e.getKey(), u.portalId);
                default -> {
                }
            }
        }
        return ok();
    }

    private Object adjustPwd(Req r) {
        User u = user(r);
        if (u == null) {
            return err(9021, "sign in first");
        }
        if (!u.pwd.equalsIgnoreCase(r.str("oldpwd"))) {
            return err(9041, "wrong password");
        }
        u.pwd = r.str("newpwd");
        srv.chat.push(u.id, r.s.deviceId, o("message_type", 10102, "userid", u.id));
        return ok();
    }

    private Object iconAdd(Req r) {
        if (!r.has("url")) {
            return err(MISSING, "url needed");
        }
        long id = nextIcon++;
        icons.put(id, r.str("url"));
        return ok("iconid", id);
    }

    String icon(User u, Req r) {
        String url = icons.get((long) u.iconId);
        return url != null ? url : r.base + "img/icon_" + u.iconId + "_140x140.png";
    }

    // ---------------------------------------------------------------- family

    private Object userList(Req r) {
        int home;
        if ("1".equals(r.str("devicetype")) || "2".equals(r.str("devicetype"))) {
            Device d = devices.get(r.str("devicetype") + "/" + r.str("deviceno"));
            home = d == null ? 0 : d.homeId;
        } else {
            int code = check(r);
            if (code != 0) {
                return err(code, "accesstoken invalid");
            }
            home = home(r);
        }
        List<JsonObject> list = new ArrayList<>();
        User me = user(r);
        for (User u : users.values()) {
            if ((home != 0 && u.homeId == home) || u == me) {
                JsonObject j = o("user_id", "" + u.id, "user_name", u.name, "nick_name", u.nick,
                        "icon_url", o("140x140", icon(u, r)), "is_super_user", u.superUser ? 1 : 0,
                        "status", srv.chat.isOnline(u.id) ? 1 : 0);
                list.add(u == me ? 0 : list.size(), j);
            }
        }
        return ok("home_id", home, "total", list.size(), "user_list", list);
    }

    private Object addMember(Req r) {
        // The home's QR code carries "TOKEN" + its super user's id: his authority here, for his home.
        String token = r.str("accesstoken");
        User me = token.matches("TOKEN[0-9]+") ? users.get(Long.parseLong(token.substring(5))) : user(r);
        int code = check(r);
        if (me == null && code != 0) {
            return err(code, "accesstoken invalid");
        }
        int home = r.i("homeid", me == null ? 0 : me.homeId);
        if (me == null || !me.superUser || me.homeId != home) {
            return err(NOT_ALLOWED, "only the home's super user adds members");
        }
        if (!r.has("username") || !r.has("pwd")) {
            return err(MISSING, "username and pwd needed");
        }
        if (byName(r.str("username")) != null) {
            return err(9203, "user name already exists");
        }
        User u = newUser(r.str("username"), r.str("pwd"), home);
        u.nick = r.has("nickname") ? r.str("nickname") : u.name;
        u.gender = r.i("gender", 1);
        u.iconId = r.i("iconid", 1);
        if (r.has("birthday")) {
            u.birthday = r.str("birthday");
        }
        return ok("user_id", "" + u.id);
    }

    private Object getRight(Req r) {
        User u = target(r, false);
        if (u == null) {
            return err(NOT_ALLOWED, "no such user in your home");
        }
        // No rights set yet: no worktime at all (the app reads a missing list as "no limits";
        // what it sets itself is never empty, at least the all-day period of day 0).
        return u.worktime.isEmpty() ? ok() : ok("worktime", u.worktime);
    }

    private Object setRight(Req r) {
        User u = target(r, true);
        if (u == null) {
            return err(NOT_ALLOWED, "only the home's super user sets rights");
        }
        JsonElement w = r.json.get("worktime");
        u.worktime = w != null && w.isJsonArray() ? w.getAsJsonArray() : new JsonArray();
        return ok();
    }

    private Object applyRelevance(Req r) {
        User me = user(r);
        int home = r.i("homeid", 0);
        if (me == null) {
            return err(9021, "sign in first");
        }
        if (!homes.containsKey(home)) {
            return err(NOT_FOUND, "no such home");
        }
        if (me.homeId == home) {
            return err(NOT_ALLOWED, "already in this home");
        }
        applies.removeIf(a -> a.userId == me.id && a.homeId == home && a.status == 1);
        Apply a = new Apply();
        a.id = nextApply++;
        a.userId = me.id;
        a.homeId = home;
        applies.add(a);
        for (User u : users.values()) {
            if (u.homeId == home && u.superUser) {
                srv.chat.push(u.id, 0, o("message_type", 1101, "userid", u.id, "relevance_id", a.id, "apply_user_id", me.id));
            }
        }
        return ok();
    }

    private Object applyList(Req r) {
        int home = r.i("homeid", home(r));
        List<JsonObject> list = new ArrayList<>();
        for (Apply a : applies) {
            User u = users.get(a.userId);
            if (a.homeId == home && home == home(r)) {
                list.add(o("relevance_id", a.id, "status", a.status, "user_id", "" + u.id, "user_name", u.name,
                        "nick_name", u.nick, "icon_url", o("140x140", icon(u, r))));
            }
        }
        return ok("total", list.size(), "apply_list", list);
    }

    private Object approve(Req r) {
        User me = user(r);
        Apply a = applies.stream().filter(x -> x.id == r.l("relevanceid", -1)).findFirst().orElse(null);
        if (me == null || !me.superUser || a == null || a.homeId != me.homeId) {
            return err(NOT_ALLOWED, "only the home's super user approves");
        }
        if (a.status != 1) {
            return err(NOT_ALLOWED, "already decided");
        }
        boolean yes = r.i("result", 0) == 1;
        a.status = yes ? 2 : 3;
        User u = users.get(a.userId);
        if (yes) {
            u.homeId = a.homeId;
            u.superUser = false;
        }
        srv.chat.push(u.id, 0, o("message_type", 1102, "userid", u.id, "permission", yes ? 1 : 0));
        return ok();
    }

    private Object cancelRelevance(Req r) {
        User me = user(r);
        User u = r.has("userid") ? target(r, true) : me;
        if (u == null || u.homeId == 0 || u.homeId != r.i("homeid", u.homeId)) {
            return err(NOT_ALLOWED, "not a member of this home");
        }
        u.homeId = 0;
        u.superUser = false;
        return ok();
    }

    /** Signs this phone in as a user of the set-top box whose QR code it read. */
    private Object mobileRelationLogin(Req r) {
        Device stb = deviceById(r.l("deviceid", -1));
        User u = users.get(r.l("userid", -1));
        if (stb == null || u == null || stb.homeId == 0 || u.homeId != stb.homeId) {
            return err(9224, "phone and set-top box are not in the same home");
        }
        return loginInfo(u, open(u.id, callerDevice(r)), r);
    }

    /** Signs the set-top box whose QR code this phone read in as the phone's user. */
    private Object stbRelationLogin(Req r) {
        User me = user(r);
        if (me == null || me.homeId == 0) {
            return err(9021, "sign in first");
        }
        Device stb = device(r.str("deviceno"), r.has("devicetype") ? r.str("devicetype") : "1");
        if (stb.homeId != 0 && stb.homeId != me.homeId) {
            return err(9224, "phone and set-top box are not in the same home");
        }
        open(me.id, stb);
        return ok("message", "success");
    }

    // ---------------------------------------------------------------- lookups

    User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static JsonObject with(JsonObject j, String k, String v) {
        j.addProperty(k, v);
        return j;
    }
}
