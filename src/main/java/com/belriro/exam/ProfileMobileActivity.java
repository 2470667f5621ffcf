/*
 * First step of changing the mobile number. The button hands the new mobile from textView3 and the
 * password from textView5 to ModifyMobile, running its step 1. ProfileMobileCodeActivity continues
 * with steps 2 and 3 on its own ModifyMobile.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belriro.util.DeleteEditText;
import com.belriro.util.ModifyMobile;
import com.belriro.util.SysUtils;
import com.material.widget.PaperButton;

/**
 * Mobile change, step 1: the new mobile and the login password.
 */
public class ProfileMobileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike several other screens here, this one has no isFinishing check after the base
        // call.
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_profile_mobile);
        SysUtils.setupUI(this, findViewById(R.id.main));
        initToolbar(this);

        final EditText textView3 = (EditText) findViewById(R.id.textView3);
        final EditText textView5 = (EditText) findViewById(R.id.textView5);
        // Pairs the mobile input with textView1 through DeleteEditText.
        new DeleteEditText(textView3, (TextView) findViewById(R.id.textView1));

        ((PaperButton) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, and each tap builds a new ModifyMobile for
                // step 1.
                new ModifyMobile(ProfileMobileActivity.this, textView3.getText().toString(),
                        textView5.getText().toString()).ok(1);
            }
        });
    }
}
