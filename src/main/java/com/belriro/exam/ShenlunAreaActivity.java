/*
 * Lists the 申论 areas from news/shenlun_area. Each row keeps a News object built from one entry
 * under "id", and a tap passes it to SysUtils.newsClick. Unlike the RPC-based lists here, this one
 * uses a Volley CustomRequest directly and handles the error field, network failures and the
 * loading dialog itself.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.entity.News;
import com.belriro.util.CustomRequest;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 申论: the areas, each a topic whose essays open in ZhuantiActivity.
 */
public class ShenlunAreaActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initList("啊哦，翻山越岭都没有找到数据");
        // Only the title is shown, in the area_name view. The News object stays in the row's map
        // under "id".
        lv_content.setAdapter(new SimpleAdapter(this, rows, R.layout.item_order_date,
                new String[]{"title"}, new int[]{R.id.area_name}));
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The News built in loadData decides what newsClick opens.
                SysUtils.newsClick(ShenlunAreaActivity.this, (News) rows.get(position).get("id"));
            }
        });
        // The list loads once, at creation.
        loadData();
    }

    @Override
    protected void loadData() {
        // The request is a POST with no parameters.
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("news/shenlun_area"),
                new HashMap<String, String>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    // A positive error shows errmsg and leaves the current rows and their display
                    // untouched.
                    if (response.getInt("error") > 0) {
                        SysUtils.showError(response.getString("errmsg"));
                        return;
                    }
                    rows.clear();
                    JSONArray list = response.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject d = list.getJSONObject(i);
                        // The News is built from tid, setlink, digest, subject, linkurl, pic_url
                        // and resume. The subject also becomes the shown title, and the second
                        // text is left empty.
                        addRow(new News(d.getInt("tid"), d.getInt("setlink"), d.getInt("digest"), d.getString("subject"),
                                d.getString("linkurl"), d.getString("pic_url"), d.getString("resume"), ""), d.getString("subject"), "");
                    }
                } catch (Exception e) {
                    // A malformed entry stops the loop, but the rows added before it are still
                    // shown below, since the refresh sits outside the try.
                    e.printStackTrace();
                }
                ((SimpleAdapter) lv_content.getAdapter()).notifyDataSetChanged();
                // The empty message is shown only when no rows were loaded.
                showList(rows.isEmpty());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Rows already shown stay. The no-network view is requested with whether the list
                // is empty.
                showNoNetwork(rows.isEmpty());
            }
        });
        executeRequest(r);
        // The loading dialog is shown after the request is queued, and both callbacks hide it.
        showLoading(this);
    }
}
