/*
 * Cancels a school order by id. The id goes into a request body built by SchoolUtils.postData
 * under an order-cancel operation and signed with SchoolUtils.getSign. The request is posted to
 * the school service through the calling BaseActivity while a loader is shown, and both callbacks
 * hide the loader.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.exam.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderSchoolUtil {

    public static void cancel(final Context ctx, String orderId) {
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(orderId);
        String postData = SchoolUtils.postData(ctx, "order.cancel", paramList);
        String sign = SchoolUtils.getSign(postData);
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", postData);
        map.put("signature", sign);
        map.put("version", "0.0.1");
        // ctx must be a BaseActivity; both callbacks capture act to hide the loader.
        final BaseActivity act = (BaseActivity) ctx;
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getSchoolServiceUri(""), map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                act.hideLoading();
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        int error = dataObject.getInt("error");
                        // Only code 0 with data.error 0 counts as cancelled; then a success
                        // message is shown and a refresh_school_order broadcast is sent.
                        if (error == 0) {
                            SysUtils.showSuccess("订单已取消");
                            act.sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_school_order"));
                        } else {
                            // Failure text comes from two places: data.message for an inner error,
                            // and data itself, read as a string, for a nonzero outer code.
                            SysUtils.showError(dataObject.getString("message"));
                        }
                    } else {
                        SysUtils.showError(jsonObject.getString("data"));
                    }
                } catch (Exception e) {
                    // If those fields are missing, the exception is only printed, and the user
                    // sees nothing beyond the loader going away.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                act.hideLoading();
                SysUtils.showNetworkError();
            }
        });
        act.executeRequest(r);
        act.showLoading(ctx, "请稍等......");
    }

}
