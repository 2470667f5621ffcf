/*
 * Part of the backend stand-in (see StubServer): the school RPC — course tags, courses with their
 * lessons and reviews, course orders (待付款 → 已付款, or 已取消) with the period filter, and the
 * user's courses; a paid order makes the user a student of its course.
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class School {

    static final int NOT_PAID = 1, PAID = 2, CANCELLED = 3;
    private static final String[] STATES = {"", "待付款", "已付款", "已取消"};
    private static final Map<String, Integer> PERIODS = new HashMap<>();

    static {
        PERIODS.put("oneWeek", 7);
        PERIODS.put("twoWeeks", 14);
        PERIODS.put("oneMonth", 30);
        PERIODS.put("twoMonths", 60);
        PERIODS.put("threeMonths", 90);
    }

    private final StubServer server;

    School(StubServer server) {
        this.server = server;
    }

    JSONObject call(String method, JSONArray p, JSONObject user) {
        switch (method) {
            case "ctags":
                return new JSONObject().fluentPut("ctags", server.db.getJSONArray("ctags"));
            case "courses": {
                int tag = p.getJSONObject(0).getIntValue("tag");
                JSONArray out = new JSONArray();
                for (Object o : server.db.getJSONArray("courses")) {
                    JSONObject c = (JSONObject) o;
                    if (tag == 0 || c.getIntValue("tag") == tag) {
                        out.add(row(c));
                    }
                }
                int start = Math.min(out.size(), p.getJSONObject(0).getIntValue("start"));
                int end = Math.min(out.size(), start + p.getJSONObject(0).getIntValue("limit"));
                return new JSONObject().fluentPut("courses", new JSONArray(out.subList(start, end)));
            }
            case "course": {
                JSONObject c = course(p.getIntValue(0));
                return new JSONObject().fluentPut("course", row(c).fluentPut("about", c.get("about")))
                        .fluentPut("isStudent", user != null && StubServer.list(user, "courses").contains(c.getInteger("id")) ? 1 : 0)
                        .fluentPut("reviewNum", reviews(c.getIntValue("id")).size())
                        .fluentPut("previewLesson", new JSONObject().fluentPut("vid", c.get("previewVid")));
            }
            case "lesson.lists": {
                JSONArray tree = new JSONArray();
                for (Object o : course(p.getIntValue(0)).getJSONArray("chapters")) {
                    JSONObject chapter = (JSONObject) o;
                    tree.add(new JSONObject().fluentPut("title", chapter.get("title")).fluentPut("childList", chapter.get("lessons")));
                }
                return new JSONObject().fluentPut("lessonTree", tree);
            }
            case "course.reviews": {
                JSONArray all = reviews(p.getIntValue(0));
                return new JSONObject().fluentPut("reviews", all).fluentPut("total", all.size());
            }
            case "order.prepare": {
                JSONObject c = course(p.getIntValue(1));
                if (StubServer.list(StubServer.need(user), "courses").contains(c.getInteger("id"))) {
                    throw new StubServer.Refused(1, "您已购买过这门课程");
                }
                JSONObject order = new JSONObject().fluentPut("orderId", "S" + server.nextId()).fluentPut("courseId", c.get("id"))
                        .fluentPut("title", c.get("title")).fluentPut("price", c.get("price")).fluentPut("status", NOT_PAID)
                        .fluentPut("ms", System.currentTimeMillis());
                StubServer.list(user, "course_orders").add(order);
                return new JSONObject().fluentPut("orderId", order.get("orderId"));
            }
            case "order.pay": {
                JSONObject order = order(StubServer.need(user), p.getString(0));
                if (order.getIntValue("status") != NOT_PAID) {
                    throw new StubServer.Refused(1, "订单不是待付款状态");
                }
                if (server.payPaid) {
                    order.put("status", PAID);
                    StubServer.list(user, "courses").add(order.getInteger("courseId"));
                    JSONObject c = course(order.getIntValue("courseId"));
                    c.put("studentNum", c.getIntValue("studentNum") + 1);
                }
                return new JSONObject().fluentPut("paid", server.payPaid ? 1 : 0);
            }
            case "order.cancel": {
                JSONObject order = order(StubServer.need(user), p.getString(0));
                if (order.getIntValue("status") != NOT_PAID) {
                    throw new StubServer.Refused(1, "只能取消待付款的订单");
                }
                order.put("status", CANCELLED);
                return new JSONObject();
            }
            case "order.lists": {
                JSONObject q = p.getJSONObject(0);
                Integer days = PERIODS.get(q.getString("ltime"));
                JSONArray out = new JSONArray();
                for (Object o : StubServer.list(StubServer.need(user), "course_orders")) {
                    JSONObject order = (JSONObject) o;
                    boolean inPeriod = days == null || order.getLongValue("ms") > System.currentTimeMillis() - days * 86400000L;
                    if (inPeriod && (q.getIntValue("status") == 0 || order.getIntValue("status") == q.getIntValue("status"))) {
                        out.add(0, new JSONObject(order).fluentPut("statusText", STATES[order.getIntValue("status")])
                                .fluentPut("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.getLongValue("ms")))));
                    }
                }
                return new JSONObject().fluentPut("orders", out);
            }
            case "course.mine": {
                JSONArray out = new JSONArray();
                for (Object id : StubServer.list(StubServer.need(user), "courses")) {
                    out.add(row(course((Integer) id)));
                }
                return new JSONObject().fluentPut("courses", out);
            }
            default:
                return null;
        }
    }


    private JSONObject course(int id) {
        return StubServer.row(server.db.getJSONArray("courses"), "id", id, "没有这门课程");
    }

    private JSONObject order(JSONObject user, String id) {
        return StubServer.row(StubServer.list(user, "course_orders"), "orderId", id, "没有这个订单");
    }

    private JSONArray reviews(int courseId) {
        JSONArray out = new JSONArray();
        for (Object o : server.db.getJSONArray("course_reviews")) {
            if (((JSONObject) o).getIntValue("course_id") == courseId) {
                out.add(o);
            }
        }
        return out;
    }

    /** A course as the lists show it. */
    private JSONObject row(JSONObject c) {
        int lessons = 0;
        for (Object o : c.getJSONArray("chapters")) {
            lessons += ((JSONObject) o).getJSONArray("lessons").size();
        }
        String img = server.img("course" + c.get("id"));
        return new JSONObject().fluentPut("id", c.get("id")).fluentPut("title", c.get("title")).fluentPut("subtitle", c.get("subtitle"))
                .fluentPut("price", c.get("price")).fluentPut("lessonNum", lessons).fluentPut("studentNum", c.get("studentNum"))
                .fluentPut("largePicture", img).fluentPut("smallPicture", img).fluentPut("middlePicture", img);
    }
}
