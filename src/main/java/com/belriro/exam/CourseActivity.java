package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belriro.util.RpcDataListener;
import com.belriro.util.SchoolUtils;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程: the courses the user studies (course.mine); one opens its detail.
 */
public class CourseActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_list);
        initList("还没有购买课程");
        initRows(new AdapterView.OnItemClickListener() {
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
                    addRow(c.getInt("id"), c.getString("title"), c.getInt("lessonNum") + "课时  " + c.getString("subtitle"));
                }
                showRows();
            }
        });
    }
}
