package com.belriro.exam;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.belriro.entity.GoodsComment;
import com.belriro.util.GoodsCommentListListener;
import com.belriro.util.GoodsCommentUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;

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

        adapter = SysUtils.reviewAdapter(this, rows);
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
                    rows.add(SysUtils.reviewRow(comment.getUsername(), comment.getCreatedTime(), comment.getText(), comment.getStar()));
                }
                adapter.notifyDataSetChanged();
                showList(rows.isEmpty());
            }
        });
    }
}
