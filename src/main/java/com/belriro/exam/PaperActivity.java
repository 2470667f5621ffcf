/*
 * Lists the past papers from the paper.lists call, each with its question count. Tapping a paper
 * asks the server, through paper.chouti, to create an exercise from it, then opens
 * ExerciseDoActivity with the returned exerciseId. Each row's "id" holds the paper id as an
 * Integer, which the click handler reads back.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belriro.util.ExamUtils;
import com.belriro.util.RpcDataListener;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 真题模考: the past papers; one opens as an exercise the server draws from it.
 */
public class PaperActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call may finish the activity. Returning here skips all setup, including the
        // first load.
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_list);
        initList("还没有真题");
        initRows(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast matches loadData, which stores p.getInt("id") as the row id.
                chouti((Integer) rows.get(position).get("id"));
            }
        });
        // The list loads once, at creation.
        loadData();
    }

    @Override
    protected void loadData() {
        ExamUtils.call(this, "paper.lists", null, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                rows.clear();
                JSONArray list = data.getJSONArray("paperList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    // The second text is the question count, for example "共25题" when timuNum is
                    // 25.
                    addRow(p.getInt("id"), p.getString("title"), "共" + p.getInt("timuNum") + "题");
                }
                showRows();
            }
        });
    }

    /**
     * The paper id is sent as the only positional parameter. The screen opens only when the server
     * returns data with an exerciseId.
     */
    private void chouti(int paperId) {
        List<Object> param = new ArrayList<Object>();
        param.add(paperId);
        ExamUtils.call(this, "paper.chouti", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                Bundle b = new Bundle();
                b.putInt("exerciseId", data.getInt("exerciseId"));
                SysUtils.startAct(PaperActivity.this, new ExerciseDoActivity(), b);
            }
        });
    }
}
