package com.belriro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.Theme;
import com.belriro.entity.News;
import com.belriro.exam.ExamApplication;
import com.belriro.exam.NewsDetailActivity;
import com.belriro.exam.R;
import com.belriro.exam.ZhuantiActivity;
import com.belriro.global.Global;
import com.material.widget.PaperButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The Weibo web API's address: the preference "weibo_api", by default R.string.weibo_api. */
    public static String getWeiboApi() {
        return ExamApplication.getString("weibo_api", ExamApplication.getInstance().getString(R.string.weibo_api));
    }

    /** The WeChat web API's address: the preference "weixin_api", by default R.string.weixin_api. */
    public static String getWeixinApi() {
        return ExamApplication.getString("weixin_api", ExamApplication.getInstance().getString(R.string.weixin_api));
    }

    /** The picture of a user, or "" for no user (uid empty or 0). */
    public static String avatarUrl(String uid) {
        if (StringUtils.isEmpty(uid) || uid.equals("0")) {
            return "";
        }
        return getServerUrl() + "avatar/" + uid;
    }

    /** Opens an item: a topic (setlink 2) in ZhuantiActivity, an outside link (1) in the browser, else the article. */
    public static void newsClick(Context ctx, News news) {
        Bundle bundle = new Bundle();
        if (news.getSetlink() == 2) {
            bundle.putParcelable("data", news);
            startAct(ctx, new ZhuantiActivity(), bundle);
        } else if (news.getSetlink() == 1) {
            openUrl(ctx, news.getLinkurl());
        } else {
            bundle.putInt("news_id", news.getTid());
            startAct(ctx, new NewsDetailActivity(), bundle);
        }
    }

    /** The user's avatar, or the default one while nobody is logged in. */
    public static void loadAvator(Context ctx, CircularImageView view) {
        if (LoginUtils.hasLogin()) {
            String url = avatarUrl(ExamApplication.getString("uid", "")) + "?ts=" + ExamApplication.getString("avatar_ts", "");
            ImageLoader.getInstance().displayImage(url, view, imageOption());
        } else {
            view.setImageResource(R.drawable.default_avatar);
        }
    }

    /** True while a third-party account without a linked app account is in use ("X会员"). */
    public static boolean hasSso() {
        return ExamApplication.getInt("sso_type", 0) != 0;
    }

    public static DisplayImageOptions imageOption() {
        return imageOption(true);
    }

    /** The image options: cached, with the placeholder while loading when withPlaceholder. */
    public static DisplayImageOptions imageOption(boolean withPlaceholder) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_default)
                .showImageOnFail(R.drawable.placeholder_default)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
        if (withPlaceholder) {
            builder.showImageOnLoading(R.drawable.placeholder_default);
        }
        return builder.build();
    }

    public static void openUrl(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Restyles a button as the secondary one. */
    public static void setPaperNormal(Context ctx, PaperButton button) {
        button.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        button.setTextColor(ctx.getResources().getColor(R.color.text_color));
    }

    /**
     * Fills a row of the shared layout layout_set_item: title, icon (0 for none), click, and the
     * divider under it, which the last row of a group (Global.SET_SINGLE_LINE) has not.
     */
    public static void setLine(View row, int style, String title, int iconRes, View.OnClickListener click) {
        ((TextView) row.findViewById(R.id.ll_set_title)).setText(title);
        ImageView icon = (ImageView) row.findViewById(R.id.ll_set_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        row.findViewById(R.id.ll_set_line).setVisibility(style == Global.SET_SINGLE_LINE ? View.GONE : View.VISIBLE);
        row.setOnClickListener(click);
    }

    /** A review of a book or a course, as a row of reviewAdapter. */
    public static Map<String, Object> reviewRow(String user, String createdTime, String text, int star) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("user", user);
        row.put("time", DateUtils.friendly_time(createdTime));
        row.put("text", text);
        row.put("star", star);
        return row;
    }

    /** The reviews of reviewRow in item_goods_comment: who, when, the text and the stars. */
    public static SimpleAdapter reviewAdapter(Context ctx, List<Map<String, Object>> rows) {
        SimpleAdapter adapter = new SimpleAdapter(ctx, rows, R.layout.item_goods_comment,
                new String[]{"user", "time", "text", "star"}, new int[]{R.id.textView1, R.id.textView2, R.id.tv_title, R.id.ratingbar2});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                if (view instanceof RatingBar) {
                    ((RatingBar) view).setRating((Integer) data);
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }

    public static void callTel(Context ctx, String tel) {
        ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /** Recolours the oval background (a shape drawable) of a round button. */
    public static void updateOvilColor(View view, int color) {
        ((GradientDrawable) view.getBackground().mutate()).setColor(color);
    }

    /** The banner's box: the screen's width, 305/750 of it high. */
    public static void setAdHeight(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(Global.magicWidth, Global.magicWidth * 305 / 750));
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
        return DigestUtils.md5Hex(str);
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
