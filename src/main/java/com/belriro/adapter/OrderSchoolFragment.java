/*
 * Lists the user's course orders for one status and one period and offers pay and cancel on some
 * of them. loadData asks the "order.lists" RPC for up to 100 orders. Each reply replaces orders
 * and redraws the inner adapter. Loads run when the view is created, when updateLtime sets a new
 * period after the view exists, and when the refresh broadcast arrives. The receiver is registered
 * in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.belriro.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belriro.exam.BaseActivity;
import com.belriro.exam.BaseFragment;
import com.belriro.exam.PaySchoolActivity;
import com.belriro.exam.R;
import com.belriro.util.OrderSchoolUtil;
import com.belriro.util.RpcDataListener;
import com.belriro.util.SchoolUtils;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The course orders of a status (0 all, 1 待付款, 2 已付款) and period (ltime), with 支付 and 取消 on
 * unpaid ones; it reloads on refresh_school_order.
 */
public class OrderSchoolFragment extends BaseFragment {

    /**
     * Filled only by the loadData reply and read by position in OrderAdapter, so every change to
     * it must be followed by notifyDataSetChanged.
     */
    private final ArrayList<JSONObject> orders = new ArrayList<JSONObject>();
    private final OrderAdapter adapter = new OrderAdapter();
    /**
     * Read from the arguments in onCreate and sent unchanged with every request; unlike ltime it
     * has no setter.
     */
    private int status;
    private String ltime;
    /**
     * Null until onCreateView runs. The reload paths use it as a guard, and the reply uses it to
     * switch the empty-state views.
     */
    private View view;

    /**
     * onCreate reads "status" and "ltime" back from these arguments, so the fragment has to be
     * built here; without arguments getArguments() returns null there.
     */
    public static OrderSchoolFragment newInstance(int status, String ltime) {
        OrderSchoolFragment fragment = new OrderSchoolFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putString("ltime", ltime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getInt("status");
        ltime = getArguments().getString("ltime");
        // Registered on the hosting activity; onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.belriro.exam.receiver.refresh_school_order"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_content, container, false);
        ((ListView) view.findViewById(R.id.lv_content)).setAdapter(adapter);
        ((TextView) view.findViewById(R.id.load_tv_noresult)).setText("还没有课程订单");
        // Only the empty-state text is used here; there is no retry action.
        view.findViewById(R.id.load_btn_retry).setVisibility(View.GONE);
        // Runs after view is assigned, because the reply reads view to toggle the empty-state
        // layouts.
        loadData();
        return view;
    }

    /** Reloads with another period ("", oneWeek, twoWeeks, oneMonth, twoMonths, threeMonths). */
    public void updateLtime(String ltime) {
        this.ltime = ltime;
        // Before the view exists only the field changes; the first loadData in onCreateView then
        // sends the new period.
        if (view != null) {
            loadData();
        }
    }

    private void loadData() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("status", status);
        p.put("ltime", ltime);
        // A fixed window, start 0 and limit 100, so at most the first 100 orders are asked for and
        // there is no paging.
        p.put("start", 0);
        p.put("limit", 100);
        List<Object> param = new ArrayList<Object>();
        // The map travels as the single positional parameter of the call.
        param.add(p);
        SchoolUtils.call((BaseActivity) getActivity(), "order.lists", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                // Clearing first makes a reload replace the list rather than append to it. The
                // reply must carry an "orders" array, or getJSONArray throws.
                orders.clear();
                JSONArray list = data.getJSONArray("orders");
                for (int i = 0; i < list.length(); i++) {
                    orders.add(list.getJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                // With zero orders, both layout_err and include_noresult show the "还没有课程订单" text;
                // any order hides them.
                view.findViewById(R.id.layout_err).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.include_noresult).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A broadcast that arrives before onCreateView is ignored, because view is still null.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (view != null) {
                loadData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; leaving either call out leaves the receiver
        // registered or fails to unregister.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Binds orders one by one to item_school_order rows; the item id is just the position.
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field, visibility and listener below is set again on
            // each bind; otherwise a row would keep the previous order's buttons. The summary line
            // concatenates the double as is, so a price of 25 shows as ￥25.0.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_school_order, parent, false);
            }
            // Final so the click listeners below capture the order of this position.
            final JSONObject order = orders.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(order.optString("title"));
            ((TextView) convertView.findViewById(R.id.tv_resume)).setText("￥" + order.optDouble("price") + "  "
                    + order.optString("statusText") + "  " + order.optString("time"));
            // Only status 1 shows both buttons. Status 2 hides them, and a missing status reads as
            // 0 through optInt and hides them too.
            int visibility = order.optInt("status") == 1 ? View.VISIBLE : View.GONE;
            convertView.findViewById(R.id.btn_pay).setVisibility(visibility);
            convertView.findViewById(R.id.btn_cancel).setVisibility(visibility);
            // Replaced on every bind, so a recycled row always acts on its current order.
            convertView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // PaySchoolActivity receives the order under "order_id" and the amount under
                    // "pay_money". optDouble yields NaN when price is absent.
                    b.putString("order_id", order.optString("orderId"));
                    b.putDouble("pay_money", order.optDouble("price"));
                    SysUtils.startAct(getActivity(), new PaySchoolActivity(), b);
                }
            });
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderSchoolUtil.cancel(getActivity(), order.optString("orderId"));
                }
            });
            return convertView;
        }
    }
}
