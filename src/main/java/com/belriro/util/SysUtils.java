package com.belriro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.Theme;
import com.belriro.exam.ExamApplication;
import com.belriro.exam.R;

import java.security.MessageDigest;

/**
 * Static helpers shared by the screens: messages, starting screens, the server's addresses and
 * small view utilities.
 */
public class SysUtils {

    private static final int REQUEST_CODE = 100;

    public static void showError(String msg) {
        Toast.makeText(ExamApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(String msg) {
        Toast.makeText(ExamApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError() {
        showError("网络不给力，请稍后再试");
    }

    public static void startAct(Context ctx, Activity act) {
        startAct(ctx, act, null, false, 0);
    }

    public static void startAct(Context ctx, Activity act, Bundle bundle) {
        startAct(ctx, act, bundle, false, 0);
    }

    public static void startAct(Context ctx, Activity act, Bundle bundle, boolean forResult) {
        startAct(ctx, act, bundle, forResult, 0);
    }

    /** Opens the screen of act's class with the bundle as extras, for a result when asked. */
    public static void startAct(Context ctx, Activity act, Bundle bundle, boolean forResult, int flags) {
        Intent intent = new Intent(ctx, act.getClass());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (flags != 0) {
            intent.addFlags(flags);
        }
        if (forResult && ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, REQUEST_CODE);
        } else {
            ctx.startActivity(intent);
        }
    }

    /** The server's address: the preference "server_url", by default R.string.server_url. */
    public static String getServerUrl() {
        ExamApplication app = ExamApplication.getInstance();
        return ExamApplication.getString("server_url", app.getString(R.string.server_url));
    }

    public static String getServiceUrl(String path) {
        return getServerUrl() + "api/" + path;
    }

    public static String getStoreServiceUri(String path) {
        return getServerUrl() + "store/rpc" + path;
    }

    public static String getExamServiceUri(String path) {
        return getServerUrl() + "exam/rpc" + path;
    }

    public static String getSchoolServiceUri(String path) {
        return getServerUrl() + "school/rpc" + path;
    }

    public static String getWebUri() {
        return getServerUrl() + "web/";
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && !StringUtils.isEmpty(info.getMacAddress())) {
                return info.getMacAddress();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    public static Theme getDialogTheme() {
        return Theme.LIGHT;
    }

    /** Hides the soft keyboard when anything but a text field under view is touched. */
    public static void setupUI(final Activity act, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(act, v);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(act, group.getChildAt(i));
            }
        }
    }

    public static void hideSoftKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
