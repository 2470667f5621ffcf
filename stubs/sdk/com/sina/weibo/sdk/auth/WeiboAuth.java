/*
 * Stand-in for the Weibo SDK (sign-in, not rebuilt): holds the app's settings.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
