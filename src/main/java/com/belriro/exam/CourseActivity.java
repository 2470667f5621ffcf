package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.belriro.util.RpcDataListener;
import com.belriro.util.SchoolUtils;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程: the courses the user studies (course.mine); one opens its detail.
 */
public class CourseActivity extends BaseListActivity {

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_list);
        initList("还没有购买课程");
        lv_content.setAdapter(new SimpleAdapter(this, rows, R.layout.item_history,
                new String[]{"title", "resume"}, new int[]{R.id.tv_title, R.id.tv_resume}));
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putInt("course_id", (Integer) rows.get(position).get("id"));
                SysUtils.startAct(CourseActivity.this, new SchoolDetailActivity(), b);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        SchoolUtils.call(this, "course.mine", null, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                rows.clear();
                JSONArray courses = data.getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject c = courses.getJSONObject(i);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("id", c.getInt("id"));
                    row.put("title", c.getString("title"));
                    row.put("resume", c.getInt("lessonNum") + "课时  " + c.getString("subtitle"));
                    rows.add(row);
                }
                ((SimpleAdapter) lv_content.getAdapter()).notifyDataSetChanged();
                showList(rows.isEmpty());
            }
        });
    }
}
