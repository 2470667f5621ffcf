/*
 * Stand-in for the app's backend, which is not here: a small HTTP server on this machine with
 * in-memory state, seeded from stubs/server/seed.json. It serves the web service (/api/), the three
 * signed RPC endpoints (/store/rpc, /exam/rpc, /school/rpc), web pages (/web/), placeholder images
 * (/img/, /avatar/) and the Weibo and WeChat web APIs the sign-in stand-ins lead to (/weibo/,
 * /weixin/). Tests and the start command start it and point the app's settings at url().
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

    /** Thrown by a handler to refuse a call: code goes to the reply's error (or code) field. */
    public static class Refused extends RuntimeException {
        final int code;
        final JSONObject extra = new JSONObject();
        boolean top = false;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }

        /** An RPC refusal told by the reply's code and message, not by data.error. */
        public Refused top() {
            top = true;
            return this;
        }

        /** A field the refusal's reply carries besides the message. */
        Refused with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    private static StubServer running;

    private HttpServer http;
    /** The state: seed.json as loaded, then changed by the calls. */
    public JSONObject db;
    /** Codes sent by SMS or e-mail, by mobile or address: the newest one. */
    public final Map<String, String> outbox = new LinkedHashMap<>();
    /** The payment stand-in answers unpaid unless test code sets this. */
    public boolean payPaid = false;
    /** Calls that test code makes the server refuse, by path or RPC method. */
    public final Map<String, Refused> refusals = new LinkedHashMap<>();

    final Accounts accounts = new Accounts(this);
    final News news = new News(this);
    final Exam exam = new Exam(this);
    public final Store store = new Store(this);
    final School school = new School(this);
    private int lastId = 1000;

    /** The one server of this JVM, started on first use and reset to the seed. */
    public static synchronized StubServer start() {
        if (running == null) {
            running = new StubServer();
            try {
                running.http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            running.http.createContext("/", running::handle);
            running.http.start();
        }
        running.reset();
        return running;
    }

    public synchronized void reset() {
        try {
            db = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        outbox.clear();
        payPaid = false;
        refusals.clear();
        accounts.reset();
    }

    public void stop() {
        http.stop(0);
        running = null;
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = form(ex.getRequestURI().getRawQuery());
        form.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.startsWith("/api/")) {
                json(ex, web(path.substring(5), form));
            } else if (path.startsWith("/weibo/") || path.startsWith("/weixin/")) {
                json(ex, accounts.provider(path.substring(1), form));
            } else if (path.endsWith("/rpc")) {
                json(ex, rpc(path.substring(1, path.length() - 4), form));
            } else if (path.startsWith("/web/") && news.page(path.substring(5), form) != null) {
                send(ex, 200, "text/html; charset=utf-8", news.page(path.substring(5), form).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/app/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("placeholder package " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") || path.startsWith("/avatar/")) {
                image(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The web service: a flat reply {error, errmsg, ...}. */
    private JSONObject web(String path, Map<String, String> form) {
        JSONObject reply;
        try {
            if (refusals.containsKey(path)) {
                throw refusals.get(path);
            }
            reply = accounts.call(path, form);
            if (reply == null) {
                reply = news.call(path, form);
            }
            if (reply == null) {
                throw new Refused(404, "没有这个接口：" + path);
            }
            reply.put("error", 0);
        } catch (Refused r) {
            reply = new JSONObject(r.extra);
            reply.put("error", r.code);
            reply.put("errmsg", r.getMessage());
        }
        return reply;
    }

    /**
     * The signed RPC: data = [[mac, "local", secs, union_id], [method, params...]],
     * signature = MD5("SIGN_SALT_PLACEHOLDER" + data). Reply {code, message, data: {error, message, ...}};
     * when code is not 0, data is the message.
     */
    private JSONObject rpc(String area, Map<String, String> form) {
        JSONObject reply = new JSONObject();
        String data = form.getOrDefault("data", "");
        if (!DigestUtils.md5Hex("SIGN_SALT_PLACEHOLDER" + data).equals(form.get("signature"))) {
            reply.put("code", 1);
            reply.put("message", "签名错误");
            reply.put("data", "签名错误");
            return reply;
        }
        JSONArray call = JSON.parseArray(data);
        String unionId = call.getJSONArray(0).getString(3);
        JSONArray params = call.getJSONArray(1);
        String method = params.getString(0);
        params.remove(0);
        JSONObject user = accounts.byUnionId(unionId);
        try {
            if (refusals.containsKey(method)) {
                throw refusals.get(method);
            }
            JSONObject result = rpcCall(area, method, params, user);
            if (result == null) {
                throw new Refused(404, "没有这个方法：" + method);
            }
            result.put("error", 0);
            reply.put("code", 0);
            reply.put("data", result);
        } catch (Refused r) {
            JSONObject result = new JSONObject(r.extra);
            result.put("error", r.code);
            result.put("message", r.getMessage());
            reply.put("code", r.top ? r.code : 0);
            reply.put("message", r.getMessage());
            reply.put("data", r.top ? r.getMessage() : result);
        }
        return reply;
    }

    private JSONObject rpcCall(String area, String method, JSONArray params, JSONObject user) {
        switch (area) {
            case "exam":
                return exam.call(method, params, user);
            case "store":
                return store.call(method, params, user);
            case "school":
                return school.call(method, params, user);
            default:
                return null;
        }
    }

    /** A new id for a record the server makes (exercises, orders, ...). */
    int nextId() {
        return ++lastId;
    }

    /** The user of an RPC call that needs one. */
    static JSONObject need(JSONObject user) {
        if (user == null) {
            throw new Refused(401, "请先登录");
        }
        return user;
    }

    /** A user's list (cart, orders, favourites, ...), made on first use. */
    static JSONArray list(JSONObject user, String key) {
        if (!user.containsKey(key)) {
            user.put(key, new JSONArray());
        }
        return user.getJSONArray(key);
    }

    /** The row whose key holds value, else a refusal with the message. */
    static JSONObject row(JSONArray rows, String key, Object value, String missing) {
        for (Object o : rows) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        throw new Refused(1, missing);
    }

    /** A placeholder picture: a solid square in a colour of its name. */
    private void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** The address of a placeholder picture. */
    String img(String name) {
        return url() + "img/" + name + ".png";
    }

    private static void json(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
