/*
 * Shows the reviews of one course. newInstance stores the SchoolCourse as a parcelable.
 * onCreateView builds a list backed by rows through SysUtils.reviewAdapter, then calls
 * "course.reviews" with the course id. Each reply turns every review into a row map via
 * SysUtils.reviewRow. The request is sent every time the view is created.
 */
package com.belriro.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belriro.entity.SchoolCourse;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.BaseFragment;
import com.belriro.exam.R;
import com.belriro.util.RpcDataListener;
import com.belriro.util.SchoolUtils;
import com.belriro.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The 评价 tab of a course: its reviews (course.reviews).
 */
public class SchoolCommentFragment extends BaseFragment {

    /**
     * The same list instance is given to the SimpleAdapter, so the reply changes it in place and
     * then notifies.
     */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    /**
     * onCreateView reads the course back under "course", so this is the way to create the
     * fragment.
     */
    public static Fragment newInstance(SchoolCourse course) {
        SchoolCommentFragment fragment = new SchoolCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.list_content, container, false);
        final ListView list = (ListView) view.findViewById(R.id.lv_content);
        final SimpleAdapter adapter = SysUtils.reviewAdapter(getActivity(), rows);
        list.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.load_tv_noresult)).setText("还没有评价");
        // Only the empty-state text is used; there is no retry.
        view.findViewById(R.id.load_btn_retry).setVisibility(View.GONE);

        List<Object> param = new ArrayList<Object>();
        // The course id is the only positional parameter of the call.
        param.add(((SchoolCourse) getArguments().getParcelable("course")).getId());
        SchoolUtils.call((BaseActivity) getActivity(), "course.reviews", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                // Cleared so that a view created again does not show the reviews twice.
                rows.clear();
                JSONArray reviews = data.getJSONArray("reviews");
                for (int i = 0; i < reviews.length(); i++) {
                    JSONObject r = reviews.getJSONObject(i);
                    // getString and getInt throw if a review lacks user_name, created_time, text
                    // or star.
                    rows.add(SysUtils.reviewRow(r.getString("user_name"), r.getString("created_time"), r.getString("text"), r.getInt("star")));
                }
                adapter.notifyDataSetChanged();
                // Both empty-state layouts are visible only when zero reviews came back.
                view.findViewById(R.id.layout_err).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.include_noresult).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }
}
