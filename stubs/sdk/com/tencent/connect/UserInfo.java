/*
 * Stand-in for the QQ Open SDK (sign-in, not rebuilt): the signed-in account's profile.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Builds the profile from the token's name with a fixed gender and makes no request to QQ.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            JSONObject info = new JSONObject();
            info.put("ret", 0);
            info.put("nickname", token.getName());
            info.put("gender", "男");
            listener.onComplete(info);
        } catch (Exception e) {
            listener.onError(new UiError(e.toString()));
        }
    }
}
