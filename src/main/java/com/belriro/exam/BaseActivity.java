package com.belriro.exam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.belriro.util.LoginUtils;
import com.belriro.util.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: the toolbar as action bar, the loading dialog, and the requests,
 * which go to the app's queue and are cancelled with the screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Toolbar toolbar;
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The form of screens that need a logged-in user: without a login, the login screen opens instead. */
    protected void onCreate(Bundle savedInstanceState, boolean needLogin) {
        super.onCreate(savedInstanceState);
        if (needLogin && !LoginUtils.hasLogin()) {
            LoginUtils.toLogin(this);
            finish();
        }
    }

    /** Sets the layout's toolbar as the action bar, with a back arrow. */
    public void initToolbar(Activity act) {
        toolbar = (Toolbar) act.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void initToolbar(Activity act, int tintMode) {
        initToolbar(act);
        setTintColor(tintMode);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title == null ? "" : title);
    }

    /** Tints the status bar; the screens use mode 3, the primary colour. */
    public void setTintColor(int mode) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_color));
    }

    /** The full-screen background of the screens without a toolbar. */
    public void settingBackground() {
        getWindow().setBackgroundDrawableResource(R.color.primary_color);
    }

    public void executeRequest(Request<?> request) {
        request.setTag(this);
        ExamApplication.getRequestQueue().add(request);
    }

    public void showLoading(Context ctx) {
        showLoading(ctx, "加载中......");
    }

    public void showLoading(Context ctx, String msg) {
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(ctx).content(msg).theme(SysUtils.getDialogTheme())
                .progress(true, 0).cancelable(false).show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ExamApplication.getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
}
