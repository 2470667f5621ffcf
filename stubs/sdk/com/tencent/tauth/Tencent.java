/*
 * Stand-in for the QQ Open SDK (sign-in, not rebuilt): logging in asks for the QQ account name and
 * reports to the listener given to login.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import signin.AccountDialog;

public class Tencent {

    private QQToken token;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        AccountDialog.ask(activity, "QQ", new AccountDialog.Callback() {
            public void onAccount(String name) {
                if (name.isEmpty()) {
                    listener.onError(new UiError("没有账号"));
                    return;
                }
                token = new QQToken(name, "qq" + Integer.toHexString(name.hashCode()));
                try {
                    JSONObject values = new JSONObject();
                    values.put("openid", token.getOpenId());
                    values.put("access_token", "qq-" + token.getOpenId());
                    values.put("ret", 0);
                    listener.onComplete(values);
                } catch (Exception e) {
                    listener.onError(new UiError(e.toString()));
                }
            }

            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /** The stand-in reports to login's listener itself, so no login data comes back here. */
    public void handleLoginData(Intent data, IUiListener listener) {
    }

    public boolean isSessionValid() {
        return token != null;
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token == null ? null : token.getOpenId();
    }
}
