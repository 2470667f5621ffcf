/*
 * Stand-in for the QQ Open SDK (sign-in, not rebuilt): the stand-in is always there.
 */
package com.tencent.open.utils;

import android.content.Context;

public class SystemUtils {

    public static boolean checkMobileQQ(Context context) {
        return true;
    }
}
