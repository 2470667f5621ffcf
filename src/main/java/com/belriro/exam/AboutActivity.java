package com.belriro.exam;

import android.os.Bundle;
import android.widget.TextView;

import com.belriro.util.SysUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar(this);
        ((TextView) findViewById(R.id.textView2)).setText("版本 " + SysUtils.getAppVersionName(this));
    }
}
