/*
 * Part of the backend stand-in (see StubServer): the web service's accounts — log in, register,
 * forgotten password, profile changes, third-party sign-in, linking and unlinking — and the Weibo and WeChat
 * web APIs that the sign-in stand-ins lead to. SMS and e-mail codes go to the server's outbox.
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves account calls from the server's in-memory users array, and answers the Weibo and WeChat
 * profile calls from the name carried in the token or code rather than from those services' own
 * records.
 */
class Accounts {

    /** Seconds before a code can be sent again to the same mobile or address. */
    static final int LIMIT = 60;

    private final StubServer server;
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Random random = new Random();

    Accounts(StubServer server) {
        this.server = server;
    }

    void reset() {
        sentAt.clear();
    }

    /** The reply of a web-service call, or null for a path it does not serve. */
    JSONObject call(String path, Map<String, String> f) {
        switch (path) {
            case "user/login": {
                JSONObject user = find(f.get("account"));
                if (user == null || !user.getString("pass").equals(f.get("password"))) {
                    throw new StubServer.Refused(1, "账号或密码不正确");
                }
                return login(user);
            }
            case "user/register":
                return register(f);
            case "user/forget_password":
                return forgetPassword(f);
            case "user/modify_email":
                return modify(f, "email");
            case "user/modify_mobile":
                return modify(f, "mobile");
            case "user/modify_other": {
                JSONObject user = auth(f);
                String key = f.get("key");
                String value = f.get("value").trim();
                if (!key.equals("username") && !key.equals("nickname")) {
                    throw new StubServer.Refused(1, "不能修改这一项");
                }
                if (value.isEmpty()) {
                    throw new StubServer.Refused(1, "不能为空");
                }
                if (key.equals("username") && find(value) != null && find(value) != user) {
                    throw new StubServer.Refused(1, "这个昵称已被使用");
                }
                user.put(key, value);
                return new JSONObject().fluentPut("value", value);
            }
            case "user/sso_login": {
                JSONObject user = bySso(f.get("sso_type"), f.get("sso_uid"));
                if (user == null) {
                    throw new StubServer.Refused(2, "该账号尚未绑定学宝账号");
                }
                return login(user);
            }
            case "user/sso_bind": {
                JSONObject user = auth(f);
                JSONObject other = bySso(f.get("sso_type"), f.get("sso_uid"));
                if (other != null && other != user) {
                    throw new StubServer.Refused(1, "该账号已绑定其他学宝账号");
                }
                link(user, f.get("sso_type"), f.get("sso_uid"));
                return new JSONObject();
            }
            case "user/sso_unbind": {
                JSONObject user = auth(f);
                String type = f.get("sso_type");
                if (type == null || user.getJSONObject("sso").remove(type) == null) {
                    throw new StubServer.Refused(1, "该账号尚未绑定");
                }
                List<String> bind = new ArrayList<>(Arrays.asList(user.getString("bind").split(",")));
                bind.remove(type);
                user.put("bind", String.join(",", bind));
                return new JSONObject();
            }
            default:
                return null;
        }
    }

    private JSONObject register(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (find(mobile) != null) {
            throw new StubServer.Refused(2, "该手机号已注册");
        }
        switch (f.get("step")) {
            case "1":
                return new JSONObject();
            case "2":
                return sendCode(mobile);
            default: {
                checkCode(mobile, f.get("code"));
                checkPassword(f.get("password"));
                JSONArray users = server.db.getJSONArray("users");
                int uid = users.size() + 1;
                JSONObject user = new JSONObject();
                user.put("uid", uid);
                user.put("username", mobile);
                user.put("nickname", "");
                user.put("mobile", mobile);
                user.put("email", "");
                user.put("gender", "0");
                user.put("pass", f.get("password"));
                user.put("union_id", "union" + uid);
                user.put("bind", "");
                user.put("sso", new JSONObject());
                users.add(user);
                if (!"0".equals(f.getOrDefault("sso_type", "0")) && !f.getOrDefault("sso_uid", "").isEmpty()
                        && bySso(f.get("sso_type"), f.get("sso_uid")) == null) {
                    link(user, f.get("sso_type"), f.get("sso_uid"));
                }
                server.outbox.remove(mobile);
                return login(user);
            }
        }
    }

    private JSONObject forgetPassword(Map<String, String> f) {
        String mobile = f.get("mobile");
        JSONObject user = find(mobile);
        if (user == null || !mobile.equals(user.getString("mobile"))) {
            throw new StubServer.Refused(1, "该手机号尚未注册");
        }
        switch (f.get("step")) {
            case "1":
                return new JSONObject();
            case "2":
                return sendCode(mobile);
            case "3":
                checkCode(mobile, f.get("code"));
                return new JSONObject();
            default:
                checkCode(mobile, f.get("code"));
                checkPassword(f.get("password"));
                user.put("pass", f.get("password"));
                server.outbox.remove(mobile);
                return login(user);
        }
    }

