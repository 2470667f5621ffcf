/*
 * Stand-in for the QQ Open SDK (sign-in, not rebuilt).
 */
package com.tencent.tauth;

public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
