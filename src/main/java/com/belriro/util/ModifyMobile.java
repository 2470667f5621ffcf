/*
 * Runs a stepwise change of the account mobile number against the user/modify_mobile service. ok
 * posts the stored uid and password, the new mobile, the typed login password and the step; step 3
 * also sends the code stored by setCode. On success, step 1 opens the code entry screen, and step
 * 2 reports the server's limit through a modify_mobile broadcast. Step 3 saves the number,
 * broadcasts a profile update and returns to the profile screen. Error 2 offers to log in with the
 * number instead, and error 3 at step 2 still broadcasts the limit.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.ExamApplication;
import com.belriro.exam.LoginActivity;
import com.belriro.exam.ProfileActivity;
import com.belriro.exam.ProfileMobileCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyMobile {

    private Context ctx;
    private BaseActivity act;
    private String mobile;
    private String password;
    /**
     * Set through setCode, and sent only at step 3, so it must be set before ok(3).
     */
    private String code;

    public ModifyMobile(Context paraCtx, String paraMobile, String paraPassword) {
        this.ctx = paraCtx;
        this.mobile = paraMobile;
        this.password = paraPassword;
        this.act = (BaseActivity) ctx;
    }

    public void ok(final int step) {
        if (StringUtils.isEmpty(password)) {
            SysUtils.showError("请输入您的登录密码");
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            SysUtils.showError("请填写手机号码");
            return;
        }
        // Only a minimum length of 11 is checked here. A 10-character entry is rejected, while
        // longer strings or non-digit text pass through to the server.
        if (mobile.length() < 11) {
            SysUtils.showError("手机号码格式不正确");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("uid", ExamApplication.getString("uid", ""));
        map.put("password", ExamApplication.getString("password", ""));
        map.put("mobile", mobile);
        map.put("old_password", password);
        map.put("step", String.valueOf(step));
        if (step == 2) {

        } else if (step == 3) {
            map.put("code", code);
        }
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/modify_mobile"), map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                act.hideLoading();
                try {
                    int error = jsonObject.getInt("error");
                    if (error > 0) {
                        // Error 2, at any step, opens a dialog instead of an error message. Its
                        // positive button stores the entered number as the mobile setting, opens
                        // the login screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this
                        // activity.
                        if (error == 2) {
                            new MaterialDialog.Builder(ctx).
                                    content("您的手机号已经注册过学宝会员。请使用手机号直接登录")
                                    .theme(SysUtils.getDialogTheme())
                                    .positiveText("去登录")
                                    .negativeText("取消")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            ExamApplication.putString("mobile", mobile);
                                            SysUtils.startAct(ctx, new LoginActivity(), null, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            act.finish();
                                        }
                                    })
                                    .show();
                        } else if (step == 2 && error == 3) {
                            // If limit is missing, getInt throws; the exception is only printed,
                            // and nothing is broadcast.
                            int limit = jsonObject.getInt("limit");
                            sendModifyMobileBroadcast(limit);
                        } else {
                            String errstr = jsonObject.getString("errmsg");
                            SysUtils.showError(errstr);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        bundle.putString("password", password);

                        if (step == 1) {
                            SysUtils.startAct(ctx, new ProfileMobileCodeActivity(), bundle);
                        } else if (step == 2) {
                            // A successful step 2 shows no message here; the limit broadcast is
                            // its only visible result.
                            int limit = jsonObject.getInt("limit");
                            sendModifyMobileBroadcast(limit);
                        } else if (step == 3) {
                            SysUtils.showSuccess("手机号已修改");
                            ExamApplication.putString("mobile", mobile);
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
        act.executeRequest(r);
        act.showLoading(ctx, "请稍等......");
    }

    /**
     * Puts the limit as an int extra named limit on the modify_mobile action.
     */
    private void sendModifyMobileBroadcast(int limit) {
        ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.modify_mobile").putExtra("limit", limit));
    }

    public void setCode(String paraCode) {
        this.code = paraCode;
    }
}
