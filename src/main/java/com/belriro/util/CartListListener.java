/*
 * Callbacks through the stages of loading the cart, ending with its goods and three money amounts.
 */
package com.belriro.util;

import com.belriro.entity.CartGoods;

import java.util.ArrayList;

public interface CartListListener {
    void onStart();

    void onSuccess();

    void onNetworkError();

    void onFinish(ArrayList<CartGoods> list, double money, double wlMoney, double productMoney);
}
