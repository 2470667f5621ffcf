/*
 * Single-method callback that gives a finished check its integer result through onFinish.
 */
package com.belriro.util;

/**
 * 商品收藏状态监听器
 */
public interface GoodsCollectCheckListener {
    void onFinish(int num);
}
