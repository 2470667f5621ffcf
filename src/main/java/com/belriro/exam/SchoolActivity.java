/*
 * Loads courses page by page from the courses call in SchoolUtils for the tag of the selected tab.
 * It fills both a SchoolCourse list, used for the detail screen, and the rows map list, used for
 * display. loadData restarts at offset 0 for the current tab. loadPage appends the next page and
 * is also called by the PagingListView when more items are wanted. A page shorter than LIMIT tells
 * the list there is nothing more to load.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.belriro.entity.SchoolCat;
import com.belriro.entity.SchoolCourse;
import com.belriro.listview.PagingListView;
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
 * The courses of a tag, page by page; the tabs are 全部 and the top-level tags, the extra tag_id
 * picks one.
 */
public class SchoolActivity extends BaseListActivity {

    /**
     * The page size. A page that comes back with exactly this many courses is taken as a sign that
     * more may follow.
     */
    private static final int LIMIT = 20;

    /**
     * This list and rows are kept index for index, so position i in the list view is
     * courses.get(i).
     */
    private final ArrayList<SchoolCourse> courses = new ArrayList<SchoolCourse>();
    private ArrayList<SchoolCat> cats;
    private SimpleAdapter adapter;
    /**
     * The offset of the next page. loadData resets it, and each response advances it.
     */
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_list);
        initList("啊哦，翻山越岭都没有找到数据");
        // The row keys logo, title and price are bound to the thumbnail, title and resume views.
        // imageBinder handles the logo.
        adapter = new SimpleAdapter(this, rows, R.layout.item_fav_goods,
                new String[]{"logo", "title", "price"}, new int[]{R.id.iv_thumbnail, R.id.tv_title, R.id.tv_resume});
        adapter.setViewBinder(imageBinder);
        lv_content.setAdapter(adapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the course list are ignored, such as a footer row the
                // list view may show.
                if (position < courses.size()) {
                    Bundle b = new Bundle();
                    b.putParcelable("course", courses.get(position));
                    SysUtils.startAct(SchoolActivity.this, new SchoolDetailActivity(), b);
                }
            }
        });
        ((PagingListView) lv_content).setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                loadPage();
            }
        });
        // One tab is made per category returned, in order, and tab index i corresponds to
        // cats.get(i).
        cats = SchoolUtils.getCatList(this, 0, true);
        String[] titles = new String[cats.size()];
        int checked = 0;
        for (int i = 0; i < cats.size(); i++) {
            titles[i] = cats.get(i).getTitle();
            // The first tab whose cid equals the tag_id extra is checked. With no match, or no
            // extra, tab 0 stays checked.
            if (cats.get(i).getCid() == getIntent().getIntExtra("tag_id", 0)) {
                checked = i;
            }
        }
        ((RadioButton) initTabs(titles).getChildAt(checked)).setChecked(true);
    }

    @Override
    protected void loadData() {
        // A cid of 0 gives the 全部课程 title. Any other cid is looked up for its title.
        int tag = cats.get(tab).getCid();
        setToolbarTitle(tag == 0 ? "全部课程" : SchoolUtils.getCatInfo(this, tag).getTitle());
        // Resetting start makes the next response clear the old courses before adding the first
        // page.
        start = 0;
        loadPage();
    }

    private void loadPage() {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("tag", String.valueOf(cats.get(tab).getCid()));
        p.put("start", String.valueOf(start));
        p.put("limit", String.valueOf(LIMIT));
        List<Object> param = new ArrayList<Object>();
        param.add(p);
        SchoolUtils.call(this, "courses", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                // Only the first page clears the old data. Later pages append to it.
                if (start == 0) {
                    courses.clear();
                    rows.clear();
                }
                JSONArray list = data.getJSONArray("courses");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    // Fields the list call does not return are filled with 0 or "".
                    SchoolCourse course = new SchoolCourse(d.getInt("id"), d.getString("title"), d.getString("subtitle"),
                            d.getDouble("price"), d.getInt("lessonNum"), 0, d.getString("largePicture"), d.getInt("studentNum"),
                            "", d.getString("smallPicture"), 0, d.getString("middlePicture"));
                    courses.add(course);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("logo", course.getMiddlePicture());
                    row.put("title", course.getTitle());
                    // For price 99.0, 12 lessons and 300 students this reads "￥99.0  12课时/300人在学".
                    row.put("price", "￥" + course.getPrice() + "  " + course.getLessonNum() + "课时/" + course.getStudentNum() + "人在学");
                    rows.add(row);
                }
                // For pages of 20, 20 and 7 courses, start goes 20, then 40, then 47. The short
                // last page also stops further paging.
                start += list.length();
                ((PagingListView) lv_content).onFinishLoading(list.length() == LIMIT, null);
                // The adapter wraps rows directly, so a notify is enough to show the changes.
                adapter.notifyDataSetChanged();
                // The empty message is shown only when no rows are left.
                showList(rows.isEmpty());
            }
        });
    }
}
