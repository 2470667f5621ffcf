package com.belriro.exam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen that lists what a request returns, in layout list_content: the list, or the shared
 * error panel (layout_err) when the list is empty or the network failed.
 */
public abstract class BaseListActivity extends BaseActivity {

    protected ListView lv_content;
    protected View layout_err;
    /** The rows of initRows: id, title and resume. */
    protected final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter rowAdapter;
    /** Shows a picture's address in an ImageView of a SimpleAdapter row. */
    protected final SimpleAdapter.ViewBinder imageBinder = new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, String text) {
            if (view instanceof ImageView) {
                imageLoader.displayImage(text, (ImageView) view, SysUtils.imageOption());
                return true;
            }
            return false;
        }
    };
    /** The current tab of initTabs (-1 until one is chosen). */
    protected int tab = -1;

    /** Call after setContentView. */
    protected void initList(String emptyText) {
        initToolbar(this);
        lv_content = (ListView) findViewById(R.id.lv_content);
        layout_err = findViewById(R.id.layout_err);
        TextView load_tv_noresult = (TextView) layout_err.findViewById(R.id.load_tv_noresult);
        load_tv_noresult.setText(emptyText);
        load_tv_noresult.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_result_melt, 0, 0);
        layout_err.findViewById(R.id.load_btn_retry).setVisibility(View.GONE);
        layout_err.findViewById(R.id.load_btn_refresh_net).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /** The list as rows of a title and a line under it (item_history); a tap goes to click. */
    protected void initRows(AdapterView.OnItemClickListener click) {
        rowAdapter = new SimpleAdapter(this, rows, R.layout.item_history,
                new String[]{"title", "resume"}, new int[]{R.id.tv_title, R.id.tv_resume});
        lv_content.setAdapter(rowAdapter);
        lv_content.setOnItemClickListener(click);
    }

    protected void addRow(Object id, String title, String resume) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", id);
        row.put("title", title);
        row.put("resume", resume);
        rows.add(row);
    }

    /** After the rows changed: the list, or the empty panel. */
    protected void showRows() {
        rowAdapter.notifyDataSetChanged();
        showList(rows.isEmpty());
    }

    /** Tabs over the list (layout activity_tab_list); choosing one reloads the list. */
    protected RadioGroup initTabs(String[] titles) {
        RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs);
        for (String title : titles) {
            RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_tab, tabs, false);
            button.setText(title);
            tabs.addView(button);
        }
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = group.indexOfChild(group.findViewById(checkedId));
                // The group may report one choice twice.
                if (index != tab) {
                    tab = index;
                    loadData();
                }
            }
        });
        return tabs;
    }

    protected abstract void loadData();

    /** After a load: the list, or the empty panel when there is nothing in it. */
    protected void showList(boolean empty) {
        showPanel(empty ? R.id.include_noresult : 0);
    }

    /** After a failed load: the no-network panel when nothing shows yet, else a message. */
    protected void showNoNetwork(boolean empty) {
        if (empty) {
            showPanel(R.id.include_nowifi);
        } else {
            SysUtils.showNetworkError();
        }
    }

    private void showPanel(int panel) {
        layout_err.setVisibility(panel == 0 ? View.GONE : View.VISIBLE);
        lv_content.setVisibility(panel == 0 ? View.VISIBLE : View.GONE);
        layout_err.findViewById(R.id.include_noresult).setVisibility(panel == R.id.include_noresult ? View.VISIBLE : View.GONE);
        layout_err.findViewById(R.id.include_nowifi).setVisibility(panel == R.id.include_nowifi ? View.VISIBLE : View.GONE);
    }
}