    /** Changes the e-mail or the mobile (key): check, send the code there, then verify and change. */
    private JSONObject modify(Map<String, String> f, String key) {
        JSONObject user = auth(f);
        checkOldPassword(user, f);
        String to = f.get(key);
        if (key.equals("email") && !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubServer.Refused(1, "邮箱格式不正确");
        }
        if (find(to) != null) {
            throw key.equals("email") ? new StubServer.Refused(1, "该邮箱已被使用") : new StubServer.Refused(2, "该手机号已注册");
        }
        switch (f.get("step")) {
            case "1":
                return new JSONObject();
            case "2":
                return sendCode(to);
            default:
                checkCode(to, f.get("code"));
                user.put(key, to);
                server.outbox.remove(to);
                return new JSONObject();
        }
    }

    /** Sends a new code unless one went out less than LIMIT seconds ago (error 3 with the wait). */
    private JSONObject sendCode(String to) {
        long now = System.currentTimeMillis();
        Long last = sentAt.get(to);
        if (last != null && now - last < LIMIT * 1000L) {
            int wait = (int) (LIMIT - (now - last) / 1000);
            throw new StubServer.Refused(3, "发送太频繁，请" + wait + "秒后再试").with("limit", wait);
        }
        sentAt.put(to, now);
        server.outbox.put(to, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().fluentPut("limit", LIMIT);
    }

    private void checkCode(String to, String code) {
        if (code == null || !code.equals(server.outbox.get(to))) {
            throw new StubServer.Refused(1, "验证码不正确");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw new StubServer.Refused(1, "密码至少6位");
        }
    }

    private static void checkOldPassword(JSONObject user, Map<String, String> f) {
        if (!user.getString("pass").equals(f.get("old_password"))) {
            throw new StubServer.Refused(1, "登录密码不正确");
        }
    }

    private static void link(JSONObject user, String type, String ssoUid) {
        user.getJSONObject("sso").put(type, ssoUid);
        String bind = user.getString("bind");
        user.put("bind", bind.isEmpty() ? type : bind + "," + type);
    }

    /** The login fields of the reply; "password" is the credential later calls send. */
    private JSONObject login(JSONObject user) {
        JSONObject r = new JSONObject();
        for (String key : new String[]{"uid", "username", "nickname", "mobile", "email", "gender", "bind", "union_id"}) {
            r.put(key, user.getString(key));
        }
        r.put("password", token(user));
        r.put("has_password", "1");
        r.put("avatar_ts", "0");
        r.put("jifen", user.getDoubleValue("jifen"));
        r.put("money", user.getDoubleValue("money"));
        return r;
    }

    private static String token(JSONObject user) {
        return DigestUtils.md5Hex("token" + user.getString("uid") + user.getString("pass"));
    }

    /** The user of a web-service call that sends uid and password (the login's credential). */
    JSONObject auth(Map<String, String> f) {
        for (Object o : server.db.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("uid").equals(f.get("uid")) && token(user).equals(f.get("password"))) {
                return user;
            }
        }
        throw new StubServer.Refused(1, "请先登录");
    }

    /** The user with this mobile, username or e-mail. */
    private JSONObject find(String account) {
        for (Object o : server.db.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (account != null && !account.isEmpty() && (account.equals(user.getString("mobile"))
                    || account.equals(user.getString("username")) || account.equals(user.getString("email")))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject bySso(String type, String ssoUid) {
        for (Object o : server.db.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (ssoUid != null && ssoUid.equals(user.getJSONObject("sso").getString(type))) {
                return user;
            }
        }
        return null;
    }

    /** The user that an RPC call names by union_id, or null. */
    JSONObject byUnionId(String unionId) {
        for (Object o : server.db.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("union_id").equals(unionId)) {
                return user;
            }
        }
        return null;
    }

    /** Weibo's users/show and WeChat's sns/ API: the account name travels in the token or code. */
    JSONObject provider(String path, Map<String, String> f) {
        switch (path) {
            case "weibo/2/users/show.json":
                if (f.getOrDefault("access_token", "").isEmpty()) {
                    return new JSONObject().fluentPut("error_code", "21332").fluentPut("error", "invalid_access_token");
                }
                // Unlike Weibo, which returns the profile of the user the uid names, screen_name
                // here is the access token itself (the URL-encoded account name), and gender is
                // always m.
                return new JSONObject().fluentPut("id", f.get("uid")).fluentPut("screen_name", f.get("access_token"))
                        .fluentPut("gender", "m");
            case "weixin/sns/oauth2/access_token": {
                String name = f.getOrDefault("code", "");
                if (name.isEmpty()) {
                    return new JSONObject().fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code");
                }
                // WeChat's endpoint also takes appid and secret and returns expires_in,
                // refresh_token and scope; here only the code is read, and the openid is the first
                // 16 hex digits of the name's MD5, so one name always gets one openid.
                return new JSONObject().fluentPut("access_token", URLEncoder.encode(name, StandardCharsets.UTF_8))
                        .fluentPut("openid", "wx" + DigestUtils.md5Hex(name).substring(0, 16));
            }
            case "weixin/sns/userinfo": {
                String name = f.get("access_token");
                // WeChat's userinfo returns the profile of the openid's user; here nickname is
                // whatever access token came in, sex is always 1, and headimgurl points at this
                // server's avatar path.
                return new JSONObject().fluentPut("openid", f.get("openid")).fluentPut("nickname", name)
                        .fluentPut("sex", 1).fluentPut("headimgurl", server.url() + "avatar/" + f.get("openid"));
            }
            default:
                return null;
        }
    }
}
