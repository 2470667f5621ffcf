/*
 * Sends favourite-related calls for products to the store service: a check for one product, a
 * toggle for one product, and a batch add. Each call wraps its arguments in a list and turns them
 * into a request body with StoreUtils.postData and an operation name. The body is signed with
 * StoreUtils.getSign and posted as data, signature and version fields through the calling
 * BaseActivity's executeRequest. A response is used only when both the outer code and the inner
 * data.error are 0. Every method needs a logged-in user; without one, the check reports 0 and the
 * other two open the login screen.
 */
package com.belriro.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.exam.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoodsCollectUtils {

    /**
     * Reports the result field of the store's answer for product_id through listener.onFinish.
     * When nobody is logged in, it reports 0 at once and sends no request. ctx must be a
     * BaseActivity, because the request is run through it.
     */
    public static void checkCollect(final Context ctx, int product_id, final GoodsCollectCheckListener listener) {
        if (LoginUtils.hasLogin()) {
            List<Object> paramList = new ArrayList<Object>();
            paramList.add(product_id);

            // The signature is computed over this exact body string, so the two are sent together
            // unchanged; the operation name picks the server action.
            String postData = StoreUtils.postData(ctx, "collect.check", paramList);
            String sign = StoreUtils.getSign(postData);

            Map<String, String> map = new HashMap<String, String>();
            map.put("data", postData);
            map.put("signature", sign);
            map.put("version", "0.0.1");
            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        int code = jsonObject.getInt("code");
                        // A nonzero outer code or inner error drops the response silently, and the
                        // listener is not called at all.
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            int error = dataObject.getInt("error");
                            if (error == 0) {
                                int result = dataObject.getInt("result");
                                if (listener != null) {
                                    listener.onFinish(result);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures, including missing code, data, error or result keys, are
                        // only printed, and the listener again gets nothing.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure shows a generic message and never reaches the listener.
                    SysUtils.showNetworkError();
                }
            });
            ((BaseActivity) ctx).executeRequest(r);
        } else {
            // Logged-out callers get 0 directly, on the calling thread, before this method
            // returns.
            if (listener != null) {
                listener.onFinish(0);
            }
        }
    }

    /**
     * Asks the store to flip the favourite state of product_id and passes the returned result to
     * the listener. A logged-out user is sent to the login screen instead, and the listener is not
     * called.
     */
    public static void toggleCollect(final Context ctx, int product_id, final GoodsCollectCheckListener listener) {
        if (LoginUtils.hasLogin()) {
            List<Object> paramList = new ArrayList<Object>();
            paramList.add(product_id);

            String postData = StoreUtils.postData(ctx, "collect.toggle", paramList);
            String sign = StoreUtils.getSign(postData);

            Map<String, String> map = new HashMap<String, String>();
            map.put("data", postData);
            map.put("signature", sign);
            map.put("version", "0.0.1");
            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            int error = dataObject.getInt("error");
                            if (error == 0) {
                                int result = dataObject.getInt("result");
                                if (listener != null) {
                                    listener.onFinish(result);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    SysUtils.showNetworkError();
                }
            });
            ((BaseActivity) ctx).executeRequest(r);
        } else {
            LoginUtils.toLogin(ctx);
        }
    }

    /**
     * Adds several products in one call. The whole paramList goes in as a single element, so the
     * server receives one argument holding the list, not one argument per product.
     */
    public static void batchCollect(final Context ctx, List<String> paramList) {
        if (LoginUtils.hasLogin()) {
            List<Object> param = new ArrayList<Object>();
            param.add(paramList);

            String postData = StoreUtils.postData(ctx, "collect.batch_add", param);
            String sign = StoreUtils.getSign(postData);

            Map<String, String> map = new HashMap<String, String>();
            map.put("data", postData);
            map.put("signature", sign);
            map.put("version", "0.0.1");
            // executeRequest runs before showLoading, and both the response and error callbacks
            // hide the loader, so each outcome of the request clears it.
            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ((BaseActivity)ctx).hideLoading();
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            int error = dataObject.getInt("error");
                            if (error == 0) {
                                // Only a zero code and error show the success message; other
                                // outcomes just hide the loader.
                                SysUtils.showSuccess("商品已收藏");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ((BaseActivity) ctx).hideLoading();
                    // The loader is hidden before the network error is shown, as in the response
                    // path.
                    SysUtils.showNetworkError();
                }
            });
            ((BaseActivity) ctx).executeRequest(r);
            ((BaseActivity) ctx).showLoading(ctx, "请稍等......");
        } else {
            LoginUtils.toLogin(ctx);
        }
    }
}
