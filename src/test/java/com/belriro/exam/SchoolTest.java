/*
 * Drives the course screens under Robolectric against the stub server's in-memory db. It covers
 * the home tab and tag lists, a course's detail pages, the preview player, buying a course and the
 * course order screen. Each test first edits server.db, refusals or payPaid, then opens
 * activities, settles pending work and asserts on adapters, views, toasts and started intents. The
 * helpers open a detail screen by course id and switch its view pager. They also reach pager
 * fragments through the tag FragmentPagerAdapter gives them.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belriro.stub.StubServer;
import com.belriro.util.OrderSchoolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SchoolTest extends AppTestBase {

    /**
     * The course_id extra is the only input. detailShowsAboutLessonsAndReviewsCount shows that the
     * activity finishes when it is missing.
     */
    private static SchoolDetailActivity course(int id) {
        Bundle b = new Bundle();
        b.putInt("course_id", id);
        return start(SchoolDetailActivity.class, b);
    }

    /**
     * The fragment is found by the FragmentPagerAdapter tag "android:switcher:<pager
     * id>:<position>". settle() runs after setCurrentItem so the chosen page's fragment exists
     * before the lookup; otherwise getView() would be called on null. Position 0 is the about
     * WebView, 1 the lessons and 2 the reviews.
     */
    private static View page(SchoolDetailActivity detail, int i) {
        ((ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(i);
        settle();
        return detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_stickynavlayout_viewpager + ":" + i).getView();
    }

    /**
     * Uses the same tag scheme on OrderSchoolActivity's R.id.pager. Position 1 is the tab holding
     * the cancellable status-1 order, whose row carries R.id.btn_cancel.
     */
    private static ListView orders(OrderSchoolActivity act, int i) {
        return (ListView) act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
                .getView().findViewById(R.id.lv_content);
    }

    /** The seed user with an unpaid order of course 2 now and a paid one of course 4 from 40 days ago. */
    private void twoOrders() {
        // Logs in first so the order screen has a user. The orders are then put on users[0], the
        // seed user.
        logIn();
        JSONArray orders = new JSONArray();
        orders.add(new JSONObject().fluentPut("orderId", "S1").fluentPut("courseId", 4).fluentPut("title", "教育综合知识")
                .fluentPut("price", 99.0).fluentPut("status", 2).fluentPut("ms", System.currentTimeMillis() - 40 * 86400000L));
        orders.add(new JSONObject().fluentPut("orderId", "S2").fluentPut("courseId", 2).fluentPut("title", "申论高分写作课")
                .fluentPut("price", 159.0).fluentPut("status", 1).fluentPut("ms", System.currentTimeMillis()));
        // S1 is stamped 40 * 86400000 ms (40 days) before now and S2 at now, so the date menu can
        // separate them. Picking date row 3 later cuts the all-orders list from 2 to 1.
        server.db.getJSONArray("users").getJSONObject(0).put("course_orders", orders);
    }

    @Test
    public void homeListsTagsAndCoursesAndTheTagLists() {
        MainActivity main = open(MainActivity.class);
        View school = tab(main, R.id.tab_school, 2);
        // The leading 1 is the ad row, which is absent in the no-ads test at 135. The rest are
        // three groups, each a header plus its courses (2, 1 and 1), for 10 rows.
        assertEquals(1 + (1 + 2) + (1 + 1) + (1 + 1), ((RecyclerView) school.findViewById(R.id.lv_content)).getAdapter().getItemCount());
        assertTrue(main.hasInitSchool);
        shadowOf(main).clickMenuItem(R.id.menu_cat);
        SchoolActivity all = follow(SchoolActivity.class);
        ListView list = (ListView) all.findViewById(R.id.lv_content);
        assertEquals(4, list.getAdapter().getCount());
        RadioGroup tabs = (RadioGroup) all.findViewById(R.id.tabs);
        // Checking the second tag narrows the list from 4 to 2 courses and puts that tab's text in
        // the action bar title.
        tabs.check(tabs.getChildAt(1).getId());
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(((RadioButton) tabs.getChildAt(1)).getText().toString(), all.getSupportActionBar().getTitle().toString());
        // Clicking the first course row must start the course detail screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(SchoolDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static int rows(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.lv_content)).getAdapter().getItemCount();
    }

    @Test
    public void theCourseHomeLoadsWithoutAdsAndStopsItsSpinnerOnARefusal() throws Exception {
        // Empty school ads and a course with no subtitle must still render. The count only loses
        // the ad row.
        server.db.getJSONObject("ads").put("school", new JSONArray());
        server.db.getJSONArray("courses").getJSONObject(0).remove("subtitle");
        View tab = tab(open(MainActivity.class), R.id.tab_school, 2);
        assertEquals((1 + 2) + (1 + 1) + (1 + 1), rows(tab));
        assertFalse(spinning(tab));

        RecyclerView list = (RecyclerView) tab.findViewById(R.id.lv_content);
        // Pulling to refresh and then scrolling 3000 px must reload without appending duplicates,
        // so the row count is unchanged.
        pull(tab);
        list.scrollBy(0, 3000);
        settle();
        assertEquals((1 + 2) + (1 + 1) + (1 + 1), rows(tab));

        String[] calls = {"school/ad", "ctags", "courses"};
        for (String call : calls) {
            // Clearing first leaves exactly one failing call per pass. The courses call is refused
            // through Refused.top(), the other two through a plain Refused.
            server.refusals.clear();
            server.refusals.put(call, call.equals("courses") ? new StubServer.Refused(1, "暂停服务").top() : new StubServer.Refused(1, "暂停服务"));
            tab = tab(open(MainActivity.class), R.id.tab_school, 2);
            assertEquals(call, "暂停服务", toast());
            // Whichever call is refused, the server message must appear as a toast and the refresh
            // spinner must stop.
            assertFalse(call, spinning(tab));
        }
    }

    @Test
    public void detailShowsAboutLessonsAndReviewsCount() {
        SchoolDetailActivity detail = course(1);
        // The reviews tab label carries the count, 2, which matches the rows asserted at 164.
        assertNotNull(withText(detail.getWindow().getDecorView(), "评价(2)"));
        WebView about = (WebView) page(detail, 0);
        // The about page is shown through loadDataWithBaseURL, so its HTML is read from the
        // WebView shadow.
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("资料分析"));
        ViewGroup lessons = (ViewGroup) page(detail, 1);
        assertNotNull(withText(lessons, "第一章 言语理解"));
        assertNotNull(withText(lessons, "共2课时"));
        ListView reviews = (ListView) page(detail, 2).findViewById(R.id.lv_content);
        assertEquals(2, reviews.getAdapter().getCount());

        Bundle none = new Bundle();
        // An empty bundle has no course_id, and the screen must finish right away.
        assertTrue(start(SchoolDetailActivity.class, none).isFinishing());
    }

    @Test
    public void thePreviewIsPreparedPlayedAndGoesFullScreenAndBack() {
        SchoolDetailActivity detail = course(1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.videoview).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ic_play).getVisibility());
        // Playing the preview hides both the cover image and the play icon.
        click(detail, R.id.ic_play);
        assertEquals(View.GONE, detail.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ic_play).getVisibility());

        // Full screen requests landscape and hides linearlayout01. Back must first return to
        // portrait and restore it instead of finishing. The second round shows this works more
        // than once.
        click(detail, R.id.mc_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        assertEquals(View.GONE, detail.findViewById(R.id.linearlayout01).getVisibility());
        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearlayout01).getVisibility());
        assertTrue(!detail.isFinishing());
        click(detail, R.id.mc_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertTrue(!detail.isFinishing());

        Bundle b = new Bundle();
        b.putInt("course_id", 2);
        // Built with buildActivity to keep the controller for configurationChange. Course 2 has no
        // preview, so the video view is gone, and a switch to landscape must not finish the
        // screen.
        ActivityController<SchoolDetailActivity> noPreview = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolDetailActivity.class).putExtras(b)).setup();
        settle();
        assertEquals(View.GONE, noPreview.get().findViewById(R.id.videoview).getVisibility());
        RuntimeEnvironment.setQualifiers("+land");
        noPreview.configurationChange();
        assertTrue(!noPreview.get().isFinishing());
    }

    @Test
    public void buyingLeadsToAnUnpaidPaymentAndAPaidOneMakesAStudent() {
        logIn();
        SchoolDetailActivity detail = course(3);
        // Course 3 is not yet bought, so the action reads as a purchase. After a paid order the
        // same view reads "继续学习" (224).
        assertEquals("购买课程", text(detail, R.id.textView13));
        click(detail, R.id.relativeLayout5);
        SchoolOrderActivity order = follow(SchoolOrderActivity.class);
        assertEquals("￥129.0", text(order, R.id.textView14));
        click(order, R.id.relativeLayout4);
        PaySchoolActivity pay = follow(PaySchoolActivity.class);
        click(pay, R.id.button1);
        // With payPaid still false, paying leaves the order unpaid and the my-courses list empty.
        assertEquals("未支付", text(pay, R.id.textView3));
        assertEquals(0, ((ListView) open(CourseActivity.class).findViewById(R.id.lv_content)).getAdapter().getCount());

        // Turning payPaid on makes the second payment succeed. The course then shows in
        // CourseActivity and opens as owned.
        server.payPaid = true;
        click(pay, R.id.button1);
        assertEquals("支付成功", toast());
        ListView mine = (ListView) open(CourseActivity.class).findViewById(R.id.lv_content);
        assertEquals(1, mine.getAdapter().getCount());
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        SchoolDetailActivity again = follow(SchoolDetailActivity.class);
        assertEquals("继续学习", text(again, R.id.textView13));
    }

    @Test
    public void courseOrdersByStatusAndDateAndCancel() {
        twoOrders();
        // The first instance is set up, then recreate() replaces it. The asserts run on the
        // recreated instance, so its fragments must rebuild their lists.
        ActivityController<OrderSchoolActivity> screen = Robolectric.buildActivity(OrderSchoolActivity.class).setup();
        settle();
        OrderSchoolActivity act = screen.recreate().get();
        settle();
        // All tabs hold 2 orders, the status-1 tab holds S2, and the remaining tab holds S1.
        assertEquals(2, orders(act, 0).getAdapter().getCount());
        assertEquals(1, orders(act, 1).getAdapter().getCount());
        assertEquals(1, orders(act, 2).getAdapter().getCount());

        ListView dates = (ListView) act.findViewById(R.id.lv_left_menu);
        dates.performItemClick(dates.getAdapter().getView(3, null, dates), 3, 0);
        settle();
        assertEquals(1, orders(act, 0).getAdapter().getCount());

        // S1 has status 2, so cancelling it is refused with a toast. The cancel button on the
        // status-1 row succeeds and empties that tab.
        OrderSchoolUtil.cancel(act, "S1");
        settle();
        assertEquals("只能取消待付款的订单", toast());
        ListView unpaid = orders(act, 1);
        unpaid.getAdapter().getView(0, null, unpaid).findViewById(R.id.btn_cancel).performClick();
        settle();
        assertEquals("订单已取消", toast());
        assertEquals(0, orders(act, 1).getAdapter().getCount());
    }
}
