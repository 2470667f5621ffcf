/*
 * Runs a numbered password-reset exchange for one mobile number, posting the current step to the
 * forget-password endpoint. Step 1 opens the second screen, and step 2 broadcasts a limit value.
 * Step 3 opens the third screen with the code, and step 4 logs the user in and returns to the main
 * screen. The code and password come through setters and must be set before the steps that send
 * them. The context must be a BaseActivity, which runs the request and shows the loading dialog.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.ForgetPasswordSecondActivity;
import com.belriro.exam.ForgetPasswordThreeActivity;
import com.belriro.exam.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPassword {
    private Context ctx;
    private String mobile;
    private String code;
    private String password;
    private BaseActivity act;

    public ForgetPassword(Context ctx, String mobile) {
        this.ctx = ctx;
        this.mobile = mobile;
        act = (BaseActivity) this.ctx;
    }

    /**
     * Validates the number before any request. A missing number, or one shorter than 11
     * characters, shows an error and sends nothing. Only the length is checked, so a 12-character
     * entry reaches the server.
     */
    public void ok(final int step) {
        if (StringUtils.isEmpty(this.mobile)) {
            SysUtils.showError("请填写手机号码");
        } else if (this.mobile.length() < 11) {
            SysUtils.showError("手机号码格式不正确");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", this.mobile);
            map.put("step", String.valueOf(step));
            // The code is sent for step 3 and above, and the password only for step 4. Steps below
            // 3 send just mobile and step.
            if (step != 2 && step >= 3) {
                map.put("code", this.code);
                if (step == 4) {
                    map.put("password", this.password);
                }
            }
            CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/forget_password"), map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    act.hideLoading();
                    try {
                        int error = jsonObject.getInt("error");
                        if (error > 0) {
                            // For step 2, error 3 is treated like success. The limit is broadcast
                            // instead of showing errmsg, so the listening side gets the same
                            // signal either way.
                            if (step == 2 && error == 3) {
                                int limit = jsonObject.getInt("limit");
                                sendThreeBroadcast(limit);
                            } else {
                                String errstr = jsonObject.getString("errmsg");
                                SysUtils.showError(errstr);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", mobile);
                            if (step == 1) {
                                SysUtils.startAct(ctx, new ForgetPasswordSecondActivity(), bundle);
                            } else if (step == 2) {
                                int limit = jsonObject.getInt("limit");
                                sendThreeBroadcast(limit);
                            } else if (step == 3) {
                                // The final screen receives both mobile and code in the bundle.
                                bundle.putString("code", code);
                                SysUtils.startAct(ctx, new ForgetPasswordThreeActivity(), bundle);
                            } else if (step == 4) {
                                SysUtils.showSuccess("登录成功");
                                // The whole step 4 response is handed to afterLogin as a login
                                // result before the main screen opens on the user tab.
                                LoginUtils.afterLogin(ctx, jsonObject);
                                Bundle b = new Bundle();
                                b.putString("init_tab", "user");
                                SysUtils.startAct(ctx, new MainActivity(), b, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
    }

    /**
     * Delivers limit to whatever receiver is registered for this action; ok itself returns nothing
     * to its caller.
     */
    private void sendThreeBroadcast(int limit) {
        ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.forget_password").putExtra("limit", limit));
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
