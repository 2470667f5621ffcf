/*
 * Callback given the overall order count and one count per order state.
 */
package com.belriro.util;

public interface OrderTongjiListener {
    void onFinish(int all_num, int notpay_num, int paid_num, int send_num, int success_num, int close_num);
}
