/*
 * Tests the user tab of MainActivity and the settings screen. It covers the header for each login
 * state, the order and cart hints, where each row leads, the switches that change exercise
 * grading, downloading and offering an update, logout, and the about version. openMe starts main
 * on the user tab, and me() finds that tab's fragment, tagged "tab3". hint() reports a row's hint
 * only when both its hint text and its red dot are visible. order() adds orders to the first seed
 * user in server.db.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belriro.util.LoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class UserTest extends AppTestBase {

    /**
     * The user tab's fragment is tagged "tab3". getView() is null if that tab was never created,
     * hence openMe.
     */
    private static View me(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
    }

    /**
     * The init_tab extra "user" makes main open on that tab; settle() lets its loads finish.
     */
    private static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("init_tab", "user")).setup().get();
        settle();
        return main;
    }

    private static String hint(View me, int row) {
        View line = me.findViewById(row);
        TextView hint = (TextView) line.findViewById(R.id.ll_set_hint_text);
        // Returns null unless both the hint text and the red dot are visible, so a hidden badge
        // reads as null.
        return hint.getVisibility() == View.VISIBLE && line.findViewById(R.id.ll_set_red).getVisibility() == View.VISIBLE
                ? hint.getText().toString() : null;
    }

    /**
     * Creates the orders array on first use, so several calls append. Each id is "80" plus the
     * status, for example status 3 gives "803", and items is left empty.
     */
    private void order(int status) {
        JSONObject user = server.db.getJSONArray("users").getJSONObject(0);
        if (!user.containsKey("orders")) {
            user.put("orders", new JSONArray());
        }
        user.getJSONArray("orders").add(new JSONObject().fluentPut("id", "80" + status).fluentPut("status", status).fluentPut("items", new JSONArray()));
    }

    @Test
    public void headersShowWhoIsLoggedIn() {
        MainActivity main = openMe();
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.linearlayout01).getVisibility());
        assertEquals("您还没有登录，点击登录", text(me(main), R.id.textView1));
        // sso_type 3 together with the login broadcast changes the greeting. The header itself
        // still opens LoginActivity.
        ExamApplication.putInt("sso_type", 3);
        main.sendBroadcast(new Intent("com.belriro.exam.receiver.login"));
        settle();
        assertEquals("微信会员，您好", text(me(main), R.id.textView1));
        me(main).findViewById(R.id.linearlayout01).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After logIn the second header shows the seed user's name.
        logIn();
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.linearlayout02).getVisibility());
        assertEquals("欢迎您，xuebao", text(me(main), R.id.textView2));
    }

    @Test
    public void badgesCountOrdersAndTheCartAndPickTheOrderTab() {
        logIn();
        // One status-1 and one status-3 order. The order row shows "1单待付款" and opens the order
        // screen at position 1. The cart hint's 3 comes from the item's num field.
        order(1);
        order(3);
        JSONArray cart = new JSONArray();
        cart.add(new JSONObject().fluentPut("id", 1).fluentPut("product_id", 2).fluentPut("num", 3).fluentPut("item_key", "").fluentPut("status", 1));
        server.db.getJSONArray("users").getJSONObject(0).put("cart", cart);
        MainActivity main = openMe();
        assertEquals("1单待付款", hint(me(main), R.id.set_jiaocai_item));
        assertEquals("3本待结算", hint(me(main), R.id.set_cart_item));
        me(main).findViewById(R.id.set_jiaocai_item).performClick();
        assertEquals(1, nextStarted().getIntExtra("position", -1));

        // Removing the status-1 order and broadcasting refresh_order moves the hint to the
        // status-3 order at position 3. cart_num 0 hides the cart hint.
        server.db.getJSONArray("users").getJSONObject(0).getJSONArray("orders").remove(0);
        main.sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_order"));
        main.sendBroadcast(new Intent("com.belriro.exam.receiver.cart_num").putExtra("num", 0));
        settle();
        assertEquals("1单待收货", hint(me(main), R.id.set_jiaocai_item));
        assertNull(hint(me(main), R.id.set_cart_item));
        me(main).findViewById(R.id.set_jiaocai_item).performClick();
        assertEquals(3, nextStarted().getIntExtra("position", -1));
    }

    @Test
    public void everyRowOpensItsScreen() {
        View me = me(openMe());
        // rows and screens are matched by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.set_kecheng_item, R.id.set_kecheng_order_item, R.id.set_cart_item, R.id.set_kaoshi_item,
                R.id.set_kaoshi_error_item, R.id.set_kaoshi_fav_item, R.id.set_fav_item, R.id.set_comment_item,
                R.id.set_profile_item, R.id.set_msg_item, R.id.set_about_item, R.id.icon_setting};
        Class<?>[] screens = {CourseActivity.class, OrderSchoolActivity.class, CartActivity.class, HistoryActivity.class,
                ExamErrorActivity.class, ExamFavActivity.class, FavActivity.class, ReviewActivity.class,
                ProfileActivity.class, AddressActivity.class, AboutActivity.class, SetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // The offline row starts no activity.
        me.findViewById(R.id.set_lixian_item).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void theSwitchesChangeGrading() {
        logIn();
        SetActivity set = open(SetActivity.class);
        // The answer switch starts on and is turned off, and the next switch is turned on. Both
        // settings then apply to the exercise started below.
        CompoundButton answer = (CompoundButton) set.findViewById(R.id.set_answer_item).findViewById(R.id.ll_set_switch);
        assertTrue(answer.isChecked());
        answer.setChecked(false);
        ((CompoundButton) set.findViewById(R.id.set_next_item).findViewById(R.id.ll_set_switch)).setChecked(true);

        android.os.Bundle b = new android.os.Bundle();
        b.putBoolean("isZujuan", true);
        ExerciseDoActivity exercise = start(ExerciseDoActivity.class, b);
        com.belriro.adapter.ExerciseFragment first = (com.belriro.adapter.ExerciseFragment) exercise.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ((android.view.ViewGroup) first.getView().findViewById(R.id.linearlayout01)).getChildAt(0).performClick();
        // Answering the first question hides relativeLayout1. After 500 ms the pager moves to item
        // 1 only for a radio question, otherwise it stays on 0.
        later(500);
        assertEquals(View.GONE, first.getView().findViewById(R.id.relativeLayout1).getVisibility());
        com.belriro.entity.ExerciseTimu timu = first.getArguments().getParcelable("timu");
        assertEquals(timu.isRadio() ? 1 : 0, ((android.support.v4.view.ViewPager) exercise.findViewById(R.id.pager)).getCurrentItem());
    }

    /** A download of the newer version that ended with this status. */
    private long download(DownloadManager manager, int status) {
        // The request is queued through the real DownloadManager API. The shadow request is then
        // given the wanted status, which the completion receiver reads.
        long id = manager.enqueue(new DownloadManager.Request(android.net.Uri.parse(server.url() + "app/belriro-1.1.0.apk")));
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(manager).getRequest(id))).setStatus(status);
        return id;
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() {
        // The screen goes through two pause-resume cycles before use, and the later download
        // broadcasts must still be handled.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().pause().resume().pause().resume().get();
        click(set, R.id.set_update_item);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", offer.getTitleView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        DownloadManager manager = (DownloadManager) set.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // A failed download starts nothing. A successful one starts exactly one ACTION_VIEW with
        // the package-archive MIME type, as the final null check shows.
        long failed = download(manager, DownloadManager.STATUS_FAILED);
        set.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        settle();
        assertNull(nextStarted());
        long id = download(manager, DownloadManager.STATUS_SUCCESSFUL);
        set.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(nextStarted());

        // Lowering the server's version_code to 1 makes the check report that the app is up to
        // date.
        server.db.getJSONObject("app").put("version_code", 1);
        click(set, R.id.set_update_item);
        assertEquals("已是最新版本", toast());
    }

    @Test
    public void logoutShowsTheLoggedOutHeader() {
        logIn();
        MainActivity main = openMe();
        SetActivity set = open(SetActivity.class);
        // Logout clears the login, finishes settings and opens LoginActivity. The user tab already
        // open in main must switch back to the logged-out header.
        click(set, R.id.button1);
        assertFalse(LoginUtils.hasLogin());
        assertTrue(set.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.linearlayout01).getVisibility());
    }

    @Test
    public void aboutShowsTheVersion() {
        // The about screen shows the app's version name, 1.0.0.
        assertEquals("版本 1.0.0", text(open(AboutActivity.class), R.id.textView2));
    }
}
