package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belriro.util.SysUtils;

/**
 * Shown on the first start of each version: one page and a start button. It stores the version
 * as splashVersion, so WelcomeActivity goes straight to Main next time.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamApplication.putString("splashVersion", SysUtils.getAppVersionName(SplashActivity.this));
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
