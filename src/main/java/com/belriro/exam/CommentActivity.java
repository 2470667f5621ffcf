package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.entity.CommentRow;
import com.belriro.util.Comment;
import com.belriro.util.CustomRequest;
import com.belriro.util.DateUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All comments of an item (extras mod, tid), with the box to add one.
 */
public class CommentActivity extends BaseListActivity {

    private final ArrayList<CommentRow> commentList = new ArrayList<CommentRow>();
    private final RowAdapter adapter = new RowAdapter();
    private String mod = "";
    private String tid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, needLogin());
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_comment);
        initList("还没有跟贴");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mod = bundle.getString("mod", "");
            tid = bundle.getString("tid", "");
        }
        lv_content.setAdapter(adapter);
        initBar();
        registerReceiver(commentReceiver, new IntentFilter("com.belriro.exam.receiver.comment"));
        loadData();
    }

    protected boolean needLogin() {
        return false;
    }

    /** The comment box; ReviewActivity has none. */
    protected void initBar() {
        new Comment(this, (MaterialEditText) findViewById(R.id.editText1), (TextView) findViewById(R.id.textView1), mod, tid, "0");
    }

    protected String path() {
        return "comment/lists";
    }

    protected Map<String, String> params() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mod", mod);
        map.put("tid", tid);
        return map;
    }

    @Override
    protected void loadData() {
        Map<String, String> map = params();
        map.put("start", "0");
        map.put("limit", "100");
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl(path()), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hideLoading();
                        try {
                            if (jsonObject.getInt("error") > 0) {
                                SysUtils.showError(jsonObject.getString("errmsg"));
                                return;
                            }
                            commentList.clear();
                            JSONArray list = jsonObject.getJSONArray("list");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject co = list.getJSONObject(i);
                                commentList.add(new CommentRow(co.getString("uid"), co.getString("nickname"), co.getString("content"),
                                        DateUtils.friendly_time(co.getString("time")), co.getInt("ups_num")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        showList(commentList.isEmpty());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                showNoNetwork(commentList.isEmpty());
            }
        });
        executeRequest(r);
        showLoading(this);
    }

    private final BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(commentReceiver);
        } catch (Exception ignored) {
        }
    }

    private class RowAdapter extends BaseAdapter {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.item_review, parent, false);
            }
            CommentRow data = commentList.get(position);
            ((TextView) convertView.findViewById(R.id.textView1)).setText(data.getNickname());
            ((TextView) convertView.findViewById(R.id.textView2)).setText(data.getTime());
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.getContent());
            TextView ups = (TextView) convertView.findViewById(R.id.textView11);
            ups.setText(String.valueOf(data.getUpsNum()));
            ups.setVisibility(data.getUpsNum() > 0 ? View.VISIBLE : View.GONE);
            String avatar = SysUtils.avatarUrl(data.getUid());
            RoundedImageView imageView1 = (RoundedImageView) convertView.findViewById(R.id.imageView1);
            if (StringUtils.isEmpty(avatar)) {
                imageView1.setImageResource(R.drawable.default_avatar);
            } else {
                imageLoader.displayImage(avatar, imageView1, SysUtils.imageOption(false));
            }
            return convertView;
        }
    }
}
