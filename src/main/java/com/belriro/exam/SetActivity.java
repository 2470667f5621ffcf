/*
 * The settings screen. Two switches are saved as booleans in ExamApplication under
 * exerciseAutoAnswer and exerciseAutoNext. One row shows the installed version name and checks
 * app/version. A logout button is shown only to a user who is logged in. The update check compares
 * the server's version_code with the installed versionCode. When the server's is higher, a dialog
 * offers to queue the package with DownloadManager.
 */
package com.belriro.exam;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.global.Global;
import com.belriro.util.CustomRequest;
import com.belriro.util.LoginUtils;
import com.belriro.util.SysUtils;
import com.material.widget.Switch;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings: the answer-sheet switches ExerciseDoActivity reads, 检查更新 (a newer version is
 * downloaded, and BaseUpdateActivity offers its install), and logout.
 */
public class SetActivity extends BaseUpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initToolbar(this);
        // Shows the answer after each question. It defaults to on.
        setSwitch(R.id.set_answer_item, Global.SET_CELLUP, "答题后显示答案", "exerciseAutoAnswer", true);
        // Moves to the next question after a single-choice answer. It defaults to off.
        setSwitch(R.id.set_next_item, Global.SET_SINGLE_LINE, "单选题作答后自动下一题", "exerciseAutoNext", false);

        View update = findViewById(R.id.set_update_item);
        SysUtils.setLine(update, Global.SET_SINGLE_LINE, "检查更新", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        TextView version = (TextView) update.findViewById(R.id.ll_set_hint_text);
        // The row hint shows the installed version name next to the update entry.
        version.setText(SysUtils.getAppVersionName(this));
        version.setVisibility(View.VISIBLE);

        View logout = findViewById(R.id.button1);
        // Whether the button shows is decided once, at creation.
        logout.setVisibility(LoginUtils.hasLogin() ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtils.logout(SetActivity.this, 2);
            }
        });
    }

    /**
     * Turns a settings row into a switch row. The arrow is hidden, the switch is shown, and each
     * toggle is saved under key right away.
     */
    private void setSwitch(int row, int style, String title, final String key, boolean def) {
        View line = findViewById(row);
        SysUtils.setLine(line, style, title, 0, null);
        line.findViewById(R.id.ll_set_idx).setVisibility(View.GONE);
        Switch sw = (Switch) line.findViewById(R.id.ll_set_switch);
        sw.setVisibility(View.VISIBLE);
        // The switch starts from the stored value, or from def when nothing is stored yet.
        sw.setChecked(ExamApplication.getBoolean(key, def));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ExamApplication.putBoolean(key, isChecked);
            }
        });
    }

    private void checkUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        // The only parameter sent is platform, with the value android.
        map.put("platform", "android");
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("app/version"), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        try {
                            if (response.getInt("error") > 0) {
                                SysUtils.showError(response.getString("errmsg"));
                                return;
                            }
                            // If the server's version_code is 12 and the installed one is 12, the
                            // version is current. A server value of 13 leads to offer.
                            int code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            if (response.getInt("version_code") <= code) {
                                SysUtils.showSuccess("已是最新版本");
                            } else {
                                offer(response.getString("version"), response.getString("desc"), response.getString("url"));
                            }
                        } catch (Exception e) {
                            // Missing fields and package lookup failures are only logged, after
                            // the loading dialog has been hidden.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                SysUtils.showNetworkError();
            }
        });
        executeRequest(r);
        // The dialog is shown after the request is queued, and either callback hides it.
        showLoading(this, "正在检查更新......");
    }

    /**
     * Shows the new version name and its description. Confirming queues the url in the system
     * DownloadManager, and declining does nothing.
     */
    private void offer(String version, String desc, final String url) {
        new MaterialDialog.Builder(this).title("发现新版本 " + version).content(desc).theme(SysUtils.getDialogTheme())
                .positiveText("下载").negativeText("以后再说")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // The download is titled with the app name and the new version. Its
                        // package MIME type lets the system treat the file as an installable app.
                        manager.enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(getString(R.string.app_name) + " " + version)
                                .setMimeType("application/vnd.android.package-archive"));
                        SysUtils.showSuccess("正在下载新版本");
                    }
                }).show();
    }
}
