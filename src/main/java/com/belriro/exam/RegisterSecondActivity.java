/*
 * Second registration step. It receives the mobile number from the intent extras, shows it, and
 * asks for a password entered twice. Step two of the title row is highlighted, and an eye icon
 * switches the first password field between hidden and visible text. The button checks the input,
 * then passes mobile and password to RegisterThreeActivity in a bundle. The screen closes if no
 * mobile number arrived.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

public class RegisterSecondActivity extends BaseActivity {

    private String mobile = "";
    private EditText editText1;
    private TextView textView4;
    private EditText editText2;
    PaperButton button1;
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean is_eye_open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);

        SysUtils.setupUI(this,findViewById(R.id.main));
        setTintColor(3);
        settingBackground();

        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("mobile")) {
                mobile = bundle.getString("mobile");
            }
        }
        // A missing or empty mobile number closes the screen.
        if (StringUtils.isEmpty(mobile)) {
            finish();
        }

        View linearlayout = findViewById(R.id.linearlayout);
        TextView register_title_1 = (TextView) linearlayout.findViewById(R.id.register_title_1);
        TextView register_title_2 = (TextView) linearlayout.findViewById(R.id.register_title_2);
        // Dims the first step title and makes the second white to mark this as the current step.
        register_title_1.setTextColor(getResources().getColor(R.color.text_hint_color));
        register_title_2.setTextColor(getResources().getColor(R.color.white));

        EditText textView1 = (EditText) findViewById(R.id.textView1);
        // Shows the number carried over from the first step.
        textView1.setText(mobile);

        editText1 = (EditText) findViewById(R.id.editText1);
        textView4 = (TextView) findViewById(R.id.textView4);

        // Toggle password visibility
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_eye_open) {
                    // 129 masks the text as a password; on this screen the eye_close icon goes
                    // with the hidden state.
                    editText1.setInputType(129);
                    textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_close, 0);
                    is_eye_open = false;
                } else {
                    // 144 shows the password in plain text.
                    editText1.setInputType(144);
                    textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_open, 0);
                    is_eye_open = true;
                }
                // Keeps the cursor at the end after the input type changes.
                editText1.setSelection(editText1.getText().length());
            }
        });

        // Confirmation field; only the first field has a visibility toggle.
        editText2 = (EditText) findViewById(R.id.editText2);

        button1 = (PaperButton) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editText1.getText().toString();
                if (StringUtils.isEmpty(password)) {
                    SysUtils.showError("请填写密码");
                } else if (password.length() < 6) {
                    SysUtils.showError("密码至少6位");
                } else {
                    String re_password = editText2.getText().toString();
                    // An exact, case-sensitive comparison, so "abc123" and "ABC123" do not match.
                    if (!re_password.equals(password)) {
                        SysUtils.showError("密码与确认密码不一致");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        bundle.putString("password", password);
                        // Passes both values to the next step under the keys mobile and password.
                        SysUtils.startAct(RegisterSecondActivity.this, new RegisterThreeActivity(), bundle);
                    }
                }
            }
        });
    }
}
