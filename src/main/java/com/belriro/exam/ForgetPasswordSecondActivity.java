package com.belriro.exam;

import com.belriro.util.ForgetPassword;

/**
 * Forgotten password, step 2: the SMS code, then ForgetPasswordThreeActivity for the new password.
 */
public class ForgetPasswordSecondActivity extends BaseCodeActivity {

    private ForgetPassword forgetPassword;

    @Override
    protected String limitAction() {
        return "com.belriro.exam.receiver.forget_password";
    }

    @Override
    protected void send() {
        if (forgetPassword == null) {
            forgetPassword = new ForgetPassword(this, mobile);
        }
        forgetPassword.ok(2);
    }

    @Override
    protected void check(String code) {
        forgetPassword.setCode(code);
        forgetPassword.ok(3);
    }
}
