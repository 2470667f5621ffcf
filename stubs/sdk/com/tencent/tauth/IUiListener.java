/*
 * Stand-in for the QQ Open SDK (sign-in, not rebuilt).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
