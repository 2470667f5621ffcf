/*
 * Callback told whether adding goods to the cart worked.
 */
package com.belriro.util;

public interface CartAddListener {
    void onFinish(boolean result);
}
