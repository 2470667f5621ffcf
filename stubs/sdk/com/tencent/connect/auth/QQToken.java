/*
 * Stand-in for the QQ Open SDK (sign-in, not rebuilt): the signed-in QQ account.
 */
package com.tencent.connect.auth;

public class QQToken {
    final String name;
    final String openId;

    public QQToken(String name, String openId) {
        this.name = name;
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }
}
