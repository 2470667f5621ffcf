package com.belriro.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belriro.adapter.ExerciseFragment;
import com.belriro.entity.ExerciseCat;
import com.belriro.entity.ExerciseOption;
import com.belriro.entity.ExerciseTimu;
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
 * Answering: one ExerciseFragment page per question of a drawn exercise (exerciseId), of a
 * favourite category (favCatId), of a wrong-answer category (errorCatId) or of a random paper
 * (isZujuan). The current question can be made a favourite; submitting sends the answers and opens
 * the report.
 */
public class ExerciseDoActivity extends BaseActivity {

    /** True while answering is open: the pages take taps only then. */
    public boolean hasSubmit = true;

    private final ArrayList<ExerciseTimu> timuList = new ArrayList<ExerciseTimu>();
    private int exerciseId = 0;
    private ViewPager pager;
    private TextView fav_btn;
    private TextView index_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_exercise_do);
        initToolbar(this);

        Bundle b = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        exerciseId = b.getInt("exerciseId", 0);
        List<Object> param = new ArrayList<Object>();
        String method;
        if (b.getBoolean("isZujuan")) {
            setToolbarTitle("随机组卷");
            method = "xingce.zujuan";
        } else if (b.getBoolean("isFav")) {
            setToolbarTitle("收藏题目");
            method = "favorite.timus";
            param.add(b.getInt("favCatId"));
        } else if (b.getBoolean("isError")) {
            setToolbarTitle("错题本");
            method = "incorrect.timus";
            param.add(b.getInt("errorCatId"));
        } else {
            ExerciseCat exercise = b.getParcelable("exercise");
            if (exercise != null) {
                setToolbarTitle(exercise.getTitle());
            }
            method = "xingce.timus";
            param.add(exerciseId);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
            }
        });
        fav_btn = (TextView) findViewById(R.id.fav_btn);
        index_text = (TextView) findViewById(R.id.index_text);
        fav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFav();
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        ExamUtils.call(this, method, param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                exerciseId = data.optInt("exerciseId", exerciseId);
                JSONArray list = data.getJSONArray("timuList");
                for (int i = 0; i < list.length(); i++) {
                    timuList.add(parseTimu(list.getJSONObject(i)));
                }
                if (timuList.isEmpty()) {
                    SysUtils.showError("没有题目");
                }
                // Every page is kept: a page built once keeps its rows.
                pager.setOffscreenPageLimit(Math.max(1, timuList.size()));
                pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return ExerciseFragment.newInstance(position, timuList.get(position));
                    }

                    @Override
                    public int getCount() {
                        return timuList.size();
                    }
                });
                updateBar();
            }
        });
    }

    private static ExerciseTimu parseTimu(JSONObject t) throws Exception {
        ArrayList<ExerciseOption> options = new ArrayList<ExerciseOption>();
        JSONArray o = t.getJSONArray("optionList");
        for (int i = 0; i < o.length(); i++) {
            options.add(new ExerciseOption(i, String.valueOf((char) ('A' + i)), o.getString(i), 0));
        }
        ArrayList<Integer> answer = new ArrayList<Integer>();
        JSONArray a = t.getJSONArray("answer");
        for (int i = 0; i < a.length(); i++) {
            answer.add(a.getInt(i));
        }
        return new ExerciseTimu(t.getInt("id"), t.getInt("tixu"), t.getInt("type"), t.getString("title"),
                t.getString("analysis"), t.getString("source"), t.getString("point"), options,
                t.getInt("favorite"), answer, "", 0, t.getDouble("difficulty"));
    }

    /** Grade a question as soon as it is answered (the setting "exerciseAutoAnswer"). */
    public boolean getAutoAnswer() {
        return ExamApplication.getBoolean("exerciseAutoAnswer", true);
    }

    /** Go on to the next question after a single-choice answer (the setting "exerciseAutoNext"). */
    public boolean getAutoNext() {
        return ExamApplication.getBoolean("exerciseAutoNext", false);
    }

    public void toNext() {
        if (pager.getCurrentItem() < timuList.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    private void updateBar() {
        if (timuList.isEmpty()) {
            return;
        }
        ExerciseTimu timu = timuList.get(pager.getCurrentItem());
        index_text.setText((pager.getCurrentItem() + 1) + "/" + timuList.size());
        fav_btn.setText(timu.getFavorite() == 1 ? "已收藏" : "收藏");
    }

    private void toggleFav() {
        if (timuList.isEmpty()) {
            return;
        }
        final ExerciseTimu timu = timuList.get(pager.getCurrentItem());
        List<Object> param = new ArrayList<Object>();
        param.add(timu.getId());
        ExamUtils.call(this, "favorite.toggle", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                timu.setFavorite(data.getInt("favorite"));
                SysUtils.showSuccess(timu.getFavorite() == 1 ? "已收藏" : "已取消收藏");
                updateBar();
            }
        });
    }

    private void submit() {
        if (!hasSubmit || timuList.isEmpty()) {
            return;
        }
        List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        for (ExerciseTimu timu : timuList) {
            Map<String, Object> answer = new HashMap<String, Object>();
            answer.put("id", timu.getId());
            answer.put("answer", timu.getUserAnswer());
            answers.add(answer);
        }
        List<Object> param = new ArrayList<Object>();
        param.add(exerciseId);
        param.add(answers);
        ExamUtils.call(this, "xingce.submit", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                hasSubmit = false;
                Bundle b = new Bundle();
                b.putInt("exerciseId", data.getInt("exerciseId"));
                SysUtils.startAct(ExerciseDoActivity.this, new ExerciseResultActivity(), b);
                finish();
            }
        });
    }
}
