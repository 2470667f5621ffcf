/*
 * Offers two buttons: the first only closes the screen, while the second clears the provider type
 * and uid that __ssoLogin saved on error 2, broadcasts login and closes.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.material.widget.PaperButton;
import com.belriro.util.SysUtils;

public class BindActivity extends BaseActivity{
    PaperButton button1;
    PaperButton button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind);
        initToolbar(this);

        button1=(PaperButton)findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button2=(PaperButton)findViewById(R.id.button2);
        SysUtils.setPaperNormal(this,button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除第三方登录类型
                ExamApplication.putInt("sso_type",0);
                sendBroadcast(new Intent("com.belriro.exam.receiver.login"));
                finish();
                //清除第三方账号标识
                ExamApplication.putString("sso_uid","");
            }
        });
    }
}
