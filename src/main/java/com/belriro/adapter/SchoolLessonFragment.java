/*
 * Shows the chapter and lesson tree of one course inside a lazily loaded tab. The course arrives
 * as the "course" parcelable argument. Once the view exists and the fragment is visible, lazyLoad
 * sends a signed "lesson.lists" request with the course id. addLessons turns the response's
 * lessonTree into TreeNodes under root, which an AndroidTreeView renders into linearlayout01, with
 * LessonItem drawing each node from its JSON object.
 */
package com.belriro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.belriro.entity.SchoolCourse;
import com.belriro.exam.R;
import com.belriro.util.CustomRequest;
import com.belriro.util.ExamUtils;
import com.belriro.util.SchoolUtils;
import com.belriro.util.SysUtils;
import com.belriro.view.BaseLazyLoadFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolLessonFragment extends BaseLazyLoadFragment {

	/**
	 * Set only after onCreateView has created root and linearlayout01, so lazyLoad cannot fetch
	 * before the response has somewhere to go.
	 */
	private boolean isPrepared;
	SchoolCourse course = null;
	private TreeNode root;
	private LinearLayout linearlayout01;

	public SchoolLessonFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			course = getArguments().getParcelable("course");
		}
	}

	public static SchoolLessonFragment newInstance(SchoolCourse course) {
		SchoolLessonFragment fragment = new SchoolLessonFragment();
		Bundle args = new Bundle();
		args.putParcelable("course", course);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_school_lesson,
				container, false);
		root = TreeNode.root();
		linearlayout01 = (LinearLayout) view.findViewById(R.id.linearlayout01);
		isPrepared = true;
		// Covers the case where the fragment is already visible when its view is created; lazyLoad
		// itself checks both conditions.
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		} else {
			getLessonList();
		}
	}

	private void getLessonList() {
		List<Object> param = new ArrayList<Object>();
		// The method takes a positional parameter list whose only entry is the course id; the
		// signature comes from ExamUtils.getSign over the same postData string.
		param.add(course.getId());
		String postData = SchoolUtils.postData(getActivity(), "lesson.lists",
				param);
		String sign = ExamUtils.getSign(postData);
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", postData);
		map.put("signature", sign);
		map.put("version", "0.0.1");

		CustomRequest request = new CustomRequest(Request.Method.POST,
				SysUtils.getSchoolServiceUri(""), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The loading indicator shown right after queuing is hidden before
						// parsing, so a parse failure cannot leave it on screen.
						hideLoading();
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject dataObject = jsonObject
										.getJSONObject("data");
								int error = dataObject.getInt("error");
								if (error == 0) {
									JSONArray array = dataObject
											.getJSONArray("lessonTree");
									// The whole tree is built under root first, and only then
									// wrapped in an AndroidTreeView and added to the layout.
									if (array != null && array.length() > 0) {
										addLessons(array, root);
										linearlayout01.addView(new AndroidTreeView(getActivity(), root).getView());
									}
								}
							} else {
								SysUtils.showError(jsonObject
										.getString("data"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hideLoading();
						SysUtils.showNetworkError();
					}
				});
		executeRequest(request);
		showLoading(getActivity());
	}

	/** Adds the chapters and lessons of array ({title, childList?}) under parent. */
	private void addLessons(JSONArray array, TreeNode parent) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			// Depth-first: a node's children are attached before the node joins its parent, and
			// each node keeps its raw JSON object as the value LessonItem later draws from.
			JSONObject d = array.getJSONObject(i);
			TreeNode node = new TreeNode(d);
			node.setViewHolder(new LessonItem(getActivity()));
			JSONArray children = d.optJSONArray("childList");
			if (children != null) {
				addLessons(children, node);
			}
			parent.addChild(node);
		}
	}

	/** A chapter (its lesson count) or a lesson (its length), indented by its level. */
	private class LessonItem extends TreeNode.BaseNodeViewHolder<JSONObject> {

		LessonItem(Context ctx) {
			super(ctx);
		}

		@Override
		public View createNodeView(TreeNode node, JSONObject value) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_history, null, false);
			// Indents by 24px per tree level, e.g. level 2 gives 48px of left padding, while the
			// layout's other paddings are kept.
			view.setPadding(node.getLevel() * 24, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
			((TextView) view.findViewById(R.id.tv_title)).setText(value.optString("title"));
			// Whether a childList is present decides the second line: a chapter shows how many
			// children it has, and a lesson shows its duration string, which is empty when absent.
			JSONArray children = value.optJSONArray("childList");
			((TextView) view.findViewById(R.id.tv_resume)).setText(children != null
					? "共" + children.length() + "课时" : value.optString("duration"));
			return view;
		}
	}
}
