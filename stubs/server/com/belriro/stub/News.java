/*
 * Part of the backend stand-in (see StubServer): news, topics and ads, comments, article
 * favourites, the web pages (the agreement and the shared article page), and the app's newest
 * version with its file.
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class News {

    private final StubServer server;

    News(StubServer server) {
        this.server = server;
    }

    JSONObject call(String path, Map<String, String> f) {
        switch (path) {
            case "exam/ad":
            case "store/ad":
            case "school/ad":
                return new JSONObject().fluentPut("ad_list", rows(server.db.getJSONObject("ads").getJSONArray(path.split("/")[0])));
            case "news/detail": {
                JSONObject item = item(Integer.parseInt(f.get("id")));
                JSONObject r = row(item);
                r.put("releasetime", item.getString("releasetime"));
                r.put("content", item.getString("content"));
                JSONArray links = rows(item.getJSONArray("links"));
                for (Object o : links) {
                    ((JSONObject) o).put("releasetime", item(((JSONObject) o).getIntValue("tid")).getString("releasetime"));
                }
                r.put("link_list", links);
                JSONArray comments = comments("article", f.get("id"), null);
                r.put("comment_num", String.valueOf(comments.size()));
                r.put("comment_list", new JSONArray(comments.subList(0, Math.min(5, comments.size()))));
                return r;
            }
            case "news/zhuanti_news":
                return new JSONObject().fluentPut("list", rows(item(Integer.parseInt(f.get("zhuanti_id"))).getJSONArray("topic_news")));
            case "app/version": {
                JSONObject app = server.db.getJSONObject("app");
                return new JSONObject(app).fluentPut("url", server.url() + "app/belriro-" + app.getString("version") + ".apk");
            }
            case "news/shenlun_area":
                return new JSONObject().fluentPut("list", rows(server.db.getJSONArray("shenlun_areas")));
            case "comment/ok": {
                JSONObject user = server.accounts.auth(f);
                String text = f.getOrDefault("text", "").trim();
                if (text.length() < 5) {
                    throw new StubServer.Refused(1, "评论至少5个字");
                }
                JSONObject c = new JSONObject();
                c.put("uid", user.getString("uid"));
                c.put("nickname", user.getString("nickname").isEmpty() ? user.getString("username") : user.getString("nickname"));
                c.put("mod", f.get("mod"));
                c.put("tid", f.get("tid"));
                c.put("content", text);
                c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                c.put("ups_num", 0);
                server.db.getJSONArray("comments").add(0, c);
                return new JSONObject().fluentPut("comment_num", String.valueOf(comments(f.get("mod"), f.get("tid"), null).size()));
            }
            case "comment/lists":
                return page(comments(f.get("mod"), f.get("tid"), null), f);
            case "comment/my":
                return page(comments(null, null, server.accounts.auth(f).getString("uid")), f);
            case "user/has_fav":
                return new JSONObject().fluentPut("has_fav", favs(f).contains(f.get("id")) ? 1 : 0);
            case "user/to_fav": {
                JSONArray favs = favs(f);
                if (!favs.remove(f.get("id"))) {
                    favs.add(f.get("id"));
                }
                return new JSONObject().fluentPut("has_fav", favs.contains(f.get("id")) ? 1 : 0);
            }
            default:
                return null;
        }
    }

    /** A web page at /web/: the service agreement, or an article as shared. */
    String page(String path, Map<String, String> f) {
        if (path.equals("news/agree")) {
            return "<html><body><h2>示例服务协议</h2><p>使用本应用即表示您同意本协议。</p></body></html>";
        }
        if (path.equals("news") && f.containsKey("id")) {
            JSONObject item = item(Integer.parseInt(f.get("id")));
            return "<html><body><h2>" + item.getString("subject") + "</h2>" + item.getString("content") + "</body></html>";
        }
        return null;
    }

    private JSONArray favs(Map<String, String> f) {
        return StubServer.list(server.accounts.auth(f), "news_favs");
    }

    private static JSONObject page(JSONArray all, Map<String, String> f) {
        int start = Integer.parseInt(f.getOrDefault("start", "0"));
        int end = Math.min(all.size(), start + Integer.parseInt(f.getOrDefault("limit", "20")));
        return new JSONObject().fluentPut("list", new JSONArray(all.subList(Math.min(start, end), end)))
                .fluentPut("total", all.size());
    }

    /** Comments, newest first, of an item or of a user. */
    private JSONArray comments(String mod, String tid, String uid) {
        JSONArray out = new JSONArray();
        for (Object o : server.db.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            if (uid != null ? uid.equals(c.getString("uid")) : mod.equals(c.getString("mod")) && tid.equals(c.getString("tid"))) {
                out.add(c);
            }
        }
        return out;
    }

    JSONObject item(int tid) {
        return StubServer.row(server.db.getJSONArray("news"), "tid", tid, "没有这篇文章");
    }

    /** The list rows of these items: tid, setlink, digest, subject, linkurl, pic_url, resume. */
    JSONArray rows(JSONArray tids) {
        JSONArray out = new JSONArray();
        for (Object tid : tids) {
            out.add(row(item((Integer) tid)));
        }
        return out;
    }

    private JSONObject row(JSONObject item) {
        JSONObject r = new JSONObject();
        for (String key : new String[]{"tid", "setlink", "digest", "subject", "linkurl", "resume"}) {
            r.put(key, item.get(key));
        }
        r.put("pic_url", server.img("news" + item.getIntValue("tid")));
        return r;
    }
}
