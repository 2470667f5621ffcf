package com.belriro.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.exam.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed RPC call the store, exam and school endpoints share.
 */
public class RpcUtils {

    /**
     * Posts data (a postData text) with its signature to url, with the loading dialog; the listener
     * gets the reply's data when code and error are 0, else the message shows.
     */
    public static void call(BaseActivity act, String url, String data, String version, RpcDataListener listener) {
        call(act, url, data, version, true, listener);
    }

    /** The same, with the loading dialog only when loading. */
    public static void call(final BaseActivity act, String url, String data, String version, final boolean loading,
                            final RpcDataListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", data);
        map.put("signature", StoreUtils.getSign(data));
        map.put("version", version);
        act.executeRequest(new CustomRequest(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (loading) {
                    act.hideLoading();
                }
                try {
                    if (response.getInt("code") != 0) {
                        SysUtils.showError(response.getString("data"));
                    } else if (response.getJSONObject("data").getInt("error") != 0) {
                        SysUtils.showError(response.getJSONObject("data").getString("message"));
                    } else {
                        listener.onData(response.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loading) {
                    act.hideLoading();
                }
                SysUtils.showNetworkError();
            }
        }));
        if (loading) {
            act.showLoading(act);
        }
    }
}
