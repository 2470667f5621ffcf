package com.belriro.exam;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belriro.global.Global;
import com.belriro.util.SysUtils;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The application: a static preference store, the Volley request queue, the image loader, the
 * video SDK's settings and the screen sizes in Global.
 */
public class ExamApplication extends Application {

    private static ExamApplication instance;
    private static SharedPreferences preferences;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("belriro", MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PolyvSDKClient.getInstance().setDownloadDir(new File(getFilesDir(), "polyvdownload"));
        PolyvSDKClient.getInstance().setVideoServer(SysUtils.getServerUrl() + "video/");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Global.screenWidth = dm.widthPixels;
        Global.screenHeight = dm.heightPixels;
        Global.magicWidth = dm.widthPixels;
        Global.magicHeight = dm.widthPixels * 9 / 16;
    }

    public static ExamApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public static void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }
}
