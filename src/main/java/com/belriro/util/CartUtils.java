/*
 * Talks to the store service for the logged-in user's cart. It can fetch the item count, add an
 * item, or load the full cart list. Each method builds a form body with StoreUtils: the JSON
 * payload, a signature of that payload and a fixed version. It posts the body through the calling
 * activity's request queue and reports back through a listener. Parse failures are printed and
 * swallowed, and a finally block still hands the listener default values. On the logged-in path
 * the Context must be a BaseActivity, because each request is executed through that cast.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.entity.CartGoods;
import com.belriro.exam.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartUtils {

    /**
     * Fetches the cart item count. When no user is logged in, it skips the network and reports 0
     * at once. A logged-in result goes both to the listener and to a broadcast that carries the
     * count as the num extra.
     */
    public static void getCartNum(final Context ctx, final CartNumListener listener) {
        if (LoginUtils.hasLogin()) {
            String postData = StoreUtils.postData(ctx, "user.cart_num", null);
            String sign = StoreUtils.getSign(postData);
            // These three fields are the body that every store call in this class sends: the JSON
            // payload, a signature computed from that same string, and a fixed version.
            Map<String, String> map = new HashMap<>();
            map.put("data", postData);
            map.put("signature", sign);
            map.put("version", "0.0.1");

            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The count stays 0 unless both code and data.error are 0, so a
                            // rejected or malformed response reads as an empty cart.
                            int num = 0;
                            try {
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    int error = dataObject.getInt("error");
                                    if (error == 0) {
                                        num = dataObject.getInt("num");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // This runs after a parsed response and after a parse exception
                                // alike. The listener and receivers therefore learn a count in
                                // both cases, and that count is 0 on failure.
                                if (listener != null) {
                                    listener.onUpdateNum(num);
                                }
                                // The broadcast is sent even when listener is null. Receivers
                                // registered elsewhere can therefore learn the count without being
                                // the caller.
                                ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.cart_num").putExtra("num", num));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error only shows a message. The listener is not called and
                            // no broadcast is sent, so callers keep whatever count they had.
                            SysUtils.showNetworkError();
                        }
                    }
            );
            ((BaseActivity)ctx).executeRequest(r);
        } else {
            if (listener != null) {
                listener.onUpdateNum(0);
            }
        }
    }

    /**
     * Adds goods_num units of goods_id, with the variant given by itemKey, to the cart. If nobody
     * is logged in, it opens the login flow instead and the listener is never called.
     */
    public static void addTocart(final Context ctx, int goods_id, int goods_num, String itemKey, final CartAddListener listener) {
        if (LoginUtils.hasLogin()) {
            // The list is positional, so the order of goods id, quantity and item key carries
            // their meaning.
            List<Object> param = new ArrayList<>();
            param.add(goods_id);
            param.add(goods_num);
            param.add(itemKey);
            String postData = StoreUtils.postData(ctx, "cart.add", param);
            String sign = StoreUtils.getSign(postData);
            Map<String, String> map = new HashMap<>();
            map.put("data", postData);
            map.put("signature", sign);
            map.put("version", "0.0.1");

            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Success needs code 0, data.error 0 and data.result exactly 1. Any
                            // other value, or a missing field, leaves it false.
                            boolean success = false;
                            try {
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    int error = dataObject.getInt("error");
                                    if (error == 0) {
                                        int result = dataObject.getInt("result");
                                        if (result == 1) {
                                            success = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Reporting from finally means a parse exception still produces
                                // onFinish(false).
                                if (listener != null) {
                                    listener.onFinish(success);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Unlike a rejected response, a network error also shows a message
                            // before it reports failure.
                            SysUtils.showNetworkError();
                            if (listener != null) {
                                listener.onFinish(false);
                            }
                        }
                    }
            );
            ((BaseActivity)ctx).executeRequest(r);
        } else {
            LoginUtils.toLogin(ctx);
        }
    }

    /**
     * Loads the cart rows and the price summary. onStart is called right after the request is
     * handed to executeRequest. onSuccess fires when any response arrives, before any checks, and
     * onFinish follows with the parsed data. A transport failure calls onNetworkError instead.
     * When no user is logged in, nothing is sent and no callback fires.
     */
    public static void getCartList(final Context ctx, final CartListListener listener) {
        if (LoginUtils.hasLogin()) {
            String postData = StoreUtils.postData(ctx, "cart.lists", null);
            String sign = StoreUtils.getSign(postData);
            Map<String, String> map = new HashMap<>();
            map.put("data", postData);
            map.put("signature", sign);
            map.put("version", "0.0.1");

            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // onSuccess only means a response arrived. It fires before code and
                            // error are examined.
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            ArrayList<CartGoods> goodsList = new ArrayList<>();
                            // The list starts empty and the three totals start at 0. These are
                            // what onFinish receives if the response is rejected or cannot be
                            // parsed.
                            double totalMoney = 0;
                            double wlMoney = 0;
                            double productMoney = 0;
                            try {
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    int error = dataObject.getInt("error");
                                    if (error == 0) {
                                        // optJSONArray returns null for a missing cart_list, so an
                                        // absent list leaves goodsList empty instead of throwing.
                                        JSONArray cart_array = dataObject.optJSONArray("cart_list");
                                        if (cart_array != null && cart_array.length() > 0) {
                                            for (int j = 0; j < cart_array.length(); j++) {
                                                // A malformed entry throws out of the loop. Rows
                                                // already parsed stay in goodsList and the summary
                                                // is never read, so onFinish gets a partial list
                                                // with zero totals.
                                                JSONObject data = cart_array.optJSONObject(j);
                                                int id = data.getInt("id");
                                                JSONObject productObject = data.getJSONObject("product");
                                                String name = productObject.getString("name");
                                                int goodsId = productObject.getInt("id");
                                                int num = data.getInt("num");
                                                String logo = productObject.getString("middle_picture");
                                                String itemKey = data.getString("item_key");
                                                // The price comes from the nested product object,
                                                // not from the cart row.
                                                double money = productObject.getDouble("money");
                                                int max_num = data.getInt("max_num");
                                                // The row's status value is passed on as is_select.
                                                int is_select = data.getInt("status");
                                                int is_edit_select = 0;
                                                String itemKeyLabel = "";
                                                String comm = "";
                                                // Joins the variant attributes into one label. For
                                                // example, [{name: Color, value: Red}, {name: Size,
                                                // value: L}] becomes "Color: Red, Size: L". comm is
                                                // empty before the first pair, so no separator leads
                                                // the label.
                                                JSONArray itemList = data.optJSONArray("item_name_list");
                                                if (itemList != null && itemList.length() > 0) {
                                                    for (int i = 0; i < itemList.length(); i++) {
                                                        JSONObject itemData = itemList.optJSONObject(i);
                                                        itemKeyLabel = itemKeyLabel + comm;
                                                        itemKeyLabel = itemKeyLabel + itemData.getString("name") + ": " + itemData.getString("value");
                                                        comm = ", ";
                                                    }
                                                }
                                                // is_edit_select is 0 for every row, and the
                                                // remaining numeric and string arguments are passed
                                                // as 0 and an empty string.
                                                CartGoods bean = new CartGoods(id, goodsId, num, 0, max_num, name, logo, itemKey, itemKeyLabel, money, is_select, is_edit_select, 0, 0, 0, "");
                                                bean.updateOpState();
                                                goodsList.add(bean);
                                            }
                                        }
                                        // The summary is optional. Without it, all three totals
                                        // stay 0.
                                        JSONObject summary = dataObject.optJSONObject("summary");
                                        if (summary != null) {
                                            totalMoney = summary.getDouble("money");
                                            wlMoney = summary.getDouble("wl_money");
                                            productMoney = summary.getDouble("product_money");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (listener != null) {
                                    listener.onFinish(goodsList, totalMoney, wlMoney, productMoney);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            SysUtils.showNetworkError();
                            if (listener != null) {
                                // On this path onFinish is never called, only onNetworkError.
                                listener.onNetworkError();
                            }
                        }
                    }
            );
            ((BaseActivity)ctx).executeRequest(r);
            // This is reached only on the logged-in path, after the request has been queued.
            if (listener != null) {
                listener.onStart();
            }
        }
    }

}
