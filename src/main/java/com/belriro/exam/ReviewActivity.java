/*
 * Reuses CommentActivity to show the logged-in user's own comments. It requires login, hides the
 * bar for writing a comment, and requests comment/my with the stored credentials.
 */
package com.belriro.exam;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的跟贴: the comments of the logged-in user.
 */
public class ReviewActivity extends CommentActivity {

    @Override
    protected boolean needLogin() {
        return true;
    }

    @Override
    protected void initBar() {
        // Hides the comment bar, so this screen offers no input for a new comment.
        findViewById(R.id.comment_bar).setVisibility(View.GONE);
    }

    @Override
    protected String path() {
        return "comment/my";
    }

    @Override
    protected Map<String, String> params() {
        Map<String, String> map = new HashMap<String, String>();
        // The stored uid and password are sent as the parameters, and both default to "".
        map.put("uid", ExamApplication.getString("uid", ""));
        map.put("password", ExamApplication.getString("password", ""));
        return map;
    }
}
