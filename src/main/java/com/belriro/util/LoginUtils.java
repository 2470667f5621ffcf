/*
 * Keeps the login state in the application's stored settings and moves the user to or from the
 * login screen. afterLogin writes that state from a server login reply, hasLogin reads it, and
 * logout clears the stored password so that hasLogin turns false. afterLogin and logout send the
 * same login broadcast.
 */
package com.belriro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belriro.exam.ExamApplication;
import com.belriro.exam.LoginActivity;

import org.json.JSONObject;

public class LoginUtils {

    public static void toLogin(Context ctx) {
        SysUtils.startAct(ctx, new LoginActivity());
    }

    /**
     * Only type 2 opens the login screen and finishes the current activity, so ctx must then be an
     * Activity; other types do nothing.
     */
    public static void doLogoutAfter(Context ctx, int type) {
        if (type == 2) {
            toLogin(ctx);
            ((Activity) ctx).finish();
        }
    }

    /**
     * A user counts as logged in only when both uid and password are stored and non-empty.
     * Clearing just the password is enough to make this false.
     */
    public static boolean hasLogin(){
        String uid = ExamApplication.getString("uid", "");
        String password = ExamApplication.getString("password", "");
        if (uid.length() > 0 && password.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps the stored sso_type 1, 2 or 3 to a display name; 0, which is the default, and any other
     * value give an empty string.
     */
    public static String ssoTypeStr(){
        int sso_type = ExamApplication.getInt("sso_type", 0);
        if (sso_type == 1) {
            return "新浪";
        } else if (sso_type == 2) {
            return "QQ";
        } else if (sso_type == 3) {
            return "微信";
        } else {
            return "";
        }
    }

    /**
     * Resets the SSO fields, then copies the user fields from the reply. Fields read with
     * getString or getDouble are required: if one is missing, the exception is swallowed, storing
     * stops partway, and no broadcast is sent. The activity is not finished either. mobile, email
     * and union_id use optString and may be absent.
     */
    public static void afterLogin(Context ctx, JSONObject jsonObject) {
        try {
            ExamApplication.putInt("sso_type", 0);
            ExamApplication.putString("sso_uid", "");

            ExamApplication.putString("uid", jsonObject.getString("uid"));
            ExamApplication.putString("username", jsonObject.getString("username"));
            ExamApplication.putString("nickname", jsonObject.getString("nickname"));
            ExamApplication.putString("password", jsonObject.getString("password"));

            ExamApplication.putString("mobile", jsonObject.optString("mobile"));
            ExamApplication.putString("email", jsonObject.optString("email"));
            ExamApplication.putString("gender", jsonObject.getString("gender"));
            ExamApplication.putString("bind", jsonObject.getString("bind"));
            ExamApplication.putFloat("jifen", (float) jsonObject.getDouble("jifen"));
            ExamApplication.putFloat("money", (float) jsonObject.getDouble("money"));

            ExamApplication.putString("avatar_ts", jsonObject.getString("avatar_ts"));
            ExamApplication.putString("has_password", jsonObject.getString("has_password"));
            ExamApplication.putString("union_id", jsonObject.optString("union_id"));

            ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.login"));

            ExamApplication.putString("login_mod", "");
            ((Activity) ctx).finish();
        } catch (Exception ignored) {

        }
    }

    public static void logout(Context ctx, int type){
        ExamApplication.putString("password", "");
        ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.login"));
        doLogoutAfter(ctx, type);
    }

}
