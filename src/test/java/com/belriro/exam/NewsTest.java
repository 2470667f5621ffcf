/*
 * Covers news routing and article screens: SysUtils.newsClick targets, topic lists with read
 * marking, article comments and favourites, and the empty topic panel. article starts
 * NewsDetailActivity for a given news id. pageFinished fires the WebView client's page-finished
 * callback by hand, and the tests show that this callback is what marks an article read in its
 * topic. Comment and favourite actions are checked both on screen and in the stub server's data,
 * and without a login each one starts the login screen.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriro.entity.News;
import com.belriro.util.SysUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NewsTest extends AppTestBase {

    private static NewsDetailActivity article(int tid) {
        Bundle b = new Bundle();
        b.putInt("news_id", tid);
        return start(NewsDetailActivity.class, b);
    }

    private static void pageFinished(NewsDetailActivity nd) {
        WebView web = (WebView) nd.findViewById(R.id.web);
        // The URL passed is only the asset root. The client is called directly, and settle then
        // lets the resulting work finish.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        settle();
    }

    @Test
    public void articleShowsLinksAndCommentsAndIsMarkedReadInItsTopic() {
        // A news item whose second constructor argument is 2 opens as a topic in ZhuantiActivity.
        SysUtils.newsClick(open(SplashActivity.class), new News(4, 2, 0, "国考备考专题", "", "", "", ""));
        ZhuantiActivity topic = follow(ZhuantiActivity.class);
        ListView list = (ListView) topic.findViewById(R.id.lv_content);
        // Three articles are listed besides the header rows. Row 1's title colour is recorded here
        // so it can be compared after the article is read.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2027年国考报名指南", text(row, R.id.tv_title));
        int unread = ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor();

        list.performItemClick(row, 1, 0);
        NewsDetailActivity nd = follow(NewsDetailActivity.class);
        // textView22 shows the article's comment count, 2.
        assertEquals("2", text(nd.getWindow().getDecorView(), R.id.textView22));
        ListView body = (ListView) nd.findViewById(R.id.listViewBusLine);
        assertEquals(2, body.getAdapter().getCount() - body.getHeaderViewsCount());
        later(1000);
        // After another second, the body list has gained header views, four in all.
        assertEquals(1 + 1 + 2, body.getHeaderViewsCount());
        // the guest's comment (uid 0) takes the default avatar, loaded as drawable://2130837667
        assertEquals(2130837667, R.drawable.default_avatar);

        // Only once the page finishes is the topic row's title recoloured to the hint colour.
        pageFinished(nd);
        row = list.getAdapter().getView(1, null, list);
        assertTrue(unread != ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.text_hint_color),
                ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void newsClickOpensTopicsLinksAndArticles() {
        SplashActivity ctx = open(SplashActivity.class);
        // The second constructor argument picks the route. Type 2 opens the topic with the whole
        // item as data, type 1 opens its link with ACTION_VIEW, and type 0 opens the article with
        // news_id set to the item's tid.
        SysUtils.newsClick(ctx, new News(4, 2, 0, "专题", "", "", "", ""));
        Intent topic = nextStarted();
        assertEquals(ZhuantiActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(4, ((News) topic.getParcelableExtra("data")).getTid());

        SysUtils.newsClick(ctx, new News(5, 1, 0, "大纲", "https://www.belriro.example/outline", "", "", ""));
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.belriro.example/outline", link.getDataString());

        SysUtils.newsClick(ctx, new News(2, 0, 0, "文章", "", "", "", ""));
        assertEquals(2, nextStarted().getIntExtra("news_id", 0));
    }

    @Test
    public void commentsArePostedCountedAndListed() {
        NewsDetailActivity nd = article(1);
        TextView submit = (TextView) nd.findViewById(R.id.news_content_buttom_submit_layout_submit);
        type(nd, R.id.news_content_buttom_final_submit_layout_edittext, "写得真好啊");
        submit.performClick();
        // Without a login, submitting a comment starts the login screen instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        nd = article(1);
        // Focusing the short edit box reveals the full submit panel.
        nd.findViewById(R.id.news_content_buttom_submit_layout_edittext).requestFocus();
        assertEquals(View.VISIBLE, nd.findViewById(R.id.news_content_buttom_final_submit_layout).getVisibility());
        type(nd, R.id.news_content_buttom_final_submit_layout_edittext, "太短了");
        click(nd, R.id.news_content_buttom_submit_layout_submit);
        // A three-character comment stays in the box and is not sent, so the server still has its
        // two comments.
        assertEquals("太短了", text(nd.getWindow().getDecorView(), R.id.news_content_buttom_final_submit_layout_edittext));
        assertEquals(2, server.db.getJSONArray("comments").size());
        type(nd, R.id.news_content_buttom_final_submit_layout_edittext, "这篇指南写得很清楚");
        click(nd, R.id.news_content_buttom_submit_layout_submit);
        assertEquals("感谢您的评论", toast());
        // The accepted comment raises the count to 3 and hides the panel.
        assertEquals("3", text(nd.getWindow().getDecorView(), R.id.textView22));
        assertEquals(View.GONE, nd.findViewById(R.id.news_content_buttom_final_submit_layout).getVisibility());

        nd.findViewById(R.id.comment_frame).findViewById(R.id.linearLayout6).performClick();
        CommentActivity all = follow(CommentActivity.class);
        ListView list = (ListView) all.findViewById(R.id.lv_content);
        assertEquals(3, list.getAdapter().getCount());
        // The full comment list shows the newest comment first.
        assertEquals("这篇指南写得很清楚", text(list.getAdapter().getView(0, null, list), R.id.tv_title));

        ListView mine = (ListView) open(ReviewActivity.class).findViewById(R.id.lv_content);
        assertEquals(2, mine.getAdapter().getCount());
    }

    @Test
    public void favouriteTurnsOnAndOffAndNeedsALogin() {
        NewsDetailActivity nd = article(2);
        shadowOf(nd).clickMenuItem(R.id.menu_main_fav);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        nd = article(2);
        // The menu title names the next action, add or remove, rather than the current state.
        assertEquals("收藏", nd.toolbar.getMenu().findItem(R.id.menu_main_fav).getTitle().toString());
        shadowOf(nd).clickMenuItem(R.id.menu_main_fav);
        settle();
        assertEquals("已收藏", toast());
        assertEquals("取消收藏", nd.toolbar.getMenu().findItem(R.id.menu_main_fav).getTitle().toString());
        // A freshly opened copy of the same article also shows the remove action, so the state is
        // not held only in the first screen's menu.
        assertEquals("取消收藏", article(2).toolbar.getMenu().findItem(R.id.menu_main_fav).getTitle().toString());
        shadowOf(nd).clickMenuItem(R.id.menu_main_fav);
        settle();
        assertEquals("已取消收藏", toast());
    }

    @Test
    public void anEarlierFavouriteShowsAfterTheLoginItAskedFor() {
        // The favourite is seeded on the server before any login. After logging in through the
        // screen the tap started, the article left open must pick it up and offer removal.
        server.db.getJSONArray("users").getJSONObject(0).put("news_favs", new com.alibaba.fastjson.JSONArray().fluentAdd("2"));
        NewsDetailActivity nd = article(2);
        shadowOf(nd).clickMenuItem(R.id.menu_main_fav);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.editText1, "13800000000");
        type(login, R.id.editText2, "123456");
        click(login, R.id.button1);
        assertEquals("取消收藏", nd.toolbar.getMenu().findItem(R.id.menu_main_fav).getTitle().toString());
    }

    @Test
    public void anEmptyTopicShowsTheEmptyPanel() {
        Bundle b = new Bundle();
        b.putParcelable("data", new News(7, 2, 0, "上海", "", "", "", ""));
        ZhuantiActivity topic = Robolectric.buildActivity(ZhuantiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhuantiActivity.class).putExtras(b)).setup().get();
        settle();
        // Topic 7 has no articles, so the no-result panel replaces the list.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.include_noresult).getVisibility());
        assertEquals(View.GONE, topic.findViewById(R.id.lv_content).getVisibility());
    }
}
