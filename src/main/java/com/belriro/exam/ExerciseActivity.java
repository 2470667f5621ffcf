/*
 * Fetches the exercise category tree from the exam service and shows it as an expandable tree
 * whose rows lead to the exercise selection screen. onCreate reads the "isZx" flag and creates an
 * empty root node. getExamCat then posts a signed request, and its response listener passes
 * "cateTreeList" to doExerciseCat, which recursively builds TreeNode children under root before
 * updateView attaches an AndroidTreeView built on it. First-level nodes get an ExerciseItem view
 * holder and deeper nodes an ExerciseSubItem, each given its child count, and tapping a row that
 * has questions hands its ExerciseCat and the flag to toSelect.
 */
package com.belriro.exam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.belriro.entity.ExerciseCat;
import com.belriro.util.CustomRequest;
import com.belriro.util.ExamUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseActivity extends BaseActivity{

	private LinearLayout  linearlayout01;
	private ExpandableListView listView1;
	private Map<String, ArrayList<ExerciseCat>> fullList;
	private ArrayList<ExerciseCat> parentList; 
	/**
	 * Read only when the launching extras contain it, so it stays false otherwise; it changes the
	 * toolbar title and is forwarded to the selection screen.
	 */
	private boolean isZx = false;
	
	/**
	 * Shared by the request callback, which fills it, and updateView, which renders it, so it has
	 * to exist before getExamCat sends the request.
	 */
	private TreeNode root ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,true);
		setContentView(R.layout.activity_exercise);
		
		initToolbar(this);
		
		Bundle bundle = getIntent().getExtras();
		
		if ( bundle != null && bundle.containsKey("isZx") ) {
			isZx = bundle.getBoolean("isZx");
		}
		
		if ( isZx ) {
			setToolbarTitle("专项练习");
		}
		
		root = TreeNode.root();
		linearlayout01 = (LinearLayout)findViewById(R.id.linearlayout01);
		
		getExamCat();
	}
	
	private void getExamCat() {

		// The body is the string ExamUtils.postData builds for the "xingce.knowledges" call with
		// no parameters, and the signature is computed over that same string, so the two must stay
		// paired.
		String ciphertext = ExamUtils.postData(this, "xingce.knowledges", null);

		String sign = ExamUtils.getSign(ciphertext);

		Map<String, String> map = new HashMap<String, String>();

		map.put("data", ciphertext);
		map.put("signature", sign);
		map.put("version", "8888!belriro");

		CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getExamServiceUri(""),
			map, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {

					hideLoading();

					try {

						// A non-zero "code" shows the "data" field as an error, while a non-zero
						// inner "error" is ignored and leaves the tree empty.
						int code = jsonObject.getInt("code");

						if (code == 0) {

							JSONObject dataObject = jsonObject.getJSONObject("data");
							int error = dataObject.getInt("error");
							
							if (error == 0) {
								JSONArray array = dataObject.getJSONArray("cateTreeList");
								if ( array != null && array.length() > 0 ) {
									// Recursion starts at level 0 so that first-level categories
									// get the ExerciseItem holder.
									doExerciseCat(array,root,0);
								}
								
							} 
						} else {
							SysUtils.showError(jsonObject.getString("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Because it runs in finally, the tree view is added after every response
						// that reaches this listener, even one that failed or threw; the
						// network-error listener adds nothing.
						updateView();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {

					hideLoading();

					SysUtils.showNetworkError();

				}
			});

		// The loading indicator is shown after queuing; the listeners run later and each one hides
		// it first.
		executeRequest(r);
		showLoading(this);
	}
	
	// Adds the categories in array as children of parent, recursing into "childList"; returns the count added
	private int doExerciseCat(JSONArray array,TreeNode parent,int level) {
		// A JSON error stops this level's loop, but siblings already attached stay in the tree and
		// the returned count covers only them; an error inside a child list is caught in that
		// nested call instead.
		int num = 0;
		if ( array != null && array.length() > 0 ) {
			try {
				for ( int i = 0; i < array.length(); i ++ ) {
					JSONObject d = array.getJSONObject(i);
					int id = d.getInt("id");
					String name = d.getString("name");
					int totalNum = d.getInt("totalNum");
					int doneNum = d.getInt("doneNum");
					
					IconTreeItem nodeItem = new IconTreeItem();
					nodeItem.bean = new ExerciseCat(id,name,totalNum,doneNum);
					TreeNode child = new TreeNode(nodeItem);
					
					// A missing "childList" gives null, so the recursive call returns 0 and the
					// node is treated as a leaf.
					JSONArray child_array = d.optJSONArray("childList");
					// Children are built first because the holder needs their count, for example 3
					// for a category whose "childList" has three entries.
					int child_num = doExerciseCat(child_array,child,level+1);
					if ( level == 0 ) {
						ExerciseItem holder = new ExerciseItem(this,child_num);
						child.setViewHolder(holder);
					} else {
						ExerciseSubItem holder = new ExerciseSubItem(this,child_num,level);
						child.setViewHolder(holder);
					}
					
					child.setClickListener(new TreeNode.TreeNodeClickListener() {
						@Override
						public void onClick(TreeNode node, Object value) {
						}
					});
					
					parent.addChild(child);
					num ++ ;
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return num ;
	}
	
	private void updateView() {
		
        // Each call builds a new AndroidTreeView over root and appends its view to the container.
        AndroidTreeView tView = new AndroidTreeView(this, root);
        linearlayout01.addView(tView.getView());
	}

	/**
	 * ExerciseSelectActivity closes itself when the "exercise" extra is absent, so the category
	 * must be passed under that key.
	 */
	private void toSelect(ExerciseCat bean) {

		Bundle b = new Bundle();
		
		b.putBoolean("isZx",isZx);
		b.putParcelable("exercise", bean);
		SysUtils.startAct(this, new ExerciseSelectActivity(), b);
	}
	
	/**
	 * Value carried by every TreeNode; both holders read the category from it.
	 */
	public static class IconTreeItem {
        public ExerciseCat bean;
    }
	
	 /**
	  * Row for nodes below the first level; level is the depth doExerciseCat passed, 1 for
	  * children of first-level nodes.
	  */
	 public class ExerciseSubItem extends TreeNode.BaseNodeViewHolder<IconTreeItem>{
			
		private int childNum = 0 ;
		private int level = 0;
		 
		public ExerciseSubItem(Context ctx,int childNUm,int level) {
			super(ctx);
			childNum = childNUm;
			this.level = level;
		}

		@Override
		public View createNodeView(TreeNode node, IconTreeItem value) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final ExerciseCat bean = value.bean;
			
			View view = inflater.inflate(R.layout.item_exercise_sub,null,false);
			
			TextView tvValue = (TextView) view.findViewById(R.id.nq02_lvitem_title);
			String title = bean.getTitle();
			// Indent deeper levels by four spaces per level below the first
			if ( level > 1 ) {  
				String src = "    "; 
				int len = src.length(); 
				// At level 3 repeat is 2, so the title gets eight leading spaces; level 2 gets
				// four.
				int repeat = level-1; 
				StringBuilder builder = new StringBuilder(len * (repeat));
				for(int i=0;i<repeat;i++){
					builder.append(src);
				}
				final String dst = builder.toString(); 
				title = dst + title;
			}
			tvValue.setText(title);
			
			ImageView nq02_imgbutt = (ImageView) view.findViewById(R.id.nq02_imgbutt); //圆圈图片
			// The circle icon tells nodes with sub-categories from leaves.
			if ( childNum > 0 ) {
				nq02_imgbutt.setImageResource(R.drawable.ico_course_rate_red);
			} else {
				nq02_imgbutt.setImageResource(R.drawable.ico_course_rate_nomal);
			}
			
			final ImageView arrow = (ImageView) view.findViewById(R.id.nq02_showgropimg);
			final View arrowLeft = view.findViewById(R.id.nq02_child_line);
			
			// Only level-1 rows draw connector pieces: the arrow on a parent's first child and the
			// left line on its last child; deeper rows hide both.
			if ( level == 1 ) {
				if ( node.isFirstChild() ) {
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.GONE);
				}
				if ( node.isLastChild() ) {
					arrowLeft.setVisibility(View.VISIBLE);
				} else {
					arrowLeft.setVisibility(View.INVISIBLE);
				}
			} else {
				arrow.setVisibility(View.GONE);
				arrowLeft.setVisibility(View.INVISIBLE);
			}
			
			RelativeLayout relativeLayout1 = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
			relativeLayout1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toSelect(bean);
				}
			});
			
			// Categories with a totalNum of 0 hide the clickable layout and show relativeLayout2
			// instead, which gets no click listener here.
			final RelativeLayout relativeLayout2 = (RelativeLayout)view.findViewById(R.id.relativeLayout2);
			if ( bean.getTotalNum() > 0 ) {
				relativeLayout1.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
			} else {
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);
			}
			return view;
			
		}
		 
	 }
	 
	/**
	 * Row for first-level categories; its icon and middle line follow expansion only when the node
	 * has children.
	 */
	public class ExerciseItem extends TreeNode.BaseNodeViewHolder<IconTreeItem>{
		
		private int childNum = 0 ;
		 
		public ExerciseItem(Context ctx,int childNUm) {
			super(ctx);
			childNum = childNUm;
		}

		@Override
		public View createNodeView(TreeNode node, IconTreeItem value) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final ExerciseCat bean = value.bean;
			
			View view = inflater.inflate(R.layout.item_exercise,null,false);
			
			TextView tvValue = (TextView) view.findViewById(R.id.nq02_lvitem_title);
			tvValue.setText(bean.getTitle());
			
			final ImageView arrow = (ImageView) view.findViewById(R.id.nq02_lvitem_arrow);
			final View arrowMiddle = view.findViewById(R.id.nq02_grop_line);
			
			// With no children the row starts with tk_ico_jian and no middle line, and the click
			// listener below leaves it that way.
			if ( childNum <= 0 ) {
				arrow.setImageResource(R.drawable.tk_ico_jian);
				arrowMiddle.setVisibility(View.INVISIBLE);
			} else {
				arrow.setImageResource(R.drawable.tk_ico_jia);
				arrowMiddle.setVisibility(View.VISIBLE);
			}
			
			// The row's own layout, distinct from the activity field of the same name that holds
			// the tree.
			LinearLayout linearlayout01 = (LinearLayout)view.findViewById(R.id.linearlayout01);
			linearlayout01.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toSelect(bean);
				}
			});
			
			LinearLayout linearlayout02 = (LinearLayout)view.findViewById(R.id.linearlayout02);
			if ( bean.getTotalNum() > 0 ) {
				linearlayout01.setVisibility(View.VISIBLE);
				linearlayout02.setVisibility(View.GONE);
			} else {
				linearlayout01.setVisibility(View.GONE);
				linearlayout02.setVisibility(View.VISIBLE);
			}
			// This is set on the node after the empty listener from doExerciseCat; when isExpanded
			// is true the icon becomes tk_ico_jia with the line, otherwise tk_ico_jian without it.
			node.setClickListener(new TreeNode.TreeNodeClickListener() {
				
				@Override
				public void onClick(TreeNode node, Object value) {
					
					if ( childNum > 0 ) {
						if ( node.isExpanded() ) {
							arrow.setImageResource(R.drawable.tk_ico_jia);
							arrowMiddle.setVisibility(View.VISIBLE);
						} else {
							arrow.setImageResource(R.drawable.tk_ico_jian);
							arrowMiddle.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			
			return view;
			
		}
		 
	 }
	
}
