/*
 * Second step of changing the email address. It reads the email and password from the intent
 * extras and builds one ModifyEmail from them. It calls ok(2) once on creation and again each time
 * the underlined resend link is tapped. When the user submits a verification code, the code is
 * stored with setCode and ok(3) is called on the same ModifyEmail instance.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.belriro.util.ModifyEmail;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

public class ProfileEmailCodeActivity extends BaseActivity {


    /**
     * Defaults to empty, so a missing extra is caught by the emptiness check below.
     */
    private String email = "";
    private String password = "";
    PaperButton button1;
    private EditText editText1;
    private ModifyEmail reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_email_code);

        SysUtils.setupUI(this,findViewById(R.id.main));
        initToolbar(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("email")) {
                email = bundle.getString("email");
            }
            if (bundle.containsKey("password")) {
                password = bundle.getString("password");
            }
        }
        // The screen closes if either value is absent or empty.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            finish();
        }

        // All three calls below share this one instance, so the code set in the submit handler
        // goes out with the same email and password.
        reg = new ModifyEmail(this, email, password);

        TextView textView10 = (TextView) findViewById(R.id.textView10);
        textView10.setText(Html.fromHtml("<u>重发验证邮件</u>"));
        textView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg.ok(2);
            }
        });

        editText1 = (EditText) findViewById(R.id.editText1);

        button1 = (PaperButton) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText1.getText().toString();
                // An empty code shows an error and sends nothing.
                if (StringUtils.isEmpty(code)) {
                    SysUtils.showError("请填写验证码");
                } else {
                    reg.setCode(code);
                    reg.ok(3);
                }
            }
        });

        // Runs once on creation and is the same call the resend link makes.
        reg.ok(2);
    }
}
