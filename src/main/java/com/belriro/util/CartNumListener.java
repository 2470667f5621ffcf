/*
 * Callback handed an updated count for the cart.
 */
package com.belriro.util;

public interface CartNumListener {
    void onUpdateNum(int num);
}
