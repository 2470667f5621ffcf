/*
 * Stand-in for the Weibo SDK (sign-in, not rebuilt): authorizing asks for the Weibo account name;
 * the token it gives carries the name, which the server stand-in's users/show answers with.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.net.URLEncoder;

import signin.AccountDialog;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        AccountDialog.ask(activity, "新浪微博", new AccountDialog.Callback() {
            public void onAccount(String name) {
                Bundle values = new Bundle();
                values.putString("uid", String.valueOf(name.hashCode() & 0x7fffffff));
                values.putString("access_token", URLEncoder.encode(name));
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }

            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
