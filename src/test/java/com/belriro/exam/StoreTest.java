/*
 * Exercises the store: the home tab, category picking, and the goods detail page with its spec
 * popup. It also covers the cart, buy-now, favourites and the comment filter, all against the stub
 * server's in-memory db. The package-visible helpers open a goods screen by goods_id, open its
 * spec popup through the application shadow's latest PopupWindow, and pick a spec by its visible
 * text. Most tests chain them: open goods, open popup, pick tags, then press cart or buy.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belriro.entity.StoreCat;
import com.belriro.stub.StubServer;
import com.belriro.util.StoreUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class StoreTest extends AppTestBase {

    /**
     * goods_id is the only extra the goods screen is given.
     */
    static GoodsActivity goods(int id) {
        Bundle b = new Bundle();
        b.putInt("goods_id", id);
        return start(GoodsActivity.class, b);
    }

    /** The spec popup of a goods screen, opened. */
    static View popup(GoodsActivity goods) {
        // Clicking relativeLayout5 opens the popup. The popup is taken as the application's most
        // recent PopupWindow, so it must be the last one shown.
        click(goods, R.id.relativeLayout5);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    static void tag(View popup, String name) {
        // withText finds the option by its label, and a missing label fails here with a
        // NullPointerException.
        withText(popup, name).performClick();
    }

    @Test
    public void homeListsCategoriesAndGoodsAndOffersTheCategoryMenu() {
        MainActivity main = open(MainActivity.class);
        ViewGroup store = (ViewGroup) tab(main, R.id.tab_store, 1);
        // the carousel, then per category (图书推荐 first) a header and up to 4 of its goods
        assertEquals(1 + (1 + 3) + (1 + 4) + (1 + 1) + (1 + 1), ((RecyclerView) store.findViewById(R.id.lv_content)).getAdapter().getItemCount());
        // The categories are read back through StoreUtils after the tab has loaded. There are 4,
        // with "公务员考试" at index 1.
        ArrayList<StoreCat> cats = StoreUtils.getCatList(main, 0, true);
        assertEquals(4, cats.size());
        assertEquals("公务员考试", cats.get(1).getTitle());
        assertTrue(main.hasInitStore);
        assertNotNull(main.toolbar.getMenu().findItem(R.id.menu_cat));

        shadowOf(main).clickMenuItem(R.id.menu_cat);
        Intent pick = nextStarted();
        assertEquals(StoreCatActivity.class.getName(), pick.getComponent().getClassName());
        // Simulates the category screen returning tag_id 11. Main answers by starting
        // StoreActivity, titled by that tag and listing its 2 goods.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("tag_id", 11));
        StoreActivity list = follow(StoreActivity.class);
        assertEquals("行测教材", list.getSupportActionBar().getTitle());
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_content)).getAdapter().getCount());
    }

    @Test
    public void theStoreHomeLoadsWithoutAdsAndStopsItsSpinnerOnARefusal() throws Exception {
        // With empty store ads the carousel row disappears, giving 13 rows.
        server.db.getJSONObject("ads").put("store", new com.alibaba.fastjson.JSONArray());
        View tab = tab(open(MainActivity.class), R.id.tab_store, 1);
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.lv_content);
        assertEquals((1 + 3) + (1 + 4) + (1 + 1) + (1 + 1), list.getAdapter().getItemCount());
        assertFalse(spinning(tab));

        // Refreshing and scrolling past the end must not append duplicates.
        pull(tab);
        list.scrollBy(0, 3000);
        settle();
        assertEquals((1 + 3) + (1 + 4) + (1 + 1) + (1 + 1), list.getAdapter().getItemCount());

        String[] calls = {"tag.lists", "product.lists"};
        for (String call : calls) {
            // Clearing first leaves one refused call per pass. product.lists is refused through
            // Refused.top(), tag.lists through a plain Refused, and each must show the server
            // message and stop the spinner.
            server.refusals.clear();
            server.refusals.put(call, call.equals("product.lists") ? new StubServer.Refused(1, "暂停服务").top() : new StubServer.Refused(1, "暂停服务"));
            tab = tab(open(MainActivity.class), R.id.tab_store, 1);
            assertEquals(call, "暂停服务", toast());
            assertFalse(call, spinning(tab));
        }
    }

    @Test
    public void categoriesPickASecondLevelTag() {
        // The store tab is visited before the category screen is opened, and the test relies on
        // that order.
        tab(open(MainActivity.class), R.id.tab_store, 1);
        StoreCatActivity cats = open(StoreCatActivity.class);
        ListView left = (ListView) cats.findViewById(R.id.listView1);
        // Choosing the second first-level row fills the right list with 3 tags. Picking the third
        // returns RESULT_OK with tag_id 12.
        left.performItemClick(left.getAdapter().getView(1, null, left), 1, 0);
        ListView right = (ListView) cats.findViewById(R.id.listView2);
        assertEquals(3, right.getAdapter().getCount());
        right.performItemClick(right.getAdapter().getView(2, null, right), 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cats).getResultCode());
        assertEquals(12, shadowOf(cats).getResultIntent().getIntExtra("tag_id", 0));
    }

    @Test
    public void detailShowsTheBookItsFirstReviewAndCalls() {
        GoodsActivity goods = goods(1);
        assertEquals("行测高分题库", text(goods, R.id.tv_content));
        assertEquals("￥58.0", text(goods, R.id.textView3));
        assertEquals("商品点评(3)", text(goods, R.id.textView26));
        assertEquals(View.VISIBLE, goods.findViewById(R.id.linearLayout8).getVisibility());
        // No spec is chosen yet, so the spec line shows the prompt to pick version and binding.
        assertEquals("请选择版本、装帧", text(goods, R.id.textView25));
        // The contact row starts a dial intent to the shown number, and share starts a chooser.
        click(goods, R.id.relativeLayout2);
        assertEquals("tel:400-000-0000", nextStarted().getDataString());
        click(goods, R.id.btn_do_share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        click(goods, R.id.button2);
        Intent all = nextStarted();
        // The all-comments screen receives the total (3) and the count passed as comment_cha_num
        // (1).
        assertEquals(3, all.getIntExtra("comment_num", 0));
        assertEquals(1, all.getIntExtra("comment_cha_num", 0));
    }

    @Test
    public void aRefusedBookOrCourseShowsTheServersMessage() {
        // An unknown goods or course id is refused, and each screen shows the server's own message
        // as a toast.
        goods(99);
        assertEquals("没有这本书", toast());
        Bundle b = new Bundle();
        b.putInt("course_id", 99);
        start(SchoolDetailActivity.class, b);
        assertEquals("没有这门课程", toast());
    }

    @Test
    public void aFailedAddToTheCartSaysSo() {
        logIn();
        View popup = popup(goods(2));
        // The popup was loaded with the working server. Only then is server_url pointed at
        // localhost port 1, so the add-to-cart request itself fails and the failure toast appears.
        ExamApplication.putString("server_url", "http://localhost:1/");
        click(popup, R.id.pop_cart);
        assertEquals("加入失败", toast());
    }

    @Test
    public void thePopupDisablesMissingCombinationsAndBoundsTheQuantity() {
        View popup = popup(goods(1));
        // After 2026版 is picked, 精装 is drawn in the hint colour. Clicking it selects nothing, so
        // adding to the cart still asks for a spec.
        tag(popup, "2026版");
        TextView jingzhuang = (TextView) withText(popup, "精装");
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.text_hint_color), jingzhuang.getCurrentTextColor());
        jingzhuang.performClick();
        click(popup, R.id.pop_cart);
        assertEquals("请选择规格", toast());

        tag(popup, "平装");
        assertEquals("库存10", text(popup, R.id.textView2));
        // 12 taps on plus stop at the stock of 10.
        for (int i = 0; i < 12; i++) {
            popup.findViewById(R.id.pop_add).performClick();
        }
        assertEquals("10", text(popup, R.id.pop_num));
        // Switching to 2027版 updates the price to 62.0 and cuts the quantity from 10 to 5. Nine
        // taps on minus then stop at 1, not 5 - 9 = -4.
        tag(popup, "2027版");
        assertEquals("￥62.0", text(popup, R.id.textView1));
        assertEquals("5", text(popup, R.id.pop_num));
        for (int i = 0; i < 9; i++) {
            popup.findViewById(R.id.pop_reduce).performClick();
        }
        assertEquals("1", text(popup, R.id.pop_num));
    }

    @Test
    public void addingToTheCartNeedsALoginThenFillsTheBadge() {
        View popup = popup(goods(2));
        // Logged out, adding to the cart sends the user to LoginActivity instead.
        click(popup, R.id.pop_cart);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        GoodsActivity goods = goods(2);
        popup = popup(goods);
        // One plus tap makes the quantity 2. A successful add closes the popup and puts 2 on the
        // cart badge.
        popup.findViewById(R.id.pop_add).performClick();
        click(popup, R.id.pop_cart);
        assertEquals("已放入购物车", toast());
        assertEquals("2", text(goods, R.id.cart_num));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void buyNowCarriesTheChosenSpecToTheCheckout() {
        logIn();
        View popup = popup(goods(1));
        tag(popup, "2027版");
        tag(popup, "平装");
        // Buy-now starts StoreOrderActivity with a CartGoods in buy_goods. Its label joins the
        // chosen tags with a comma, and its money is the 2027版 price.
        click(popup, R.id.pop_ok);
        Intent order = nextStarted();
        assertEquals(StoreOrderActivity.class.getName(), order.getComponent().getClassName());
        com.belriro.entity.CartGoods buy = order.getParcelableExtra("buy_goods");
        assertEquals("2027版,平装", buy.getItemKeyLabel());
        assertEquals(62.0, buy.getMoney(), 0);
    }

    @Test
    public void collectTogglesAndTheFavouritesListOpensTheBook() {
        logIn();
        GoodsActivity goods = goods(3);
        assertEquals("收藏", text(goods, R.id.textView22));
        // Tapping the collect icon toggles between "收藏" and "已收藏". The second tap at 511 undoes
        // the first.
        click(goods, R.id.imageView2);
        assertEquals("已收藏", text(goods, R.id.textView22));

        FavActivity fav = open(FavActivity.class);
        ListView list = (ListView) fav.findViewById(R.id.lv_content);
        // Footer rows are subtracted so that only favourite goods are counted. The one row opens
        // goods 3.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(3, nextStarted().getIntExtra("goods_id", 0));

        click(goods, R.id.imageView2);
        assertEquals("收藏", text(goods, R.id.textView22));
    }

    @Test
    public void allCommentsAreListedByFilter() {
        GoodsActivity goods = goods(1);
        click(goods, R.id.button2);
        GoodsCommentActivity comments = follow(GoodsCommentActivity.class);
        RadioGroup tabs = (RadioGroup) comments.findViewById(R.id.tabs);
        // The first filter tab reads the total, 3. Each of the other three filters shows one
        // comment, and the last one's first row is "发货太慢。".
        assertEquals("全部(3)", ((TextView) tabs.getChildAt(0)).getText().toString());
        ListView list = (ListView) comments.findViewById(R.id.lv_content);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            tabs.check(tabs.getChildAt(i).getId());
            settle();
            assertEquals(1, list.getAdapter().getCount());
        }
        assertEquals("发货太慢。", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
    }
}
