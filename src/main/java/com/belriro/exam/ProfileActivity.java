/*
 * Shows the stored profile fields and, for each of the three third-party account types, whether it
 * is linked. All of it is read from values kept by ExamApplication. A tap on an unlinked account
 * starts ssoLogin, and a tap on a linked one asks before calling user/sso_unbind. Linked state is
 * read from the comma-separated "bind" value at click time. The profile_update and refresh_bind
 * broadcasts both just redraw the rows through showProfile.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.global.Global;
import com.belriro.util.CustomRequest;
import com.belriro.util.LoginUtils;
import com.belriro.util.SysUtils;
import com.pkmmte.view.CircularImageView;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile: avatar, username, nickname, mobile, e-mail and the linked third-party accounts.
 * Rows open the editors, link an account or unlink a linked one; it refreshes on profile_update and refresh_bind.
 */
public class ProfileActivity extends BaseSsoActivity {

    /**
     * This array and SSO_ROWS run in parallel. Index i stands for the account type string i+1, so
     * "1" is 新浪微博, "2" is QQ and "3" is 微信.
     */
    private static final String[] SSO_TITLES = {"新浪微博", "QQ", "微信"};
    private static final int[] SSO_ROWS = {R.id.set_weibo_item, R.id.set_qq_item, R.id.set_weixin_item};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in is sent to login and this screen closes. Nothing below runs
        // in that case, including the receiver registration.
        if (!LoginUtils.hasLogin()) {
            LoginUtils.toLogin(this);
            finish();
            return;
        }
        // isBind belongs to BaseSsoActivity. It is set here before any ssoLogin call that this
        // screen can make.
        isBind = true;
        setContentView(R.layout.activity_profile);
        initToolbar(this);

        // Each editor row gets its own activity instance, which open wraps in a click listener.
        SysUtils.setLine(findViewById(R.id.set_username_item), Global.SET_CELLUP, "昵称", 0, open(new ProfileUsernameActivity()));
        SysUtils.setLine(findViewById(R.id.set_nickname_item), Global.SET_CELLWHITE, "姓名", 0, open(new ProfileNicknameActivity()));
        SysUtils.setLine(findViewById(R.id.set_mobile_item), Global.SET_CELLWHITE, "手机号", 0, open(new ProfileMobileActivity()));
        SysUtils.setLine(findViewById(R.id.set_email_item), Global.SET_SINGLE_LINE, "邮箱", 0, open(new ProfileEmailActivity()));
        for (int i = 0; i < SSO_ROWS.length; i++) {
            // The type string is made final so the listener can capture it. For the last row, i =
            // 2, it is "3".
            final String type = String.valueOf(i + 1);
            // Only the last account row gets the single-line style, and the others get the white
            // cell style.
            SysUtils.setLine(findViewById(SSO_ROWS[i]), i == SSO_ROWS.length - 1 ? Global.SET_SINGLE_LINE : Global.SET_CELLWHITE,
                    SSO_TITLES[i], 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The linked state is read when the row is clicked, not when it is set
                            // up. That way a link or unlink made since setup picks the right
                            // action.
                            if (!bindTypes().contains(type)) {
                                ssoLogin(type);
                            } else {
                                unbind(type);
                            }
                        }
                    });
        }
        // One receiver serves both actions. Either one redraws the whole screen.
        IntentFilter filter = new IntentFilter("com.belriro.exam.receiver.profile_update");
        filter.addAction("com.belriro.exam.receiver.refresh_bind");
        registerReceiver(refreshReceiver, filter);
        // This draws the stored values once at startup. Later redraws come from the receiver.
        showProfile();
    }

    /**
     * The activity instance is created once when the row is set up and passed to startAct on every
     * click.
     */
    private View.OnClickListener open(final BaseActivity act) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startAct(ProfileActivity.this, act);
            }
        };
    }

    /** Asks, then unlinks the third-party account of this type (user/sso_unbind). */
    private void unbind(final String type) {
        // The title index comes back from the type string: "2" - 1 = 1 gives QQ.
        new MaterialDialog.Builder(this).content("确定解除绑定" + SSO_TITLES[Integer.parseInt(type) - 1] + "？")
                .theme(SysUtils.getDialogTheme()).positiveText("确定").negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("sso_type", type);
                        // The stored uid and password are sent with the request, and both default
                        // to "" when absent.
                        map.put("uid", ExamApplication.getString("uid", ""));
                        map.put("password", ExamApplication.getString("password", ""));
                        executeRequest(new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/sso_unbind"), map,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        hideLoading();
                                        try {
                                            // A positive error value means the server refused, and
                                            // its errmsg is shown.
                                            if (jsonObject.getInt("error") > 0) {
                                                SysUtils.showError(jsonObject.getString("errmsg"));
                                            } else {
                                                // This runs before the broadcast, whose receiver
                                                // here calls showProfile to redraw the rows.
                                                removeType(type);
                                                sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_bind"));
                                                SysUtils.showSuccess("解除绑定成功");
                                            }
                                        } catch (Exception e) {
                                            // A malformed response is only logged, but the loading
                                            // dialog was already hidden above.
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        hideLoading();
                                        SysUtils.showNetworkError();
                                    }
                                }));
                        // The dialog is shown after the request is queued. Volley delivers its
                        // callbacks on the main thread afterwards, so they can hide the dialog.
                        showLoading(ProfileActivity.this, "正在解除绑定......");
                    }
                }).show();
    }

    private List<String> bindTypes() {
        // A stored "1,3" gives ["1","3"], meaning 新浪微博 and 微信 are linked. An empty value splits to
        // [""], which contains no type, so every account shows as unlinked.
        return Arrays.asList(ExamApplication.getString("bind", "").split(","));
    }

    private void showProfile() {
        SysUtils.loadAvator(this, (CircularImageView) findViewById(R.id.iv_avatar));
        hint(R.id.set_username_item, ExamApplication.getString("username", ""));
        hint(R.id.set_nickname_item, ExamApplication.getString("nickname", ""));
        hint(R.id.set_mobile_item, ExamApplication.getString("mobile", ""));
        hint(R.id.set_email_item, ExamApplication.getString("email", ""));
        for (int i = 0; i < SSO_ROWS.length; i++) {
            // A linked row hides its arrow. INVISIBLE keeps the space the arrow took, so the hint
            // text does not shift.
            boolean bound = bindTypes().contains(String.valueOf(i + 1));
            hint(SSO_ROWS[i], bound ? "已绑定" : "未绑定");
            findViewById(SSO_ROWS[i]).findViewById(R.id.ll_set_idx).setVisibility(bound ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Sets a row's hint text and makes it visible, since the hint may be hidden in the row layout.
     */
    private void hint(int row, String text) {
        TextView hint = (TextView) findViewById(row).findViewById(R.id.ll_set_hint_text);
        hint.setText(text);
        hint.setVisibility(View.VISIBLE);
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfile();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When onCreate returned early for a user who is not logged in, the receiver was never
            // registered and unregistering would throw. The catch covers that case.
            unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }
}
