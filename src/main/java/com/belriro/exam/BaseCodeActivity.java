package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

/**
 * The SMS step shared by registration, the forgotten password and the mobile change: the code is
 * sent on entry, the resend button counts down the wait the server gives (the "limit" broadcast),
 * and the typed code is checked.
 */
public abstract class BaseCodeActivity extends BaseActivity {

    protected String mobile = "";
    protected String password = "";
    private Button button2;
    private CountDownTimer timer;

    /** The broadcast that carries the resend wait. */
    protected abstract String limitAction();

    protected abstract void send();

    protected abstract void check(String code);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        SysUtils.setupUI(this, findViewById(R.id.main));
        initToolbar(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile", "");
            password = bundle.getString("password", "");
        }
        ((TextView) findViewById(R.id.textView1)).setText("短信验证码将发送至 " + mobile);

        final EditText editText1 = (EditText) findViewById(R.id.editText1);
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText1.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    SysUtils.showError("请填写验证码");
                } else {
                    check(code);
                }
            }
        });

        registerReceiver(limitReceiver, new IntentFilter(limitAction()));
        send();
    }

    private final BroadcastReceiver limitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (timer != null) {
                timer.cancel();
            }
            button2.setEnabled(false);
            timer = new CountDownTimer(intent.getIntExtra("limit", 60) * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    button2.setText("重新发送(" + (millisUntilFinished + 999) / 1000 + "s)");
                }

                @Override
                public void onFinish() {
                    button2.setEnabled(true);
                    button2.setText("重新发送");
                }
            }.start();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(limitReceiver);
        if (timer != null) {
            timer.cancel();
        }
    }
}
