package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belriro.entity.ExerciseHistory;
import com.belriro.util.ExamUtils;
import com.belriro.util.RpcDataListener;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 练习历史: the user's exercises; one opens its report.
 */
public class HistoryActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_list);
        initList("还没有练习过");
        initRows(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putInt("exerciseId", ((ExerciseHistory) rows.get(position).get("id")).getId());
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
                rows.clear();
                JSONArray list = data.getJSONArray("historyList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject h = list.getJSONObject(i);
                    ExerciseHistory history = new ExerciseHistory(h.getInt("id"), h.getString("title"), h.getInt("status"),
                            h.getInt("timuNum"), h.getInt("correctNum"), h.getString("createTimeFmt"));
                    addRow(history, history.getTitle(), (history.getStatus() == 1 ? "共" + history.getTimuNum() + "题，答对"
                            + history.getCorrectNum() + "题" : "未交卷") + "  " + history.getCreateTimeFmt());
                }
                showRows();
            }
        });
    }
}
