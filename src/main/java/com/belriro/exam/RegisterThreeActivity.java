package com.belriro.exam;

import com.belriro.util.Register;

/**
 * Registration, step 3: the SMS code; a right one creates the account and logs in.
 */
public class RegisterThreeActivity extends BaseCodeActivity {

    private Register register;

    @Override
    protected String limitAction() {
        return "com.belriro.exam.receiver.register_three";
    }

    @Override
    protected void send() {
        if (register == null) {
            register = new Register(this, mobile, password);
        }
        register.ok(2);
    }

    @Override
    protected void check(String code) {
        register.setCode(code);
        register.ok(3);
    }
}
