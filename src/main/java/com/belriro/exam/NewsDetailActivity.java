/*
 * Shows one news article and its comments. onCreate reads news_id from the intent extras and
 * finishes when it is missing or not positive; otherwise it builds a list whose first header holds
 * a WebView, then starts the detail request and the favorite-status request. The detail response
 * fills news, assembles the HTML body around the server content and refills the link and comment
 * lists. updateView then loads the WebView and, one second later, appends related-link rows as
 * extra list headers. The bottom comment bar switches between a collapsed field and an expanded
 * one: focus expands it, and resetComment collapses it on back key, web touches and matching
 * comment broadcasts; hasFav and hasInit drive the options menu through invalidateOptionsMenu.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.belriro.entity.CommentRow;
import com.belriro.entity.News;
import com.belriro.util.Comment;
import com.belriro.util.CustomRequest;
import com.belriro.util.DateUtils;
import com.belriro.util.LoginUtils;
import com.belriro.util.NewsUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;
import com.belriro.util.WebViewChangedListener;
import com.belriro.util.WebViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends ShareBaseActivity {

    /**
     * Stays null until a detail response parses its header fields; updateView does nothing while
     * it is null, so share data and the WebView are set only after a good response.
     */
    private News news = null;
    /**
     * Together with commentTid, names the comment thread handed to Comment and CommentActivity and
     * compared against the extras of incoming comment broadcasts.
     */
    private String commentMod = "article";
    /**
     * Set in onCreate to the decimal form of news_id, for example 42 becomes "42".
     */
    private String commentTid = "";

    private ImageView btn_share;
    private RelativeLayout news_content_buttom_submit_layout;
    private RelativeLayout news_content_buttom_final_submit_layout;
    MaterialEditText commentText;
    MaterialEditText finalCommentText;
    TextView commentSubmit;
    private View comment_frame;

    /**
     * Reset to false at the start of every getHasFav call, so it reads false until a server answer
     * says otherwise.
     */
    private boolean hasFav = false;
    /**
     * Stays false until the first favorite check ends on any path; until then onCreateOptionsMenu
     * shows no items.
     */
    private boolean hasInit = false;
    private DisplayImageOptions options;
    /**
     * Comes from the intent, is then replaced by the tid in the detail response, and is the id
     * sent by getHasFav and doFav.
     */
    private int news_id = 0;
    /**
     * Created in onCreate and used only to post the collapse check after WebView touch events.
     */
    private Handler mHandler ;
    private ListView listViewBusLine;
    private WebView webview;
    private Comment comment;
    private TextView textView22;
    private LinearLayout linearLayout6;
    /**
     * Cleared and refilled on every detail response; loadAfter turns each entry into a header row.
     */
    private ArrayList<News> linkList = new ArrayList<News>();
    /**
     * Backing data for CommentAdapter; it is created before the adapter is attached, because
     * getCount reads its size.
     */
    private ArrayList<CommentRow> commentList;
    CommentAdapter myAdapter;

    // 主体内容
    private String newsBody;
    /**
     * Holder for the WebView helper; loadWebview replaces it on every call.
     */
    private WebViewUtils webViewUtils;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any early finish, and onDestroy unregisters it on
        // every path.
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.belriro.exam.receiver.comment");
        filter.addAction("com.belriro.exam.receiver.login");
        registerReceiver(broadcastReceiver, filter);
        setContentView(R.layout.activity_news_detail);

        initToolbar(this, 3);

        // With no extras or no "news_id" key, news_id keeps 0 and the check below finishes the
        // activity.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("news_id")) {
                news_id = bundle.getInt("news_id");
            }
        }

        setToolbarTitle(null);

        // Bad ids stop here before any view lookup or request, so none of the fields set below are
        // assigned.
        if (news_id <= 0) {
            finish();
        } else {
            commentTid = String.valueOf(news_id);

            options = SysUtils.imageOption(false);
            commentList = new ArrayList<CommentRow>();
            listViewBusLine = (ListView) findViewById(R.id.listViewBusLine);
            // 第一项
            View firstView = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.news_detail, listViewBusLine, false);
            listViewBusLine.addHeaderView(firstView);

            myAdapter = new CommentAdapter();
            listViewBusLine.setAdapter(myAdapter);

            // The WebView lives inside the header layout, so it is looked up on firstView rather
            // than on the activity.
            webview=(WebView)firstView.findViewById(R.id.web);

            news_content_buttom_submit_layout = (RelativeLayout)findViewById(R.id.news_content_buttom_submit_layout) ;
            news_content_buttom_final_submit_layout = (RelativeLayout)findViewById(R.id.news_content_buttom_final_submit_layout) ;


            mHandler = new Handler();
            comment_frame=findViewById(R.id.comment_frame);
            commentText = (MaterialEditText)findViewById(R.id.news_content_buttom_submit_layout_edittext);
            finalCommentText = (MaterialEditText)findViewById(R.id.news_content_buttom_final_submit_layout_edittext);
            linearLayout6 = (LinearLayout)comment_frame.findViewById(R.id.linearLayout6);
            linearLayout6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("mod",commentMod);
                    b.putString("tid",commentTid);
                    SysUtils.startAct(NewsDetailActivity.this, new CommentActivity(),b);
                }
            });
            textView22 = (TextView) comment_frame.findViewById(R.id.textView22);
            // Gaining focus on the collapsed field swaps in the expanded layout, moves focus to
            // finalCommentText and opens the keyboard; losing focus does nothing, and resetComment
            // is what swaps back.
            commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        news_content_buttom_submit_layout.setVisibility(View.GONE);
                        news_content_buttom_final_submit_layout.setVisibility(View.VISIBLE);
                        finalCommentText.requestFocus();
                        SysUtils.showSoftKeyboard(NewsDetailActivity.this, finalCommentText);
                    }
                }
            });

            commentSubmit = (TextView)findViewById(R.id.news_content_buttom_submit_layout_submit);

            // The Comment helper is built with the expanded edit text and the submit view, not the
            // collapsed field, plus the thread's mod and tid.
            comment = new Comment(this,finalCommentText,commentSubmit,commentMod,commentTid,"0");

            btn_share = (ImageView) findViewById(R.id.btn_share);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        doShare(NewsDetailActivity.this);
                }
            });

            // The two requests are independent; only the detail request shows a loading dialog.
            getNewsDetail();
            getHasFav();
        }

    }

    /**
     * Posts the id to news/detail; both listeners hide the loading dialog shown at the end of this
     * method.
     */
    private void getNewsDetail(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(news_id));

        CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("news/detail"), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hideLoading();
                        try {
                            int error = jsonObject.getInt("error");
                            // A positive error shows the server message and leaves news null, so
                            // the finally block's updateView call changes nothing.
                            if (error > 0) {
                                String errstr = jsonObject.getString("errmsg");
                                SysUtils.showError(errstr);
                            } else {
                                // The server tid replaces the intent id, and later favorite
                                // requests use it.
                                news_id = jsonObject.getInt("tid");
                                int setlink = jsonObject.getInt("setlink");
                                int digest = jsonObject.getInt("digest");
                                String subject = jsonObject.getString("subject");
                                String linkurl = jsonObject.getString("linkurl");
                                String pic_url = jsonObject.getString("pic_url");
                                String resume = jsonObject.getString("resume");
                                String releasetime = jsonObject.getString("releasetime");
                                news = new News(news_id, setlink, digest, subject, linkurl, pic_url, resume, releasetime);
                                // The page is built in order: stylesheet, a script defining
                                // g_news_id, wrapper divs, the title and release time (both
                                // HTML-encoded), the server content appended as markup, closing
                                // tags, and finally news.js, so that script runs after the content
                                // it loads with.
                                newsBody="<link href=\"file:///android_asset/www/css/news.css\" rel=\"stylesheet\" />";
                                newsBody+="<script type='text/javascript'>";
                                newsBody+="var g_news_id='" + news_id + "';";
                                newsBody+="</script>";
                                newsBody+="<div id=\"js_article\" class=\"rich_media\">\n" +
                                        "\n" +
                                        "\n" +
                                        "        <div id=\"js_top_ad_area\" class=\"top_banner\">\n" +
                                        "\n" +
                                        "        </div>\n" +
                                        "\n" +
                                        "\n" +
                                        "\n" +
                                        "        <div class=\"rich_media_inner\">\n" +
                                        "            <div id=\"page-content\">\n" +
                                        "\n" +
                                        "                <div id=\"img-content\" class=\"rich_media_area_primary\">\n" +
                                        "                    <h2 class=\"rich_media_title\" id=\"activity-name\">\n" +
                                        TextUtils.htmlEncode(news.getSubject()) +
                                        "                    </h2>\n" +
                                        "                    <div class=\"rich_media_meta_list\">\n" +
                                        "                        <em id=\"post-date\" class=\"rich_media_meta rich_media_meta_text\">"+ TextUtils.htmlEncode(news.getReleasetime())+"</em>" ;
                                newsBody+="</div>";


                                newsBody+="<div class=\"rich_media_content \" id=\"js_content\">";
                                newsBody+= jsonObject.getString("content");

                                newsBody +="                    </div>";
                                newsBody += "</div>\n" +
                                        "\n" +
                                        "            </div>\n" +
                                        "\n" +
                                        "\n" +
                                        "        </div>\n" +
                                        "    </div>";

                                newsBody+="<script type=\"text/javascript\" src=\"file:///android_asset/www/js/news.js\"></script>";


                                // Clearing first means a response without link_list leaves no
                                // stale links from an earlier load.
                                linkList.clear();
                                // optJSONArray gives null when the key is absent or not an array,
                                // and the null check then skips the loop.
                                JSONArray liList = jsonObject.optJSONArray("link_list");
                                if (liList != null) {
                                    if (liList.length() > 0) {
                                        for (int i = 0; i < liList.length(); i++) {
                                            JSONObject linkObj = liList.getJSONObject(i);

                                            int link_news_id = linkObj.getInt("tid");
                                            int link_setlink = linkObj.getInt("setlink");
                                            int link_digest = linkObj.getInt("digest");
                                            String link_subject = linkObj.getString("subject");
                                            String link_linkurl = linkObj.getString("linkurl");
                                            String link_pic_url = linkObj.getString("pic_url");
                                            String link_resume = linkObj.getString("resume");
                                            String link_releasetime = linkObj.getString("releasetime");

                                            News link_news = new News(link_news_id, link_setlink, link_digest, link_subject, link_linkurl, link_pic_url, link_resume, link_releasetime);
                                            linkList.add(link_news);
                                        }
                                    }
                                }

                                // Comments follow the same rule: a missing comment_list leaves the
                                // list empty, and each time is turned into friendly text by
                                // DateUtils.friendly_time.
                                commentList.clear();
                                JSONArray coList = jsonObject.optJSONArray("comment_list");
                                for (int i = 0; coList != null && i < coList.length(); i++) {
                                    JSONObject co = coList.getJSONObject(i);
                                    commentList.add(new CommentRow(co.getString("uid"), co.getString("nickname"), co.getString("content"),
                                            DateUtils.friendly_time(co.getString("time")), co.getInt("ups_num")));
                                }
                                // The adapter reads commentList directly, so this notification is
                                // what redraws the comment rows.
                                myAdapter.notifyDataSetChanged();

                                // comment_num is read as a string; if it is missing, the exception
                                // is caught below and the count text keeps its old value.
                                actSetCommentNUm(jsonObject.getString("comment_num"));
                            }

                        } catch (Exception e) {
                            // Any parse failure is only logged; no message is shown to the user.
                            e.printStackTrace();
                        } finally {
                            // updateView runs whether or not parsing finished, but it only acts
                            // once news was assigned, which happens after the eight header fields
                            // parse.
                            updateView();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure hides the dialog and shows a generic error; news stays null
                // and nothing loads.
                hideLoading();
                SysUtils.showNetworkError();
            }
        });

        // Volley delivers responses on the main thread, which is busy until this method returns,
        // so showLoading always runs before a listener's hideLoading.
        executeRequest(request);

        showLoading(this, "请稍等......");
    }

    /**
     * Fills the share fields used by doShare; shareUrl is the web root plus "news?id=" and the
     * tid, for example root + "news?id=42".
     */
    private void updateView() {
        if (news != null) {
            shareTitle = news.getSubject();
            shareResume = news.getResume();
            sharePicUrl = news.getPic_url();
            shareUrl = SysUtils.getWebUri() + "news?id=" + news.getTid();

            comment_frame.setVisibility(View.VISIBLE);
            webview.setVisibility(View.VISIBLE);
            loadWebview();
            // Link headers are added one second after the WebView load starts, on a fresh
            // main-thread Handler.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    loadAfter();
                }
            }, 1000);

        }
    }


    /**
     * Adds a section header and then one header row per linked news item, placed after the article
     * header and before the comment rows; with an empty linkList nothing is added.
     */
    private void loadAfter() {
        if (linkList.size() > 0) {
            View headerView = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_link_header, listViewBusLine, false);
            listViewBusLine.addHeaderView(headerView);
            for (int i = 0; i < linkList.size(); i++) {
                // Held in a final local so each row's click listener opens its own item through
                // SysUtils.newsClick.
                final News data = linkList.get(i);
                View itemView = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_link_news, listViewBusLine, false);
                listViewBusLine.addHeaderView(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SysUtils.newsClick(NewsDetailActivity.this, data);
                    }
                });

                ImageView iv_thumbnail = (ImageView)itemView.findViewById(R.id.iv_thumbnail);
                // An empty picture url shows the default placeholder instead of starting an image
                // load.
                if (!StringUtils.isEmpty(data.getPic_url())) {
                    imageLoader.displayImage(data.getPic_url(), iv_thumbnail, options);
                } else {
                    iv_thumbnail.setImageResource(R.drawable.placeholder_default);
                }

                TextView tv_title = (TextView)itemView.findViewById(R.id.tv_title);
                tv_title.setText(data.getSubject());
                TextView tv_resume = (TextView)itemView.findViewById(R.id.tv_resume);
                // The second text line shows the release time, not the resume.
                tv_resume.setText (data.getReleasetime());
            }
        }
    }


    /**
     * Hands the assembled newsBody to WebViewUtils with new windows disabled; of the listener
     * callbacks, only onProgressFinished does anything, marking the news as read through
     * NewsUtils.
     */
    private void loadWebview() {

        webViewUtils = new WebViewUtils(NewsDetailActivity.this, webview, newsBody, 1);
        webViewUtils.setCanNewWindow(false);
        webViewUtils.setChangedListener(new WebViewChangedListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressFinished(String view_url) {
                NewsUtils.setHasRead(NewsDetailActivity.this, news);
            }

            @Override
            public void onOverideUrlLoading(String url) {

            }

            @Override
            public void setCommentNum(String commentNum) {


            }

            @Override
            public void onProgressChanged(int newProgress) {

            }
        });
        webViewUtils.load();

        // Both focus requests let the WebView take key and touch input as soon as it is shown.
        webview.requestFocusFromTouch();
        webview.requestFocus(View.FOCUS_DOWN);
        // On press or release, the view takes focus if it lacks it, then posts a check that
        // collapses the expanded comment bar; posting runs the check after the current touch
        // dispatch finishes.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (news_content_buttom_final_submit_layout.isShown()) {
                                    resetComment();
                                }
                            }
                        });
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles links.
                return false;
            }
        });
    }




    /**
     * Back is handled in priority order: collapse the expanded comment bar, else go back in
     * WebView history, else call onBackPressed and then also pass the key to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (news_content_buttom_final_submit_layout.isShown()) {
                resetComment();
                return true;
            } else {
                if (webview.canGoBack()) {
                    webview.goBack();
                    return true;
                } else {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Until hasInit is true, no menu is inflated and the bar shows no items; afterwards the
     * favorite item's title and icon follow hasFav.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (hasInit) {
            getMenuInflater().inflate(R.menu.menu_news_detail, menu);

            if (hasFav) {
                menu.findItem(R.id.menu_main_fav).setTitle("取消收藏");
                menu.findItem(R.id.menu_main_fav).setIcon(R.drawable.ic_fav_grey);

            } else {
                menu.findItem(R.id.menu_main_fav).setTitle("收藏");
                menu.findItem(R.id.menu_main_fav).setIcon(R.drawable.ic_fav_outline_grey);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share is consumed here; the favorite item starts doFav and then still reaches
        // super.onOptionsItemSelected.
        if (id == R.id.menu_main_share) {
            doShare(this);
            return  true;
        }
        if (id == R.id.menu_main_fav) {
            doFav();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A login broadcast re-runs the favorite check. Any intent carrying all four comment extras
     * collapses the bar and updates the count, but only when its mod and tid match this page's
     * thread.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belriro.exam.receiver.login".equals(intent.getAction())) {
                getHasFav();
            }
            if (intent.hasExtra("commentMod") && intent.hasExtra("commentTid") && intent.hasExtra("commentPid") && intent.hasExtra("commentNum")) {
                String cm = intent.getStringExtra("commentMod");
                String ct = intent.getStringExtra("commentTid");

                if (cm.equals(commentMod) && ct.equals(commentTid)) {
                    resetComment();
                    String commentNum = intent.getStringExtra("commentNum");
                    actSetCommentNUm(commentNum);
                }
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so onDestroy finishes normally.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {

        }
    }


    /**
     * An empty count string is ignored and the previous count text stays.
     */
    public void actSetCommentNUm(String commentNum) {
        if (!StringUtils.isEmpty(commentNum)) {
            textView22.setText(commentNum);
        }
    }


    /**
     * Clears both fields and swaps back to the collapsed layout; the keyboard is hidden through
     * commentText's window token.
     */
    private void resetComment() {
        this.commentText.setText("");
        this.finalCommentText.setText("");
        this.news_content_buttom_final_submit_layout.setVisibility(View.GONE);
        this.news_content_buttom_submit_layout.setVisibility(View.VISIBLE);
        SysUtils.hideSoftKeyboard(this, this.commentText);
    }


    /**
     * Sends uid, password, type "1" and the id to user/has_fav when logged in. Every path that
     * reaches the server or the error listener sets hasInit and rebuilds the menu; a positive
     * error keeps hasFav false, and a logged-out user gets an immediate menu with hasFav false.
     */
    private void getHasFav() {
        hasFav = false;
        if (LoginUtils.hasLogin()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", ExamApplication.getString("uid", ""));
            map.put("password", ExamApplication.getString("password", ""));
            map.put("type", "1");
            map.put("id", String.valueOf(news_id));

            CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/has_fav"), map,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                int error = jsonObject.getInt("error");
                                if (error <= 0) {
                                    hasFav = (jsonObject.getInt("has_fav") == 1);
                                }
                                hasInit = true;
                                invalidateOptionsMenu();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hasInit = true;
                    invalidateOptionsMenu();
                }
            });

            executeRequest(request);
        } else {
            hasInit = true;
            invalidateOptionsMenu();
        }
    }


    /**
     * Sends the same fields to user/to_fav; the response's has_fav is taken as the new state,
     * shown as a success message, and refreshes the menu. Without a login, it opens the login
     * screen instead and sends no request.
     */
    private void doFav() {
        if (LoginUtils.hasLogin()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", ExamApplication.getString("uid", ""));
            map.put("password", ExamApplication.getString("password", ""));
            map.put("type", "1");
            map.put("id", String.valueOf(news_id));

            CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("user/to_fav"), map,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            hideLoading();
                            try {
                                int error = jsonObject.getInt("error");
                                if (error > 0) {
                                    String errstr = jsonObject.getString("errmsg");
                                    SysUtils.showError(errstr);
                                } else {
                                    hasFav = (jsonObject.getInt("has_fav") == 1);
                                    SysUtils.showSuccess(hasFav ? "已收藏" :"已取消收藏");
                                    invalidateOptionsMenu();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideLoading();
                    SysUtils.showNetworkError();
                }
            });

            executeRequest(request);

            showLoading(this, "请稍等......");
        } else {
            LoginUtils.toLogin(this);
        }
    }


    /**
     * Serves one row per entry of the outer commentList, using the list position as the item id.
     */
    public class CommentAdapter extends BaseAdapter {


        private int count;

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int i) {
            return commentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Inflates item_review only when no recycled view is given and caches its child views in a
         * ViewHolder tag; recycled views reuse that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                try {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_review, null);
                    holder.textView1 =(TextView)convertView.findViewById(R.id.textView1);
                    holder.textView2 =(TextView)convertView.findViewById(R.id.textView2);
                    holder.tv_title =(TextView)convertView.findViewById(R.id.tv_title);
                    holder.imageView1 =(RoundedImageView)convertView.findViewById(R.id.imageView1);
                    holder.textView11 =(TextView)convertView.findViewById(R.id.textView11);
                    holder.linearLayout6 = (LinearLayout)convertView.findViewById(R.id.linearLayout6);
                    convertView.setTag(holder);
                } catch (Exception ex) {

                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommentRow data = commentList.get(position);
            if (data != null) {

                holder.textView1.setText(data.getNickname());
                holder.textView2.setText(data.getTime());
                holder.tv_title.setText(data.getContent());

                // The avatar url is derived from the uid; an empty result falls back to a fixed
                // drawable URI shown through the same image loader.
                String avatar = SysUtils.avatarUrl(String.valueOf(data.getUid()));
                if (!StringUtils.isEmpty(avatar)) {
                    imageLoader.displayImage(avatar, holder.imageView1, options);
                } else {
                    imageLoader.displayImage("drawable://2130837667", holder.imageView1, options);
                }

                // Visibility is set on both branches because a recycled row may still show the
                // previous comment's count.
                if (data.getUpsNum() > 0) {
                    holder.textView11.setText(String.valueOf(data.getUpsNum()));
                    holder.textView11.setVisibility(View.VISIBLE);
                } else{
                    holder.textView11.setVisibility(View.GONE);
                }


            }

            return convertView;
        }
    }


    /**
     * Caches child lookups for one comment row so that getView skips repeated findViewById calls
     * on recycled views.
     */
    static class ViewHolder {
        public RoundedImageView imageView1;
        public LinearLayout linearLayout6;
        public TextView textView1;
        public TextView textView2;
        public TextView tv_title;
        public TextView textView11;
        public ImageView imageView2;

    }

}
