/*
 * Runs a stepwise change of the account email against the user/modify_email service, with the step
 * number chosen by the caller. Each ok call posts the stored uid and password, the new email, the
 * typed login password and the step; step 3 also sends the code set through setCode. On success,
 * step 1 opens the code entry screen with email and password in a bundle, and step 2 only confirms
 * that a code was sent. Step 3 saves the email, broadcasts a profile update and returns to the
 * profile screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.ExamApplication;
import com.belriro.exam.ProfileActivity;
import com.belriro.exam.ProfileEmailCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyEmail {

    private Context ctx;
    private BaseActivity act;
    private String email;
    private String password;
    /**
     * Set through setCode, and sent only at step 3, so it must be set before ok(3).
     */
    private String code;

    /**
     * The context must be a BaseActivity; it is cast once here and used to run requests and to
     * show and hide the loader.
     */
    public ModifyEmail(Context paraCtx, String paraEmail, String paraPassword) {
        this.ctx = paraCtx;
        this.email = paraEmail;
        this.password = paraPassword;
        this.act = (BaseActivity) ctx;
    }

    public void ok(final int step) {
        // Checks run before any request: the typed password first, then the email. Each failure
        // shows an error and sends nothing.
        if (StringUtils.isEmpty(password)) {
            SysUtils.showError("请输入您的登录密码");
            return;
        }
        if (StringUtils.isEmpty(email)) {
            SysUtils.showError("请填写邮箱");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("uid", ExamApplication.getString("uid", ""));
        // The stored password goes out as password, while the password the user just typed goes
        // out as old_password.
        map.put("password", ExamApplication.getString("password", ""));
        map.put("email", email);
        map.put("old_password", password);
        map.put("step", String.valueOf(step));
        if (step == 2) {

        } else if (step == 3) {
            map.put("code", code);
        }
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/modify_email"), map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                act.hideLoading();
                try {
                    int error = jsonObject.getInt("error");
                    // Any positive error shows the server's errmsg; zero or a negative value
                    // counts as success.
                    if (error > 0) {
                        String errstr = jsonObject.getString("errmsg");
                        SysUtils.showError(errstr);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        bundle.putString("password", password);
                        if (step == 1) {
                            SysUtils.startAct(ctx, new ProfileEmailCodeActivity(), bundle);
                        } else if (step == 2) {
                            SysUtils.showSuccess("验证码已发送，请查收您的邮箱");
                        } else if (step == 3) {
                            SysUtils.showSuccess("邮箱已修改");
                            ExamApplication.putString("email", email);
                            act.sendBroadcast(new Intent("com.belriro.exam.receiver.profile_update"));
                            SysUtils.startAct(ctx, new ProfileActivity(), null, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                act.hideLoading();
                SysUtils.showNetworkError();
            }
        });
        // The request is queued before the loader is shown, and both callbacks hide the loader.
        act.executeRequest(r);
        act.showLoading(ctx, "请稍等......");
    }

    public void setCode(String paraCode) {
        this.code = paraCode;
    }
}
