/*
 * Shows the welcome layout for two seconds, then opens MainActivity if the stored splashVersion
 * equals the app's current version name, or SplashActivity otherwise, and marks the intent with
 * from_welcome.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.belriro.util.SysUtils;

public class WelcomeActivity extends BaseActivity {

    private boolean hasSpash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);

        getLayoutInflater();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_welcome, null);
        setContentView(view);

        String splashVersion = ExamApplication.getString("splashVersion", "");
        hasSpash = splashVersion.equals(SysUtils.getAppVersionName(this));

        // The destination is fixed in onCreate, and the runnable only reads hasSpash. It finishes
        // afterwards so Back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,
                        (hasSpash) ? MainActivity.class : SplashActivity.class);
                intent.putExtra("from_welcome", true);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
}
