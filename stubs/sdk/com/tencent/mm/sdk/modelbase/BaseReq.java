/*
 * Stand-in for the WeChat SDK (sign-in, not rebuilt).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
