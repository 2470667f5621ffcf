/*
 * First registration step: it takes a mobile number, and the button builds a Register from that
 * number and an empty second argument, then calls ok(1). It also applies the tinted background and
 * wires the back button. An underlined agreement link opens the news/agree page under
 * SysUtils.getWebUri().
 */
package com.belriro.exam;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.belriro.util.DeleteEditText;
import com.belriro.util.Register;
import com.belriro.util.SysUtils;

public class RegisterActivity extends BaseActivity {
    TextView textView1;
    EditText textView2;
    PaperButton button1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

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

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (EditText) findViewById(R.id.textView2);

        button1 = (PaperButton) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The number is passed on as typed; nothing is checked here.
                String mobile = textView2.getText().toString();
                Register reg = new Register(RegisterActivity.this, mobile, "");
                reg.ok(1);
            }
        });

        TextView textView7 = (TextView) findViewById(R.id.textView7);
        // Two non-breaking spaces set the link text apart from the label before it.
        textView7.setText(Html.fromHtml("&nbsp;&nbsp;<u>《示例服务协议》</u>"));
        textView7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                SysUtils.openUrl(RegisterActivity.this, SysUtils.getWebUri()+"news/agree");
            }
        });

        // Links the mobile field with the textView1 label.
        new DeleteEditText(textView2, textView1);
    }

}
