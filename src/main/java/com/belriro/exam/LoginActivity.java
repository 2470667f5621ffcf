package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.util.CustomRequest;
import com.belriro.util.LoginUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;
import com.material.widget.PaperButton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in with an account (mobile, username or e-mail) and password, or with Weibo, QQ or WeChat.
 * While a third-party account without a linked account is in use, it offers BindActivity.
 */
public class LoginActivity extends BaseSsoActivity {

    private EditText editText1;
    private EditText editText2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SysUtils.setupUI(this, findViewById(R.id.main));
        initToolbar(this);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText1.setText(ExamApplication.getString("mobile", ""));

        ((PaperButton) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startAct(LoginActivity.this, new RegisterActivity());
            }
        });
        findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startAct(LoginActivity.this, new ForgetPasswordActivity());
            }
        });
        String[] types = {"1", "2", "3"};
        int[] buttons = {R.id.btn_weibo, R.id.btn_qq, R.id.btn_weixin};
        for (int i = 0; i < buttons.length; i++) {
            final String type = types[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ssoLogin(type);
                }
            });
        }
        findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startAct(LoginActivity.this, new BindActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setVisibility(SysUtils.hasSso() ? View.VISIBLE : View.GONE);
        textView3.setText(LoginUtils.ssoTypeStr() + "会员：注册新账号将绑定您的" + LoginUtils.ssoTypeStr() + "账号 ›");
    }

    private void login() {
        String account = editText1.getText().toString().trim();
        String password = editText2.getText().toString();
        if (StringUtils.isEmpty(account)) {
            SysUtils.showError("请填写账号");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            SysUtils.showError("请填写密码");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", account);
        map.put("password", password);
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/login"), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hideLoading();
                        try {
                            if (jsonObject.getInt("error") > 0) {
                                SysUtils.showError(jsonObject.getString("errmsg"));
                            } else {
                                SysUtils.showSuccess("登录成功");
                                LoginUtils.afterLogin(LoginActivity.this, jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                SysUtils.showNetworkError();
            }
        });
        executeRequest(r);
        showLoading(this, "正在登录......");
    }
}
