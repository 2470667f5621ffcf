package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.belriro.entity.ExerciseHistory;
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
 * 练习历史: the user's exercises; one opens its report.
 */
public class HistoryActivity extends BaseListActivity {

    private final ArrayList<ExerciseHistory> historyList = new ArrayList<ExerciseHistory>();
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_list);
        initList("还没有练习过");
        lv_content.setAdapter(new SimpleAdapter(this, rows, R.layout.item_history,
                new String[]{"title", "resume"}, new int[]{R.id.tv_title, R.id.tv_resume}));
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putInt("exerciseId", historyList.get(position).getId());
                SysUtils.startAct(HistoryActivity.this, new ExerciseResultActivity(), b);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        ExamUtils.call(this, "xingce.history", null, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                historyList.clear();
                rows.clear();
                JSONArray list = data.getJSONArray("historyList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject h = list.getJSONObject(i);
                    ExerciseHistory history = new ExerciseHistory(h.getInt("id"), h.getString("title"), h.getInt("status"),
                            h.getInt("timuNum"), h.getInt("correctNum"), h.getString("createTimeFmt"));
                    historyList.add(history);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("title", history.getTitle());
                    row.put("resume", (history.getStatus() == 1 ? "共" + history.getTimuNum() + "题，答对" + history.getCorrectNum() + "题" : "未交卷")
                            + "  " + history.getCreateTimeFmt());
                    rows.add(row);
                }
                ((SimpleAdapter) lv_content.getAdapter()).notifyDataSetChanged();
                showList(rows.isEmpty());
            }
        });
    }
}
