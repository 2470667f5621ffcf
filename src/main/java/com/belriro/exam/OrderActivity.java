/*
 * Lists the user's store orders for the selected status tab, fetched through the order.lists call
 * in StoreUtils, and opens the detail screen for a tapped order by its id. Each row keeps the
 * order id under "id", which the click handler reads back. onCreate never calls loadData directly.
 * The receiver registered there calls loadData on each refresh_order broadcast, for example after
 * PayActivity reports a payment, and onDestroy unregisters it.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.belriro.util.RpcDataListener;
import com.belriro.util.StoreUtils;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 教材订单: the orders in the tabs 全部, 待付款, 已付款, 待收货 and 已完成 (extra position picks one);
 * an order opens its detail. The list reloads on refresh_order.
 */
public class OrderActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call may finish the activity, so returning here keeps a closing screen from
        // building its layout or registering the receiver.
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_tab_list);
        initList("还没有这样的订单");
        initRows(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The row's "id" is the order id string that loadData passed to addRow.
                b.putString("order_id", (String) rows.get(position).get("id"));
                SysUtils.startAct(OrderActivity.this, new OrderDetailActivity(), b);
            }
        });
        // The order of these titles is the tab index. The intent extra position picks which radio
        // button starts checked, and it defaults to 0 (全部).
        String[] titles = {"全部", "待付款", "已付款", "待收货", "已完成"};
        ((RadioButton) initTabs(titles).getChildAt(getIntent().getIntExtra("position", 0))).setChecked(true);
        // This registration is undone in onDestroy. If onCreate returned early it never happens,
        // which is why the unregister there is guarded.
        registerReceiver(refreshReceiver, new IntentFilter("com.belriro.exam.receiver.refresh_order"));
    }

    @Override
    protected void loadData() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // The selected tab index goes to the server as status. Only one page of up to 100 orders
        // from offset 0 is requested, and there is no paging.
        p.put("status", tab);
        p.put("start", 0);
        p.put("limit", 100);
        List<Object> param = new ArrayList<Object>();
        param.add(p);
        StoreUtils.call(this, "order.lists", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                // Clearing first makes a reload replace the rows instead of appending to them.
                rows.clear();
                JSONArray list = data.getJSONArray("order_list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    JSONArray products = o.getJSONArray("product_list");
                    // For order id A1 with two products, the first named X, and money 25.5, the
                    // second text is "X 等2种  ￥25.5". An order with an empty product_list makes
                    // getJSONObject(0) throw, which stops the loop and skips showRows. The
                    // state_html is rendered by Html.fromHtml and joined as plain text.
                    addRow(o.getString("id"), "订单号：" + o.getString("id") + "  " + Html.fromHtml(o.getString("state_html")),
                            products.getJSONObject(0).getJSONObject("product").getString("name")
                                    + (products.length() > 1 ? " 等" + products.length() + "种" : "") + "  ￥" + o.getDouble("money"));
                }
                showRows();
            }
        });
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This reloads the tab that is currently selected.
            loadData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver was never registered, which happens when
            // onCreate returned after isFinishing. The catch covers that case.
            unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }
}
