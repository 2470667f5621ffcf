/*
 * Connects a comment text field and its submit button to posting a comment. The constructor
 * installs a watcher that colours the button by text length. It also installs a click handler that
 * sends texts of at least five characters once a user is logged in. Each post carries stored
 * credentials plus the mod, tid and pid held in fields. A successful reply clears the field and
 * broadcasts the new comment count. The context must be a BaseActivity, since loading dialogs and
 * requests go through it.
 */
package com.belriro.util;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.ExamApplication;
import com.belriro.exam.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Comment {
    Context context;
    MaterialEditText commentText;
    TextView commentSubmit;
    /**
     * These name what the comment is attached to. They are read when a request is built and read
     * again when its success broadcast is sent.
     */
    String commentMod, commentTid, commentPid;

    public Comment(final Context ctx, final MaterialEditText text, TextView submit, String commentMod, String commentTid, String commentPid) {
        this.context = ctx;
        this.commentText = text;
        this.commentSubmit = submit;
        this.commentMod = commentMod;
        this.commentTid = commentTid;
        this.commentPid = commentPid;

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int colorRes;
                // The click handler enforces the same five-character threshold, so the colour
                // shows whether a tap will submit.
                if (editable.length() >= 5) {
                    colorRes = context.getResources().getColor(R.color.primary_color);
                } else {
                    colorRes = context.getResources().getColor(R.color.text_hint_color);
                }
                commentSubmit.setTextColor(colorRes);
            }
        });

        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment_str = commentText.getText().toString();
                // Shorter texts are ignored silently. For example, four characters produce no
                // request and no message.
                if (comment_str.length() >= 5) {
                    if (!LoginUtils.hasLogin()) {
                        LoginUtils.toLogin(ctx);
                    } else {
                        // This path always sends an empty IP value.
                        doTruthRequest(comment_str);
                    }
                }
            }
        });
    }

    /**
     * Changes the parent id for later submissions. The success handler also reads this field, so a
     * change while a request is in flight alters the pid in its broadcast too.
     */
    public void setPid(String pid) {
        this.commentPid = pid;
    }

    private void doRequest(final String comment_str) {
        CustomRequest r = new CustomRequest(Request.Method.GET, "http://ip.taobao.com/service/getIpInfo2.php?ip=myip", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                String ip = "";
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    ip = data.getString("ip");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    doTruthRequest(comment_str, ip);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((BaseActivity) context).hideLoading();
                SysUtils.showNetworkError();
            }
        });
        ((BaseActivity)context).executeRequest(r);
    }

    private void doTruthRequest(final String comment_str) {
        doTruthRequest(comment_str, "");
    }

    /**
     * Posts the comment with uid and password read from application storage, using empty strings
     * when they are absent.
     */
    private void doTruthRequest(final String comment_str, String ip) {
        Map<String, String> map = new HashMap<>();
        map.put("text", comment_str);
        map.put("uid", ExamApplication.getString("uid", ""));
        map.put("password", ExamApplication.getString("password", ""));
        map.put("mod", this.commentMod);
        map.put("tid", this.commentTid);
        map.put("comment_pid", this.commentPid);
        map.put("comment_ip", ip);

        CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("comment/ok"), map, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                ((BaseActivity) context).hideLoading();
                try {
                    // An error above 0 is a rejection, and its errmsg is shown. Zero or below
                    // counts as success.
                    int error = jsonObject.getInt("error");
                    if (error > 0) {
                        String errstr = jsonObject.getString("errmsg");
                        SysUtils.showError(errstr);
                    } else {
                        commentText.setText("");
                        SysUtils.hideSoftKeyboard(context, commentText);
                        SysUtils.showSuccess("感谢您的评论");
                        // If comment_num is missing, the field has already been cleared and
                        // success shown, but the exception skips the broadcast. The broadcast
                        // carries mod, tid and pid with the count, so a receiver can tell which
                        // thread the count belongs to.
                        String commentNum = jsonObject.getString("comment_num");
                        context.sendBroadcast(new Intent("com.belriro.exam.receiver.comment").putExtra("commentMod", commentMod).putExtra("commentTid", commentTid).putExtra("commentPid", commentPid).putExtra("commentNum", commentNum));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((BaseActivity) context).hideLoading();
                SysUtils.showNetworkError();
            }
        });
        ((BaseActivity)context).executeRequest(request);
        ((BaseActivity) context).showLoading(context, "请稍等......");
    }
}
