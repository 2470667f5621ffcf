/*
 * Tests the order lifecycle against the stub server: listing by state, details, cancelling,
 * paying, shipping, receiving and reviewing, the per-state counts from OrderUtil.getTongji, and
 * the address book. threeOrders seeds three orders with status 1, 2 and 3. detail opens
 * OrderDetailActivity by order id, and its editText1 to editText4 buttons appear or hide according
 * to the order's state. Flows that cross screens build the started activity from its intent, and
 * where a result is needed they deliver it back with receiveResult.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belriro.util.OrderUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderTest extends AppTestBase {

    /** The seed user with orders 9001 (待付款), 9002 (已付款) and 9003 (待收货), each of 1 × book 2. */
    private void threeOrders() {
        logIn();
        JSONArray orders = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            JSONObject item = new JSONObject().fluentPut("num", 1).fluentPut("item_key", "").fluentPut("item_name_list", new JSONArray())
                    .fluentPut("product", new JSONObject().fluentPut("id", 2).fluentPut("name", "行测速算技巧")
                            .fluentPut("middle_picture", "").fluentPut("money", 35.0));
            JSONArray items = new JSONArray();
            items.add(item);
            // Ids are the strings 9001 to 9003, and each status equals its loop index. The money
            // of 45 is 35 for the product plus 10 for shipping.
            orders.add(new JSONObject().fluentPut("id", "900" + i).fluentPut("status", i).fluentPut("items", items)
                    .fluentPut("text", "").fluentPut("atime", "2026-12-0" + i + " 10:00:00").fluentPut("user_tname", "张三")
                    .fluentPut("user_phone", "13912345678").fluentPut("user_address", "北京市海淀区学院路1号")
                    .fluentPut("money", 45.0).fluentPut("wl_money", 10.0).fluentPut("product_money", 35.0));
        }
        server.db.getJSONArray("users").getJSONObject(0).put("orders", orders);
    }

    private static OrderDetailActivity detail(String id) {
        Bundle b = new Bundle();
        b.putString("order_id", id);
        return start(OrderDetailActivity.class, b);
    }

    private static int visible(Activity act, int id) {
        return act.findViewById(id).getVisibility();
    }

    @Test
    public void ordersAreListedByStateAndOpenTheirDetail() {
        threeOrders();
        OrderActivity orders = open(OrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_content);
        assertEquals(3, list.getAdapter().getCount());
        RadioGroup tabs = (RadioGroup) orders.findViewById(R.id.tabs);
        // Tab 1 keeps one order of the three. Tab 4 matches none of the seeded orders, so the
        // empty panel shows.
        tabs.check(tabs.getChildAt(1).getId());
        settle();
        assertEquals(1, list.getAdapter().getCount());
        tabs.check(tabs.getChildAt(4).getId());
        settle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.include_noresult).getVisibility());

        Bundle b = new Bundle();
        // Starting with position 3 preselects that tab, which lists only order 9003.
        b.putInt("position", 3);
        orders = start(OrderActivity.class, b);
        list = (ListView) orders.findViewById(R.id.lv_content);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        assertEquals("流水号：9003", text(detail, R.id.textView3));
        assertEquals("待收货", text(detail, R.id.textView10));
        // While awaiting receipt, the order offers the receive button editText3 but not the pay
        // button editText2, and it lists its one item.
        assertEquals(View.VISIBLE, visible(detail, R.id.editText3));
        assertEquals(View.GONE, visible(detail, R.id.editText2));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.linearLayout7)).getChildCount());
    }

    @Test
    public void anUnpaidOrderIsCancelled() {
        threeOrders();
        OrderDetailActivity detail = detail("9001");
        assertEquals(View.VISIBLE, visible(detail, R.id.editText1));
        // Cancelling asks for confirmation. The state then reads closed and the action area
        // linearLayout2 hides.
        click(detail, R.id.editText1);
        confirm();
        assertEquals("订单已取消", toast());
        assertEquals("已关闭", text(detail, R.id.textView10));
        assertEquals(View.GONE, visible(detail, R.id.linearLayout2));
    }

    @Test
    public void aPaidOrderIsShippedReceivedAndReviewedOnce() {
        threeOrders();
        // payPaid makes the stub report the payment as made. PayActivity then shows success and
        // finishes, and the detail screen left open refreshes to paid.
        server.payPaid = true;
        OrderDetailActivity detail = detail("9001");
        click(detail, R.id.editText2);
        PayActivity pay = follow(PayActivity.class);
        click(pay, R.id.button1);
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        assertEquals("已付款", text(detail, R.id.textView10));

        // The stub ships 9001 on the server side, and a new detail screen is opened to pick up the
        // change.
        server.store.ship("9001");
        detail = detail("9001");
        click(detail, R.id.editText3);
        confirm();
        assertEquals("已完成", text(detail, R.id.textView10));

        click(detail, R.id.editText4);
        Intent reviewIntent = nextStarted();
        OrderReviewActivity review = Robolectric.buildActivity(OrderReviewActivity.class, reviewIntent).setup().get();
        settle();
        // Review checks run in order: the text first, then the rating. Only with both filled does
        // the thanks toast show and the detail's action area hide.
        click(review, R.id.button1);
        assertEquals("请对所有教材发表点评哦", toast());
        type(review, R.id.editText2, "速算方法很实用");
        click(review, R.id.button1);
        assertEquals("请对所有教材都要打分哦", toast());
        ((RatingBar) review.findViewById(R.id.ratingbar2)).setRating(4);
        click(review, R.id.button1);
        assertEquals("感谢您的点评", toast());
        assertEquals(View.GONE, visible(detail, R.id.linearLayout2));

        Bundle b = new Bundle();
        b.putInt("goods_id", 2);
        b.putInt("comment_num", 1);
        // The review appears as the first comment on goods 2.
        ListView comments = (ListView) start(GoodsCommentActivity.class, b).findViewById(R.id.lv_content);
        assertEquals("速算方法很实用", text(comments.getAdapter().getView(0, null, comments), R.id.tv_title));

        // Reopening the same review intent is refused because the order has already been reviewed.
        OrderReviewActivity again = Robolectric.buildActivity(OrderReviewActivity.class, reviewIntent).setup().get();
        settle();
        click(again, R.id.button1);
        assertEquals("这个订单已经点评过了", toast());
        // tapped after its order was refused
        server.refusals.put("order.detail", new com.belriro.stub.StubServer.Refused(1, "没有这个订单"));
        OrderReviewActivity unloaded = Robolectric.buildActivity(OrderReviewActivity.class, reviewIntent).setup().get();
        settle();
        // With no assertion after it, this step passes as long as the tap completes without
        // throwing.
        click(unloaded, R.id.button1);
    }

    @Test
    public void countsArePerState() {
        threeOrders();
        final int[] counts = new int[6];
        // Only the first four of the six counts are recorded, and settle lets the callback arrive
        // before the checks. Each seeded status appears once, so the total is 3 and each state is
        // 1.
        OrderUtil.getTongji(open(SplashActivity.class), (all, notpay, paid, send, success, close) -> {
            counts[0] = all;
            counts[1] = notpay;
            counts[2] = paid;
            counts[3] = send;
        });
        settle();
        assertEquals(3, counts[0]);
        assertEquals(1, counts[1]);
        assertEquals(1, counts[2]);
        assertEquals(1, counts[3]);
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() {
        logIn();
        AddressActivity book = open(AddressActivity.class);
        // A user's address book starts empty.
        assertEquals(View.VISIBLE, book.findViewById(R.id.include_noresult).getVisibility());
        shadowOf(book).clickMenuItem(R.id.menu_add);
        Intent add = nextStarted();
        AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
        // The zipcode is left empty, and the form is still accepted.
        String[] values = {"张三", "13912345678", "北京市", "北京市", "海淀区", "学院路1号", ""};
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6, R.id.editText7};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        click(form, R.id.button1);
        shadowOf(book).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle();
        ListView list = (ListView) book.findViewById(R.id.lv_content);
        // The first address becomes the default and shows a prefix before the joined address.
        assertEquals("[默认] 北京市北京市海淀区学院路1号", text(list.getAdapter().getView(0, null, list), R.id.tv_resume));

        // Tapping a row opens the form for editing. Saving changes the street in place, so the
        // list still has one row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = nextStarted();
        form = Robolectric.buildActivity(AddressAddActivity.class, edit).setup().get();
        type(form, R.id.editText6, "学院路2号");
        click(form, R.id.button1);
        shadowOf(book).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[默认] 北京市北京市海淀区学院路2号", text(list.getAdapter().getView(0, null, list), R.id.tv_resume));

        // The long press is invoked through the listener with a null view. Confirming the deletion
        // empties the book again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(View.VISIBLE, book.findViewById(R.id.include_noresult).getVisibility());
    }
}
