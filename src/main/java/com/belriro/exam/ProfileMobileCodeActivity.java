/*
 * Second step of changing the mobile number. send runs ModifyMobile step 2, and check sets the
 * entered code and runs step 3. Both use the mobile and password fields that BaseCodeActivity
 * holds.
 */
package com.belriro.exam;

import com.belriro.util.ModifyMobile;

/**
 * Mobile change, step 2: the SMS code sent to the new mobile.
 */
public class ProfileMobileCodeActivity extends BaseCodeActivity {

    private ModifyMobile modifyMobile;

    @Override
    protected String limitAction() {
        // The broadcast action this code screen uses for its send limit.
        return "com.belriro.exam.receiver.modify_mobile";
    }

    @Override
    protected void send() {
        // Created once, so every resend and the final check share the same ModifyMobile.
        if (modifyMobile == null) {
            modifyMobile = new ModifyMobile(this, mobile, password);
        }
        modifyMobile.ok(2);
    }

    @Override
    protected void check(String code) {
        // This relies on send having run first, because send is what creates modifyMobile.
        modifyMobile.setCode(code);
        modifyMobile.ok(3);
    }
}
