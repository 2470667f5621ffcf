/*
 * Stand-in for the WeChat SDK (sign-in, not rebuilt).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
