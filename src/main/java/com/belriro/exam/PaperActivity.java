package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.belriro.util.RpcDataListener;
import com.belriro.util.ExamUtils;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 真题模考: the past papers; one opens as an exercise the server draws from it.
 */
public class PaperActivity extends BaseListActivity {

    private final List<Map<String, Object>> papers = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_list);
        initList("还没有真题");
        lv_content.setAdapter(new SimpleAdapter(this, papers, R.layout.item_history,
                new String[]{"title", "resume"}, new int[]{R.id.tv_title, R.id.tv_resume}));
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chouti((Integer) papers.get(position).get("id"));
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        ExamUtils.call(this, "paper.lists", null, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                papers.clear();
                JSONArray list = data.getJSONArray("paperList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("id", p.getInt("id"));
                    row.put("title", p.getString("title"));
                    row.put("resume", "共" + p.getInt("timuNum") + "题");
                    papers.add(row);
                }
                ((SimpleAdapter) lv_content.getAdapter()).notifyDataSetChanged();
                showList(papers.isEmpty());
            }
        });
    }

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
