package com.belriro.exam;

import com.belriro.util.RpcDataListener;
import com.belriro.util.SchoolUtils;

import java.util.List;

/**
 * Pays a course order; once paid it sends refresh_school_order and closes.
 */
public class PaySchoolActivity extends PayActivity {

    @Override
    protected void pay(List<Object> param, RpcDataListener listener) {
        SchoolUtils.call(this, "order.pay", param, listener);
    }

    @Override
    protected String refreshAction() {
        return "com.belriro.exam.receiver.refresh_school_order";
    }
}
