package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;

import com.belriro.entity.GoodsComment;
import com.belriro.util.DateUtils;
import com.belriro.util.GoodsCommentListListener;
import com.belriro.util.GoodsCommentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All reviews of a book (extra goods_id), in the tabs 全部, 好评, 中评 and 差评 with the counts passed.
 */
public class GoodsCommentActivity extends BaseListActivity {

    private static final String[] FILTERS = {"", "hao", "zhong", "cha"};

    private SimpleAdapter adapter;
    private int goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_list);
        initList("还没有评价");
        Bundle b = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        goodsId = b.getInt("goods_id");

        adapter = new SimpleAdapter(this, rows, R.layout.item_goods_comment,
                new String[]{"user", "time", "text", "star"}, new int[]{R.id.textView1, R.id.textView2, R.id.tv_title, R.id.ratingbar2});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                if (view instanceof RatingBar) {
                    ((RatingBar) view).setRating((Integer) data);
                    return true;
                }
                return false;
            }
        });
        lv_content.setAdapter(adapter);

        String[] titles = {"全部(" + b.getInt("comment_num") + ")", "好评(" + b.getInt("comment_hao_num") + ")",
                "中评(" + b.getInt("comment_zhong_num") + ")", "差评(" + b.getInt("comment_cha_num") + ")"};
        RadioGroup tabs = initTabs(titles);
        ((RadioButton) tabs.getChildAt(0)).setChecked(true);
    }

    @Override
    protected void loadData() {
        GoodsCommentUtils.getCommentList(this, goodsId, 0, 100, FILTERS[tab], new GoodsCommentListListener() {
            @Override
            public void onStart() {
                showLoading(GoodsCommentActivity.this);
            }

            @Override
            public void onSuccess() {
                hideLoading();
            }

            @Override
            public void onNetworkError() {
                hideLoading();
                showNoNetwork(rows.isEmpty());
            }

            @Override
            public void onFinish(ArrayList<GoodsComment> list, int total) {
                rows.clear();
                for (GoodsComment comment : list) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("user", comment.getUsername());
                    row.put("time", DateUtils.friendly_time(comment.getCreatedTime()));
                    row.put("text", comment.getText());
                    row.put("star", comment.getStar());
                    rows.add(row);
                }
                adapter.notifyDataSetChanged();
                showList(rows.isEmpty());
            }
        });
    }
}
