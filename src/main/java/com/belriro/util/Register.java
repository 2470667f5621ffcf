/*
 * Runs a three-step phone registration against the user/register endpoint. A caller builds one
 * instance from an activity, may call setCode, then calls ok with the step number. Each call
 * checks the mobile number, posts a form and shows a loading indicator, which either listener
 * hides. Success on step 1 opens the second registration screen, and step 2 results go out as a
 * broadcast carrying a limit. Success on step 3 logs the user in and returns to the main screen.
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
import com.belriro.exam.MainActivity;
import com.belriro.exam.RegisterSecondActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Register {
	/**
	 * code stays null until setCode is called, and it is only sent on step 3.
	 */
	private String mobile, password, code;
	private Context ctx = null;
	private BaseActivity act = null;

	public Register(Context paraCtx, String paraMobile, String paraPassword) {
		ctx = paraCtx;
		mobile = paraMobile;
		password = paraPassword;
		// The context must be a BaseActivity, because any other Context throws ClassCastException
		// here.
		act = (BaseActivity) ctx;
	}

	public void ok(final int step) {
		// Only emptiness and a minimum length of 11 characters are checked, so a 10-character
		// number stops here and no request is sent.
		if (StringUtils.isEmpty(mobile)) {
			SysUtils.showError("请填写手机号码");
			return ;
		} else if (mobile.length() < 11) {
			SysUtils.showError("手机号码格式不正确");
			return ;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("step", String.valueOf(step));
		if (step == 2) {
		} else if (step == 3) {
			map.put("password", password);
			map.put("code", code);
			// sso_type falls back to 0 when no stored value exists.
			map.put("sso_type", String.valueOf(ExamApplication.getInt("sso_type", 0)));
			map.put("sso_uid", ExamApplication.getString("sso_uid", ""));
		}
		
		CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/register"), map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				act.hideLoading();

				try {
					int error = jsonObject.getInt("error");
					if (error > 0) {
						// Error 2 is handled the same way on every step. The dialog's positive
						// button saves the mobile for the login screen, opens that screen over a
						// cleared stack and finishes this activity.
						if (error == 2) {
							new MaterialDialog.Builder(ctx)
							.content("您的手机号已经注册过学宝会员。请使用手机号直接登录")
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
							SysUtils.startAct(ctx, new RegisterSecondActivity(), bundle);
						} else if (step == 2) {
							int limit = jsonObject.getInt("limit");
							sendThreeBroadcast(limit);
						} else if (step == 3) {
							SysUtils.showSuccess("注册成功");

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

	/**
	 * Receivers registered for this action get the limit as an int extra.
	 */
	private void sendThreeBroadcast(int limit) {
		ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.register_three").putExtra("limit", limit));
	}

	public void setCode(String paraCode) {
		code = paraCode;
	}
}
