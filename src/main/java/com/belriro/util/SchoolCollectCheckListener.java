/*
 * Callback interface that delivers a single int result through onFinish.
 */
package com.belriro.util;

public interface SchoolCollectCheckListener {
    public void onFinish(int result);
}
