package com.belriro.exam;

import android.os.Bundle;

import com.belriro.adapter.FavGoodsFragment;

/**
 * 我的收藏: the favourite books (FavGoodsFragment).
 */
public class FavActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_fav);
        initToolbar(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, FavGoodsFragment.newInstance()).commit();
        }
    }
}
