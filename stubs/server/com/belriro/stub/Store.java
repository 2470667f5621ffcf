/*
 * Part of the backend stand-in (see StubServer): the store RPC — categories, books with specs and
 * stock, reviews, favourites, the cart, addresses, checkout with shipping, and orders, which move
 * through 待付款 → 已付款 → 待收货 → 已完成 (or 已关闭). The payment stand-in answers unpaid unless
 * test code sets StubServer.payPaid; ship() is the merchant's step.
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Store {

    /** Order states; order.lists takes them as its status (0: all). */
    static final int NOT_PAID = 1, PAID = 2, SHIPPED = 3, DONE = 4, CLOSED = 5;
    private static final String[] STATES = {"", "待付款", "已付款", "待收货", "已完成", "已关闭"};

    private final StubServer server;

    Store(StubServer server) {
        this.server = server;
    }

    JSONObject call(String method, JSONArray p, JSONObject user) {
        switch (method) {
            case "tag.lists":
                return new JSONObject().fluentPut("tags", server.db.getJSONArray("tags"));
            case "product.lists": {
                JSONObject q = p.getJSONObject(0);
                int tag = q.getIntValue("tag_id");
                JSONArray out = new JSONArray();
                for (Object o : server.db.getJSONArray("products")) {
                    JSONObject g = (JSONObject) o;
                    if ("1".equals(q.getString("tj")) ? g.getBooleanValue("tj") : tag == 0 || g.getIntValue("tag") == tag
                            || parentTag(g.getIntValue("tag")) == tag) {
                        out.add(product(g));
                    }
                }
                return new JSONObject().fluentPut("products", page(out, q));
            }
            case "product.detail": {
                JSONObject g = goods(p.getIntValue(0));
                JSONObject r = new JSONObject().fluentPut("product", product(g).fluentPut("text", g.get("text")));
                int[] counts = new int[4];
                for (Object o : reviews(g.getIntValue("id"), "")) {
                    counts[0]++;
                    counts[band(((JSONObject) o).getIntValue("star"))]++;
                }
                r.put("comment", new JSONObject().fluentPut("star", counts[0]).fluentPut("hao", counts[1])
                        .fluentPut("zhong", counts[2]).fluentPut("cha", counts[3]));
                r.put("rule_item_list", g.getJSONArray("rules"));
                JSONArray details = new JSONArray();
                for (Object o : g.getJSONArray("details")) {
                    JSONObject d = (JSONObject) o;
                    details.add(new JSONObject(d).fluentPut("logo", server.img("goods" + g.get("id") + "_" + d.get("id"))));
                }
                r.put("rule_detail_list", details);
                return r;
            }
            case "product.reviews": {
                JSONObject q = p.getJSONObject(0);
                JSONArray all = reviews(q.getIntValue("product_id"), q.getString("star"));
                return new JSONObject().fluentPut("reviews", page(all, q)).fluentPut("total", all.size());
            }
            case "collect.check":
                return new JSONObject().fluentPut("result", StubServer.list(StubServer.need(user), "collects").contains(p.getInteger(0)) ? 1 : 0);
            case "collect.toggle": {
                JSONArray collects = StubServer.list(StubServer.need(user), "collects");
                goods(p.getIntValue(0));
                if (!collects.remove(p.getInteger(0))) {
                    collects.add(p.getInteger(0));
                }
                return new JSONObject().fluentPut("result", collects.contains(p.getInteger(0)) ? 1 : 0);
            }
            case "collect.batch_add":
                for (Object id : p.getJSONArray(0)) {
                    Integer goodsId = Integer.valueOf(id.toString());
                    if (!StubServer.list(StubServer.need(user), "collects").contains(goodsId)) {
                        StubServer.list(user, "collects").add(goodsId);
                    }
                }
                return new JSONObject();
            case "collect.lists": {
                JSONArray out = new JSONArray();
                for (Object id : StubServer.list(StubServer.need(user), "collects")) {
                    JSONObject g = goods((Integer) id);
                    out.add(0, new JSONObject().fluentPut("product", new JSONObject().fluentPut("id", g.getString("id"))
                            .fluentPut("name", g.get("name")).fluentPut("money", g.getString("money"))
                            .fluentPut("middle_picture", server.img("goods" + g.get("id")))));
                }
                return new JSONObject().fluentPut("info_list", page(out, p.getJSONObject(0)));
            }
            case "user.cart_num": {
                int num = 0;
                for (Object o : StubServer.list(StubServer.need(user), "cart")) {
                    num += ((JSONObject) o).getIntValue("num");
                }
                return new JSONObject().fluentPut("num", num);
            }
            case "cart.add":
                return new JSONObject().fluentPut("result", addToCart(StubServer.need(user), p.getIntValue(0), p.getIntValue(1), p.getString(2)));
            case "cart.lists": {
                JSONArray rows = new JSONArray();
                for (Object o : StubServer.list(StubServer.need(user), "cart")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject g = goods(c.getIntValue("product_id"));
                    rows.add(new JSONObject().fluentPut("id", c.get("id")).fluentPut("num", c.get("num"))
                            .fluentPut("item_key", c.get("item_key")).fluentPut("status", c.get("status"))
                            .fluentPut("max_num", stock(g, c.getString("item_key")))
                            .fluentPut("item_name_list", labels(g, c.getString("item_key")))
                            .fluentPut("product", new JSONObject().fluentPut("id", g.get("id")).fluentPut("name", g.get("name"))
                                    .fluentPut("middle_picture", server.img("goods" + g.get("id")))
                                    .fluentPut("money", price(g, c.getString("item_key")))));
                }
                return new JSONObject().fluentPut("cart_list", rows).fluentPut("summary", summary(user));
            }
            case "cart.modify": {
                JSONObject c = cartRow(StubServer.need(user), p.getIntValue(0));
                int max = stock(goods(c.getIntValue("product_id")), c.getString("item_key"));
                if (p.getIntValue(1) < 1 || p.getIntValue(1) > max) {
                    throw new StubServer.Refused(1, "库存不足");
                }
                c.put("num", p.getIntValue(1));
                return new JSONObject().fluentPut("summary", summary(user));
            }
            case "cart.delete":
                for (Object id : p.getJSONArray(0)) {
                    StubServer.list(StubServer.need(user), "cart").remove(cartRow(user, Integer.parseInt(id.toString())));
                }
                return new JSONObject().fluentPut("summary", summary(user));
            case "cart.select":
                for (Object id : p.getJSONArray(0)) {
                    cartRow(StubServer.need(user), Integer.parseInt(id.toString())).put("status", p.getIntValue(1));
                }
                return new JSONObject().fluentPut("summary", summary(user));
            case "user_address.fetch": {
                JSONObject a = null;
                for (Object o : StubServer.list(StubServer.need(user), "addresses")) {
                    JSONObject x = (JSONObject) o;
                    if (x.getIntValue("id") == p.getIntValue(0)) {
                        a = x;
                        break;
                    }
                    if (a == null || x.getIntValue("default") == 1) {
                        a = x;
                    }
                }
                return new JSONObject().fluentPut("address", a);
            }
            case "user_address.lists":
                return new JSONObject().fluentPut("address_list", StubServer.list(StubServer.need(user), "addresses"));
            case "user_address.add":
                return new JSONObject().fluentPut("address", saveAddress(StubServer.need(user), p.getJSONObject(0)));
            case "user_address.delete":
                StubServer.list(StubServer.need(user), "addresses").remove(address(user, p.getIntValue(0)));
                return new JSONObject();
            case "order.checkout":
                return checkout(StubServer.need(user), p.getJSONArray(0), p.getJSONObject(1));
            case "order.pay": {
                JSONObject o = order(StubServer.need(user), p.getString(0));
                if (o.getIntValue("status") != NOT_PAID) {
                    throw new StubServer.Refused(1, "订单不是待付款状态");
                }
                if (server.payPaid) {
                    o.put("status", PAID);
                }
                return new JSONObject().fluentPut("paid", server.payPaid ? 1 : 0);
            }
            default:
                return orders(method, p, user);
        }
    }

    /** The order methods of the store RPC. */
    private JSONObject orders(String method, JSONArray p, JSONObject user) {
        switch (method) {
            case "order.lists": {
                JSONObject q = p.getJSONObject(0);
                JSONArray out = new JSONArray();
                for (Object o : StubServer.list(StubServer.need(user), "orders")) {
                    JSONObject order = (JSONObject) o;
                    if (q.getIntValue("status") == 0 || order.getIntValue("status") == q.getIntValue("status")) {
                        out.add(0, view(order));
                    }
                }
                return new JSONObject().fluentPut("order_list", page(out, q));
            }
            case "order.detail": {
                JSONObject order = order(StubServer.need(user), p.getString(0));
                return new JSONObject().fluentPut("order", view(order)).fluentPut("product_list", order.get("items"));
            }
            case "order.cancel":
                move(order(StubServer.need(user), p.getString(0)), NOT_PAID, CLOSED, "只能取消待付款的订单");
                return new JSONObject();
            case "order.receive":
                move(order(StubServer.need(user), p.getString(0)), SHIPPED, DONE, "订单还没有发货");
                return new JSONObject();
            case "order.comment": {
                JSONObject order = order(StubServer.need(user), p.getString(0));
                if (order.getIntValue("status") != DONE || order.getBooleanValue("reviewed")) {
                    throw new StubServer.Refused(1, "这个订单已经点评过了或尚未完成").top();
                }
                for (Object o : p.getJSONArray(1)) {
                    JSONObject r = (JSONObject) o;
                    if (r.getString("text").trim().isEmpty() || r.getFloatValue("star") <= 0) {
                        throw new StubServer.Refused(1, "请对所有教材发表点评并打分").top();
                    }
                }
                for (Object o : p.getJSONArray(1)) {
                    JSONObject r = (JSONObject) o;
                    server.db.getJSONArray("reviews").add(0, new JSONObject().fluentPut("id", server.nextId())
                            .fluentPut("product_id", r.get("product_id")).fluentPut("star", Math.round(r.getFloatValue("star")))
                            .fluentPut("text", r.get("text")).fluentPut("user_name", user.getString("username"))
                            .fluentPut("created_time", now()));
                }
                order.put("reviewed", true);
                return new JSONObject();
            }
            case "order.tongji": {
                int[] n = new int[6];
                for (Object o : StubServer.list(StubServer.need(user), "orders")) {
                    n[0]++;
                    n[((JSONObject) o).getIntValue("status")]++;
                }
                return new JSONObject().fluentPut("all", n[0]).fluentPut("notpay", n[NOT_PAID]).fluentPut("paid", n[PAID])
                        .fluentPut("send", n[SHIPPED]).fluentPut("success", n[DONE]).fluentPut("close", n[CLOSED]);
            }
            default:
                return null;
        }
    }

    /** The merchant's step (no merchant app exists here): ships a paid order. */
    public void ship(String orderId) {
        for (Object u : server.db.getJSONArray("users")) {
            for (Object o : StubServer.list((JSONObject) u, "orders")) {
                if (((JSONObject) o).getString("id").equals(orderId)) {
                    move((JSONObject) o, PAID, SHIPPED, "订单未付款");
                }
            }
        }
    }

    private static void move(JSONObject order, int from, int to, String refusal) {
        if (order.getIntValue("status") != from) {
            throw new StubServer.Refused(1, refusal);
        }
        order.put("status", to);
    }

    private JSONObject checkout(JSONObject user, JSONArray items, JSONObject opt) {
        if (items.isEmpty()) {
            throw new StubServer.Refused(1, "请选择要购买的商品");
        }
        JSONArray shippings = server.db.getJSONArray("shippings");
        JSONObject shipping = shippings.getJSONObject(0);
        for (Object o : shippings) {
            if (((JSONObject) o).getIntValue("id") == opt.getIntValue("shipping_id")) {
                shipping = (JSONObject) o;
            }
        }
        double productMoney = 0;
        JSONArray lines = new JSONArray();
        for (Object o : items) {
            JSONArray item = (JSONArray) o;
            JSONObject g = goods(item.getIntValue(0));
            if (item.getIntValue(1) < 1 || item.getIntValue(1) > stock(g, item.getString(2))) {
                throw new StubServer.Refused(1, g.getString("name") + "库存不足");
            }
            double price = price(g, item.getString(2));
            productMoney += price * item.getIntValue(1);
            lines.add(new JSONObject().fluentPut("num", item.get(1)).fluentPut("item_key", item.get(2))
                    .fluentPut("item_name_list", labels(g, item.getString(2)))
                    .fluentPut("product", new JSONObject().fluentPut("id", g.get("id")).fluentPut("name", g.get("name"))
                            .fluentPut("middle_picture", server.img("goods" + g.get("id"))).fluentPut("money", price)));
        }
        double wlMoney = shipping.getDoubleValue("fee");
        JSONObject summary = new JSONObject().fluentPut("product_money", productMoney).fluentPut("wl_money", wlMoney)
                .fluentPut("money", productMoney + wlMoney);
        if (opt.getIntValue("submit") == 0) {
            return new JSONObject().fluentPut("shipping_list", shippings).fluentPut("summary", summary);
        }
        JSONObject a = address(user, opt.getIntValue("address_id"));
        JSONObject order = new JSONObject().fluentPut("id", String.valueOf(server.nextId())).fluentPut("status", NOT_PAID)
                .fluentPut("items", lines).fluentPut("text", opt.getString("text")).fluentPut("atime", now())
                .fluentPut("user_tname", a.get("name")).fluentPut("user_phone", a.get("mobile"))
                .fluentPut("user_address", a.getString("province_text") + a.getString("city_text") + a.getString("town_text") + a.getString("address"));
        order.putAll(summary);
        StubServer.list(user, "orders").add(order);
        if (opt.getIntValue("from_cart") == 1) {
            StubServer.list(user, "cart").removeIf(c -> ((JSONObject) c).getIntValue("status") == 1);
        }
        return new JSONObject().fluentPut("order_id", order.get("id")).fluentPut("amount", order.get("money"));
    }

    /** An order as the lists and the detail show it, with the actions its state allows. */
    private static JSONObject view(JSONObject order) {
        int s = order.getIntValue("status");
        JSONObject v = new JSONObject();
        for (String key : new String[]{"id", "money", "wl_money", "product_money", "atime", "user_tname", "user_phone", "user_address", "text"}) {
            v.put(key, order.get(key));
        }
        v.put("status", s);
        v.put("state_html", "<font color='#E53935'>" + STATES[s] + "</font>");
        v.put("can_paid", s == NOT_PAID ? "1" : "0");
        v.put("can_close", s == NOT_PAID ? "1" : "0");
        v.put("can_receive", s == SHIPPED ? "1" : "0");
        v.put("can_review", s == DONE && !order.getBooleanValue("reviewed") ? "1" : "0");
        v.put("product_list", order.get("items"));
        return v;
    }

    private JSONObject order(JSONObject user, String id) {
        return StubServer.row(StubServer.list(user, "orders"), "id", id, "没有这个订单");
    }

    private int addToCart(JSONObject user, int goodsId, int num, String itemKey) {
        JSONObject g = goods(goodsId);
        if (!g.getJSONArray("details").isEmpty() && detail(g, itemKey) == null) {
            throw new StubServer.Refused(1, "请选择规格");
        }
        for (Object o : StubServer.list(user, "cart")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("product_id") == goodsId && c.getString("item_key").equals(itemKey)) {
                num += c.getIntValue("num");
                if (num > stock(g, itemKey)) {
                    return 0;
                }
                c.put("num", num);
                return 1;
            }
        }
        if (num < 1 || num > stock(g, itemKey)) {
            return 0;
        }
        StubServer.list(user, "cart").add(new JSONObject().fluentPut("id", server.nextId()).fluentPut("product_id", goodsId)
                .fluentPut("num", num).fluentPut("item_key", itemKey).fluentPut("status", 1));
        return 1;
    }

    private JSONObject cartRow(JSONObject user, int id) {
        return StubServer.row(StubServer.list(user, "cart"), "id", id, "购物车里没有这一项");
    }

    /** The totals of the selected cart rows. */
    private JSONObject summary(JSONObject user) {
        double money = 0;
        for (Object o : StubServer.list(user, "cart")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("status") == 1) {
                money += price(goods(c.getIntValue("product_id")), c.getString("item_key")) * c.getIntValue("num");
            }
        }
        return new JSONObject().fluentPut("money", money).fluentPut("wl_money", 0).fluentPut("product_money", money);
    }

    private JSONObject saveAddress(JSONObject user, JSONObject in) {
        JSONArray addresses = StubServer.list(user, "addresses");
        JSONObject a = in.containsKey("id") ? address(user, in.getIntValue("id")) : new JSONObject().fluentPut("id", server.nextId());
        for (String key : new String[]{"name", "mobile", "province_text", "city_text", "town_text", "address", "zipcode"}) {
            a.put(key, in.getString(key));
        }
        a.put("province", 0);
        a.put("city", 0);
        a.put("town", 0);
        a.put("default", addresses.isEmpty() ? 1 : in.getIntValue("default"));
        if (a.getIntValue("default") == 1) {
            for (Object o : addresses) {
                ((JSONObject) o).put("default", o == a ? 1 : 0);
            }
        }
        if (!addresses.contains(a)) {
            addresses.add(a);
        }
        return a;
    }

    private JSONObject address(JSONObject user, int id) {
        return StubServer.row(StubServer.list(user, "addresses"), "id", id, "请选择收货地址");
    }


    private JSONObject goods(int id) {
        return StubServer.row(server.db.getJSONArray("products"), "id", id, "没有这本书");
    }

    private int parentTag(int tag) {
        for (Object o : server.db.getJSONArray("tags")) {
            if (((JSONObject) o).getIntValue("id") == tag) {
                return ((JSONObject) o).getIntValue("pid");
            }
        }
        return 0;
    }

    private JSONObject product(JSONObject g) {
        String img = server.img("goods" + g.get("id"));
        return new JSONObject().fluentPut("id", g.get("id")).fluentPut("name", g.get("name")).fluentPut("num", g.get("num"))
                .fluentPut("sellnum", g.get("sellnum")).fluentPut("money", g.get("money")).fluentPut("intro", g.get("intro"))
                .fluentPut("middle_picture", img).fluentPut("small_picture", img).fluentPut("large_picture", img);
    }

    private static JSONObject detail(JSONObject g, String itemKey) {
        for (Object o : g.getJSONArray("details")) {
            if (((JSONObject) o).getString("item_key").equals(itemKey)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static int stock(JSONObject g, String itemKey) {
        JSONObject d = detail(g, itemKey);
        return d == null ? g.getIntValue("num") : d.getIntValue("num");
    }

    private static double price(JSONObject g, String itemKey) {
        JSONObject d = detail(g, itemKey);
        return d == null ? g.getDoubleValue("money") : d.getDoubleValue("money");
    }

    /** The spec items of an item key, as {name: spec, value: item}. */
    private static JSONArray labels(JSONObject g, String itemKey) {
        JSONArray out = new JSONArray();
        String[] ids = itemKey.isEmpty() ? new String[0] : itemKey.split(",");
        for (int i = 0; i < ids.length; i++) {
            JSONObject rule = g.getJSONArray("rules").getJSONObject(i);
            for (Object o : rule.getJSONArray("items")) {
                if (((JSONObject) o).getString("id").equals(ids[i])) {
                    out.add(new JSONObject().fluentPut("name", rule.get("name")).fluentPut("value", ((JSONObject) o).get("name")));
                }
            }
        }
        return out;
    }

    /** 1 好评 (4–5 stars), 2 中评 (3), 3 差评 (1–2). */
    private static int band(int star) {
        return star >= 4 ? 1 : star == 3 ? 2 : 3;
    }

    private JSONArray reviews(int goodsId, String filter) {
        List<String> bands = java.util.Arrays.asList("", "hao", "zhong", "cha");
        JSONArray out = new JSONArray();
        for (Object o : server.db.getJSONArray("reviews")) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("product_id") == goodsId && (filter == null || filter.isEmpty() || bands.indexOf(filter) == band(r.getIntValue("star")))) {
                out.add(r);
            }
        }
        return out;
    }

    private static JSONArray page(JSONArray all, JSONObject q) {
        int start = Math.min(all.size(), q.getIntValue("start"));
        int limit = q.containsKey("limit") ? q.getIntValue("limit") : all.size();
        return new JSONArray(all.subList(start, Math.min(all.size(), start + limit)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
