package com.belriro.widget.observablescrollview;

public class ScrollUtils {

    /** The colour with its alpha set to alpha, clamped to [0, 1]. */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.round(Math.min(1, Math.max(0, alpha)) * 255);
        return (a << 24) | (baseColor & 0xffffff);
    }
}
