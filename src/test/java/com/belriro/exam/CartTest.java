/*
 * Drives the shopping cart, checkout and address-picking screens through Robolectric against the
 * stub server, checking both what the screens show and what the server's user record holds
 * afterwards. twoRowsInTheCart writes the first user's cart before a test opens CartActivity, and
 * row builds a list row from the adapter so each row's own controls can be clicked and read.
 * Checkout tests follow the chain from CartActivity to StoreOrderActivity, then on to
 * AddressAddActivity or PayActivity, and feed results back by hand with receiveResult.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTestBase {

    /** The seed user with two rows in the cart: 2 × book 2 (￥35) and 1 × book 1 in 2026版 平装 (￥58). */
    private void twoRowsInTheCart() {
        // The user logs in first; the cart is then written straight into the first user of the
        // stub database, so CartActivity has to fetch it when it opens.
        logIn();
        JSONArray cart = new JSONArray();
        cart.add(new JSONObject().fluentPut("id", 501).fluentPut("product_id", 2).fluentPut("num", 2).fluentPut("item_key", "").fluentPut("status", 1));
        // The item_key lists option ids, and the test expects row 1 to show them resolved to
        // edition and binding names; row 501 has an empty key and so has no summary.
        cart.add(new JSONObject().fluentPut("id", 502).fluentPut("product_id", 1).fluentPut("num", 1).fluentPut("item_key", "101,201").fluentPut("status", 1));
        server.db.getJSONArray("users").getJSONObject(0).put("cart", cart);
    }

    private static View row(CartActivity cart, int i) {
        ListView list = (ListView) cart.findViewById(R.id.lv_content);
        // A fresh row view is built from the adapter instead of reading an on-screen child, so it
        // reflects the adapter's current data even if the list has not laid out again.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void cartSelectsChangesQuantitiesDeletesAndCollects() {
        twoRowsInTheCart();
        CartActivity cart = open(CartActivity.class);
        // The title and the checkout button count items, not rows: 2 + 1 = 3. The total is 2 × 35
        // + 58 = 128.
        assertEquals("购物车(3)", cart.getSupportActionBar().getTitle());
        assertEquals("结算(3)", text(cart, R.id.textView13));
        assertEquals("￥128.0", text(cart, R.id.textView14));
        assertEquals("版本: 2026版, 装帧: 平装", text(row(cart, 1), R.id.tv_resume));

        // Unticking row 0 drops its 2 books, which leaves 1 item worth 58.
        click(row(cart, 0), R.id.cb_left);
        assertEquals("结算(1)", text(cart, R.id.textView13));
        assertEquals("￥58.0", text(cart, R.id.textView14));

        // Edit mode swaps the rows to quantity controls, and pop_add raises row 1 from 1 to 2.
        shadowOf(cart).clickMenuItem(R.id.menu_edit);
        click(row(cart, 1), R.id.pop_add);
        assertEquals("2", text(row(cart, 1), R.id.pop_num));
        row(cart, 1).findViewById(R.id.pop_num).performClick();
        // Tapping the quantity opens a number dialog. Its positive button stays disabled for 11
        // and accepts 10, so the test pins the upper bound at 10.
        MaterialDialog number = (MaterialDialog) ShadowDialog.getLatestDialog();
        type(number.getCustomView(), R.id.et_sn, "11");
        assertFalse(number.getActionButton(DialogAction.POSITIVE).isEnabled());
        type(number.getCustomView(), R.id.et_sn, "10");
        number.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("10", text(row(cart, 1), R.id.pop_num));

        // In edit mode this tick selects row 0 for collecting and deleting. The later title of 10
        // shows that only row 0 was removed and that row 1, now at quantity 10, remains.
        click(row(cart, 0), R.id.cb_left);
        click(cart.getWindow().getDecorView(), R.id.relativeLayout3);
        assertEquals("商品已收藏", toast());
        click(cart.getWindow().getDecorView(), R.id.relativeLayout2);
        confirm();
        assertEquals(1, ((ListView) cart.findViewById(R.id.lv_content)).getAdapter().getCount() - 1);
        assertEquals("购物车(10)", cart.getSupportActionBar().getTitle());
        JSONObject user = server.db.getJSONArray("users").getJSONObject(0);
        // Collecting is checked on the server: product 2, the book in row 0, must be in the user's
        // collects list.
        assertTrue(user.getJSONArray("collects").contains(2));
    }

    @Test
    public void checkoutNeedsASelectionAndAnAddress() {
        twoRowsInTheCart();
        CartActivity cart = open(CartActivity.class);
        // Both rows start ticked, so one tap on cb_right clears every row and the count reads 0.
        click(cart.getWindow().getDecorView(), R.id.cb_right);
        assertEquals("结算(0)", text(cart, R.id.textView13));
        click(cart.getWindow().getDecorView(), R.id.relativeLayout4);
        assertEquals("你还没有选择要购买的商品", toast());

        // With only row 0 ticked, the order page totals 2 × 35 + 10 shipping = 80. The user has no
        // address yet, so linearlayout01 shows and placing the order is refused.
        click(row(cart, 0), R.id.cb_left);
        click(cart.getWindow().getDecorView(), R.id.relativeLayout4);
        StoreOrderActivity order = follow(StoreOrderActivity.class);
        assertEquals(View.VISIBLE, order.findViewById(R.id.linearlayout01).getVisibility());
        assertEquals("￥80.0", text(order, R.id.textView14));
        click(order.getWindow().getDecorView(), R.id.relativeLayout4);
        assertEquals("请选择收货地址", toast());
    }

    @Test
    public void aFailedAddressLookupStopsTheSpinnerAndSaysWhy() throws Exception {
        twoRowsInTheCart();
        // The address lookup is made to fail with code 1 and a message. The order page must show
        // that message as a toast and must not leave its refresh spinner running.
        server.refusals.put("user_address.fetch", new com.belriro.stub.StubServer.Refused(1, "地址服务暂停"));
        CartActivity cart = open(CartActivity.class);
        click(cart.getWindow().getDecorView(), R.id.relativeLayout4);
        StoreOrderActivity order = follow(StoreOrderActivity.class);
        assertEquals("地址服务暂停", toast());
        assertFalse(spinning(order.getWindow().getDecorView()));

        // Pointing the server URL at port 1 on localhost makes the pull-to-refresh request fail to
        // connect. The spinner must still stop, and the include_nowifi panel must appear.
        ExamApplication.putString("server_url", "http://localhost:1/");
        pull(order.getWindow().getDecorView());
        settle();
        assertFalse(spinning(order.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, order.findViewById(R.id.include_nowifi).getVisibility());
    }

    @Test
    public void checkoutAddsAnAddressPicksShippingAndPlacesAnUnpaidOrder() {
        twoRowsInTheCart();
        CartActivity cart = open(CartActivity.class);
        click(cart.getWindow().getDecorView(), R.id.relativeLayout4);
        StoreOrderActivity order = follow(StoreOrderActivity.class);

        // Tapping the empty-address area starts AddressAddActivity. The test builds the form from
        // that same intent so its result can be routed back to the order page.
        click(order.getWindow().getDecorView(), R.id.linearlayout01);
        Intent add = nextStarted();
        AddressAddActivity form = org.robolectric.Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
        // An empty form is refused at its first field, the receiver.
        click(form, R.id.button1);
        assertEquals("请填写收货人", toast());
        String[] values = {"张三", "13912345678", "北京市", "北京市", "海淀区", "学院路1号", "100083"};
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6, R.id.editText7};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        click(form, R.id.button1);
        // The form's result code and intent are delivered to the order page by hand, keyed by the
        // intent that started the form.
        shadowOf(order).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle();
        assertEquals(View.VISIBLE, order.findViewById(R.id.linearlayout02).getVisibility());
        // The shown address joins province, city, town and street with no separators.
        assertEquals("北京市北京市海淀区学院路1号", text(order, R.id.textView_title));

        // Goods of 128 plus the default shipping of 10 gives 138. Picking the second shipping
        // option, at 20, gives 148.
        assertEquals("￥128.0", text(order, R.id.textView7));
        assertEquals("￥10.0", text(order, R.id.shipping_fee));
        assertEquals("￥138.0", text(order, R.id.textView14));
        click(order.getWindow().getDecorView(), R.id.relativeLayout5);
        MaterialDialog shipping = (MaterialDialog) ShadowDialog.getLatestDialog();
        shipping.setSelectedIndex(1);
        shipping.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("￥20.0", text(order, R.id.shipping_fee));
        assertEquals("￥148.0", text(order, R.id.textView14));

        click(order.getWindow().getDecorView(), R.id.relativeLayout4);
        PayActivity pay = follow(PayActivity.class);
        assertEquals("￥148.0", text(pay, R.id.textView2));
        // Placing the order empties the user's cart on the server before any payment. Without
        // server.payPaid set, the pay button reports unpaid and the screen stays open.
        assertTrue(server.db.getJSONArray("users").getJSONObject(0).getJSONArray("cart").isEmpty());
        click(pay, R.id.button1);
        assertEquals("未支付", text(pay, R.id.textView3));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void anAddressIsPickedFromTheBook() {
        logIn();
        JSONArray addresses = new JSONArray();
        addresses.add(new JSONObject().fluentPut("id", 7).fluentPut("name", "李四").fluentPut("mobile", "13700000000")
                .fluentPut("province", 0).fluentPut("city", 0).fluentPut("town", 0).fluentPut("province_text", "上海市")
                .fluentPut("city_text", "上海市").fluentPut("town_text", "徐汇区").fluentPut("address", "漕溪北路2号")
                .fluentPut("zipcode", "200030").fluentPut("default", 1));
        server.db.getJSONArray("users").getJSONObject(0).put("addresses", addresses);
        AddressSelectActivity select = open(AddressSelectActivity.class);
        ListView list = (ListView) select.findViewById(R.id.lv_content);
        // Tapping the only address returns RESULT_OK, with the address as the parcelable extra
        // named address, identified here by its seeded id 7.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(7, ((com.belriro.entity.Address) shadowOf(select).getResultIntent().getParcelableExtra("address")).getId());
    }
}
