/*
 * Loads one page of product reviews from the store service and hands them to a listener as
 * GoodsComment objects plus a total count. The request body is built with StoreUtils.postData
 * under a review operation, signed with StoreUtils.getSign, and run through the calling
 * BaseActivity. The listener sees onStart once the request is queued, then either onSuccess
 * followed by onFinish, or onNetworkError.
 */
package com.belriro.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.entity.GoodsComment;
import com.belriro.exam.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCommentUtils {

    /**
     * start and limit page through the reviews, and comment_type is sent as the star filter. All
     * four values go to the server as strings inside one map argument. The listener may be null.
     */
    public static void getCommentList(final Context ctx, int product_id, int start, int limit, String comment_type, final GoodsCommentListListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("product_id", String.valueOf(product_id));
        param.put("start", String.valueOf(start));
        param.put("limit", String.valueOf(limit));
        param.put("star", comment_type);

        List<Object> paramList = new ArrayList<>();
        paramList.add(param);

        String postData = StoreUtils.postData(ctx, "product.reviews", paramList);
        String sign = StoreUtils.getSign(postData);

        Map<String, String> map = new HashMap<>();
        map.put("data", postData);
        map.put("signature", sign);
        map.put("version", "0.0.1");
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    // onSuccess fires as soon as any response arrives, before the body is checked,
                    // so it only means the network call worked.
                    listener.onSuccess();
                }
                ArrayList<GoodsComment> commentList = new ArrayList<>();
                // total stays 0 and the list stays empty unless code and error are both 0.
                int total = 0;
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        int error = dataObject.getInt("error");
                        if (error == 0) {
                            JSONArray comment_array = dataObject.getJSONArray("reviews");
                            total = dataObject.getInt("total");
                            // An empty reviews array leaves the list empty, while total still
                            // holds the server's count.
                            if (comment_array != null && comment_array.length() > 0) {
                                for (int i = 0; i < comment_array.length(); i++) {
                                    // Each entry must carry id, user_name, text, star and
                                    // created_time. One missing key throws and ends the loop, so
                                    // entries parsed before it are kept and the rest are dropped.
                                    JSONObject data = comment_array.optJSONObject(i);
                                    int id = data.getInt("id");
                                    String username = data.getString("user_name");
                                    String text = data.getString("text");
                                    int star = data.getInt("star");
                                    String createdTime = data.getString("created_time");

                                    GoodsComment bean = new GoodsComment();
                                    bean.setId(id);
                                    bean.setUsername(username);
                                    bean.setText(text);
                                    bean.setStar(star);
                                    bean.setCreatedTime(createdTime);

                                    commentList.add(bean);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because onFinish sits in finally, it runs for every response, including
                    // failed codes and parse errors, with whatever was gathered; for example, a
                    // nonzero code gives an empty list and total 0.
                    if (listener != null) {
                        listener.onFinish(commentList, total);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SysUtils.showNetworkError();
                if (listener != null) {
                    // On a network error, neither onSuccess nor onFinish is called.
                    listener.onNetworkError();
                }
            }
        });
        ((BaseActivity) ctx).executeRequest(r);
        // onStart is called only after the request has been handed to executeRequest.
        if (listener != null) {
            listener.onStart();
        }
    }

}
