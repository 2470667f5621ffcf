/*
 * Runs store order RPCs on behalf of a screen. Cancel and confirm-receipt share one path: it sends
 * the order id as the only parameter, then shows a toast and broadcasts refresh_order. getTongji
 * fetches the counts per state without the loading dialog. The Context passed must be a
 * BaseActivity, because the RPC helpers are handed it cast.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;

import com.belriro.exam.BaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions on store orders; a change is told by the refresh_order broadcast.
 */
public class OrderUtil {

    public static void cancel(Context ctx, String orderId) {
        change(ctx, "order.cancel", orderId, "订单已取消");
    }

    /** Confirms the receipt of an order. */
    public static void success(Context ctx, String orderId) {
        change(ctx, "order.receive", orderId, "已确认收货");
    }

    private static void change(final Context ctx, String method, String orderId, final String done) {
        List<Object> param = new ArrayList<Object>();
        param.add(orderId);
        // The cast throws ClassCastException if ctx is not a BaseActivity. The toast and broadcast
        // run only when data comes back.
        StoreUtils.call((BaseActivity) ctx, method, param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) {
                SysUtils.showSuccess(done);
                ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_order"));
            }
        });
    }

    /** The user's order counts per state; all 0 while nobody is logged in. */
    public static void getTongji(Context ctx, final OrderTongjiListener listener) {
        // Without a login, the listener is answered at once with zeros and no request is made.
        if (!LoginUtils.hasLogin()) {
            listener.onFinish(0, 0, 0, 0, 0, 0);
            return;
        }
        // An empty path gives the bare store/rpc address; loading is false, so no dialog shows.
        RpcUtils.call((BaseActivity) ctx, SysUtils.getStoreServiceUri(""), StoreUtils.postData(ctx, "order.tongji", null),
                "0.0.1", false, new RpcDataListener() {
                    @Override
                    public void onData(JSONObject d) throws Exception {
                        // A missing key throws JSONException, which RpcUtils catches and prints,
                        // so the listener then never hears back.
                        listener.onFinish(d.getInt("all"), d.getInt("notpay"), d.getInt("paid"), d.getInt("send"),
                                d.getInt("success"), d.getInt("close"));
                    }
                });
    }
}
