/*
 * Collects a new email address and the current password, then hands both to ModifyEmail and calls
 * ok(1) when the button is pressed. An eye icon beside the password field switches it between
 * hidden and visible text, and is_eye_open holds the current state between taps. DeleteEditText
 * links the email field with its companion label.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.belriro.util.DeleteEditText;
import com.belriro.util.ModifyEmail;
import com.belriro.util.SysUtils;

public class ProfileEmailActivity extends BaseUpdateActivity {
    EditText textView5;
    PaperButton button1;
    TextView textView6;
    EditText textView3;
    TextView textView1;
    /**
     * Starts false, so the first tap on the eye icon takes the reveal branch.
     */
    private boolean is_eye_open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,true);
        setContentView(R.layout.activity_profile_email);
        SysUtils.setupUI(this,findViewById(R.id.main));
        initToolbar(this);

        textView6 = (TextView) findViewById(R.id.textView6);
        textView5 = (EditText) findViewById(R.id.textView5);
        // Toggle password visibility
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                if (is_eye_open) {
                    // 129 is the Android text-password input type, which masks the characters; on
                    // this screen the eye_open icon is shown while the text is hidden.
                    textView5.setInputType(129);
                    textView6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_open, 0);
                    is_eye_open = false;
                } else {
                    // 144 is the visible-password input type, so the typed characters show in
                    // plain text.
                    textView5.setInputType(144);
                    textView6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_close, 0);
                    is_eye_open = true;
                }
                // Puts the cursor back at the end of the text after the input type changes.
                textView5.setSelection(textView5.getText().length());
            }
        });

        textView1 = (TextView) findViewById(R.id.textView1);
        textView3 = (EditText) findViewById(R.id.textView3);
        new DeleteEditText(textView3, textView1);

        button1 = (PaperButton) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Neither value is checked here; both go to ModifyEmail exactly as typed.
                String email = textView3.getText().toString();
                String old_password = textView5.getText().toString();
                ModifyEmail m = new ModifyEmail(ProfileEmailActivity.this, email, old_password);
                m.ok(1);
            }
        });
    }

}
