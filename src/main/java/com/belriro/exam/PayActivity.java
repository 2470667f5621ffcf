/*
 * Shows the order id and the amount passed in the intent, and pays when the button is tapped. pay
 * and refreshAction are the hooks that choose the endpoint and the broadcast action.
 * PaySchoolActivity overrides both to pay course orders through SchoolUtils and to refresh the
 * course order list instead.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belriro.util.RpcDataListener;
import com.belriro.util.StoreUtils;
import com.belriro.util.SysUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays a store order (extras order_id, pay_money) through order.pay; once paid it sends
 * refresh_order and closes.
 */
public class PayActivity extends BaseActivity {

    /**
     * Read from the order_id extra in onCreate. It is sent as the only parameter of each payment
     * call.
     */
    protected String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_pay);
        initToolbar(this);
        // A missing extra leaves orderId null, and the label then shows "订单号：null".
        orderId = getIntent().getStringExtra("order_id");
        ((TextView) findViewById(R.id.textView1)).setText("订单号：" + orderId);
        ((TextView) findViewById(R.id.textView2)).setText("￥" + getIntent().getDoubleExtra("pay_money", 0));
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> param = new ArrayList<Object>();
                param.add(orderId);
                // Each tap builds a new parameter list, so paying again after a failed attempt is
                // just another tap.
                pay(param, new RpcDataListener() {
                    @Override
                    public void onData(JSONObject data) throws Exception {
                        // Only a paid value of exactly 1 counts as success. Any other value keeps
                        // the screen open, marked 未支付, so the user can try again.
                        if (data.getInt("paid") == 1) {
                            SysUtils.showSuccess("支付成功");
                            // The broadcast goes out before finish, so the list screen listening
                            // for this action reloads and shows the new state.
                            sendBroadcast(new Intent(refreshAction()));
                            finish();
                        } else {
                            ((TextView) findViewById(R.id.textView3)).setText("未支付");
                            SysUtils.showError("支付未完成");
                        }
                    }
                });
            }
        });
    }

    /**
     * The hook that subclasses override to send the payment to another service.
     */
    protected void pay(List<Object> param, RpcDataListener listener) {
        StoreUtils.call(this, "order.pay", param, listener);
    }

    /**
     * The action broadcast after a successful payment. It must match the action the order list
     * registers for.
     */
    protected String refreshAction() {
        return "com.belriro.exam.receiver.refresh_order";
    }
}
