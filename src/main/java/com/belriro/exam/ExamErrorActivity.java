/*
 * Shows the user's exam categories as a collapsible tree, fetched from the exam service with the
 * "incorrect.range" action, and opens ExerciseDoActivity with the isError flag for a tapped
 * category. onCreate looks up the status panels and calls getExamCat, which posts a signed
 * request. The response listener switches panels through setView, adds TreeNode children under the
 * shared root with the recursive doExerciseCat, and then renders root through updateView. Level-0
 * categories get an ExerciseItem row and deeper ones an ExerciseSubItem row. A network failure
 * shows the no-network panel, whose refresh button repeats the request.
 */
package com.belriro.exam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreate and reused by every response; root is the one tree root
 * that responses add categories to.
 */
public class ExamErrorActivity extends BaseActivity {
    /**
     * Parent of the no-network and no-result panels; it is visible exactly when the tree container
     * linearlayout01 is gone.
     */
    private View layout_err;
    private View include_nowifi;
    private View include_noresult;
    private Button load_btn_retry;
    private TextView load_tv_noresult;
    private Button load_btn_refresh_net;
    /**
     * Root node passed to AndroidTreeView in updateView; doExerciseCat hangs the top-level
     * categories directly under it.
     */
    private TreeNode root;
    private LinearLayout linearlayout01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_exam_error);
        initToolbar(this);

        // Created only here; getExamCat never swaps it, so every response adds its categories to
        // this same root.
        root = TreeNode.root();

        linearlayout01 = (LinearLayout) findViewById(R.id.linearlayout01);
        layout_err = findViewById(R.id.layout_err);
        include_nowifi = layout_err.findViewById(R.id.include_nowifi);
        include_noresult = layout_err.findViewById(R.id.include_noresult);

        load_btn_retry = (Button) layout_err.findViewById(R.id.load_btn_retry);
        // With the generic retry button hidden, the refresh button in the no-network panel is the
        // only way to re-run the request.
        load_btn_retry.setVisibility(View.GONE);

        load_tv_noresult = (TextView) layout_err.findViewById(R.id.load_tv_noresult);
        load_tv_noresult.setText("还没有做错过题目");
        // The second argument is the top slot, so the no-result icon is drawn above the
        // empty-state text.
        load_tv_noresult.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.icon_no_result_melt, 0, 0);
        load_btn_refresh_net = (Button) include_nowifi.findViewById(R.id.load_btn_refresh_net);
        // Refresh re-runs the whole request, and its response goes through the same listeners as
        // the first load.
        load_btn_refresh_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExamCat();
            }
        });

        getExamCat();
    }

    /**
     * Builds the form parameters from ExamUtils.postData, its signature and a fixed version value,
     * posts them to the exam service URI and shows the loading indicator; every view change
     * happens later in the listeners.
     */
    private void getExamCat() {
        // 请求获取考试分类树
        String data = ExamUtils.postData(this, "incorrect.range", null);
        // Computed from the same data string that is sent under "data", so the two parameters
        // always belong together.
        String signature = ExamUtils.getSign(data);
        Map<String,String> params = new HashMap<>();
        params.put("data", data);
        params.put("signature", signature);
        params.put("version", "8888!belriro");

        CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getExamServiceUri(""), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs before parsing so the indicator is cleared even when the JSON turns
                        // out to be malformed.
                        hideLoading();
                        try {
                            // A missing or non-integer "code" throws JSONException, which skips to
                            // the catch and then to updateView in the finally block.
                            int code = response.getInt("code");
                            if (code == 0) {
                                JSONObject data = response.getJSONObject("data");
                                int error = data.getInt("error");
                                // When "error" is nonzero the panels stay as they were; only
                                // updateView in the finally block still runs.
                                if (error == 0) {
                                    JSONArray cateTreeList = data.getJSONArray("cateTreeList");
                                    // An empty array, for example "cateTreeList": [], shows the
                                    // no-result panel and builds no nodes.
                                    if (cateTreeList != null && cateTreeList.length() > 0) {
                                        setView(true);
                                        // Level 0 marks these entries as top-level rows, which get
                                        // ExerciseItem holders.
                                        doExerciseCat(cateTreeList, root, 0);
                                    }else {
                                        setView(false);
                                    }
                                }
                            } else {
                                // A nonzero code shows the message carried under "data" and leaves
                                // the panels unchanged.
                                SysUtils.showError(response.getString("data"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs for every delivered response, including nonzero codes and parse
                            // failures.
                            updateView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Any VolleyError, not only a lost connection, ends in the no-network panel.
                setNoNetwork();
            }
        });
        executeRequest(request);
        // Whichever listener runs first hides this indicator again.
        showLoading(this);
    }

    /**
     * true shows the tree and hides both panels; false hides the tree and shows the no-result
     * panel. The no-network panel is hidden in both cases.
     */
    private void setView(boolean has) {
        if (!has) {
            linearlayout01.setVisibility(View.GONE);
            include_nowifi.setVisibility(View.GONE);
            include_noresult.setVisibility(View.VISIBLE);
            layout_err.setVisibility(View.VISIBLE);
        }else {
            include_noresult.setVisibility(View.GONE);
            include_nowifi.setVisibility(View.GONE);
            layout_err.setVisibility(View.GONE);
            linearlayout01.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tree and the no-result panel so that only the no-network panel with its refresh
     * button is visible.
     */
    private void setNoNetwork() {
        linearlayout01.setVisibility(View.GONE);
        include_noresult.setVisibility(View.GONE);
        include_nowifi.setVisibility(View.VISIBLE);
        layout_err.setVisibility(View.VISIBLE);
    }

    /**
     * Depth-first build: each entry becomes a TreeNode under the given root, its childList is
     * built under it one level deeper, and the return value counts only the entries added at this
     * level. For example, a category with three children and no grandchildren returns 3 to its
     * parent call, which then uses it as that category's childNum.
     */
    private int doExerciseCat(JSONArray cateTreeList, TreeNode root, int level) {
        int myNum = 0;
        try {
            // optJSONArray gives null when "childList" is absent, so a leaf call returns 0 and the
            // category is drawn as childless.
            if (cateTreeList != null && cateTreeList.length() > 0) {
                for (int i = 0; i < cateTreeList.length(); i++) {
                    JSONObject cate = cateTreeList.getJSONObject(i);
                    int id = cate.getInt("id");
                    String name = cate.getString("name");
                    int totalNum = cate.getInt("num");
                    IconTreeItem nodeItem = new IconTreeItem();
                    nodeItem.bean = new ExerciseCat(id, name, totalNum, 0);
                    TreeNode child = new TreeNode(nodeItem);
                    JSONArray childList = cate.optJSONArray("childList");
                    // The children are built first so that childNum is known before the row's view
                    // holder is chosen.
                    int childNum = doExerciseCat(childList, child, level + 1);
                    // Level-0 entries use the top-level row layout; every deeper level uses the
                    // indented sub-row layout.
                    if (level == 0) {
                        ExerciseItem exerciseItem = new ExerciseItem(this, childNum);
                        child.setViewHolder(exerciseItem);
                    } else {
                        ExerciseSubItem exerciseItem = new ExerciseSubItem(this, childNum, level);
                        child.setViewHolder(exerciseItem);
                    }
                    // A placeholder listener. For level-0 nodes it is replaced by the one
                    // ExerciseItem.createNodeView sets when AndroidTreeView later builds the row.
                    child.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(final TreeNode node, Object value) {
                        }
                    });
                    // The child is attached only after its whole subtree is built.
                    root.addChild(child);
                    myNum++;
                }
            }
        } catch (Exception e) {
            // A failing entry ends the loop for this level only. If the third of five entries
            // lacks "num", the first two stay attached and 2 is returned, while the parent level
            // carries on with its next entry.
            e.printStackTrace();
        }
        return myNum;
    }

    /**
     * Wraps root in a new AndroidTreeView and adds the resulting view to linearlayout01.
     */
    private void updateView() {
        AndroidTreeView tView = new AndroidTreeView(this, root);
        linearlayout01.addView(tView.getView());
    }

    /**
     * Row for a level-0 category; childNum is fixed when doExerciseCat creates the holder and
     * drives the arrow icon.
     */
    public class ExerciseItem extends TreeNode.BaseNodeViewHolder<IconTreeItem> {
        private int childNum;

        public ExerciseItem(Context context, int childNum) {
            super(context);
            this.childNum = childNum;
        }

        @Override
        public View createNodeView(final TreeNode node, IconTreeItem value) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final ExerciseCat bean = value.bean;
            View view = inflater.inflate(R.layout.item_exam_fav, null, false);
            TextView tvValue = (TextView) view.findViewById(R.id.nq02_lvitem_title);
            tvValue.setText(bean.getTitle());
            final ImageView arrow = (ImageView) view.findViewById(R.id.nq02_lvitem_arrow);
            final View arrowMiddle = view.findViewById(R.id.nq02_grop_line);
            // A category with no subcategories gets the tk_ico_jian icon and a hidden middle line,
            // the same look as an expanded category.
            if (childNum <= 0) {
                arrow.setImageResource(R.drawable.tk_ico_jian);
                arrowMiddle.setVisibility(View.INVISIBLE);
            } else {
                arrow.setImageResource(R.drawable.tk_ico_jia);
                arrowMiddle.setVisibility(View.VISIBLE);
            }
            TextView size = (TextView) view.findViewById(R.id.textView11);
            // Shows the category's getTotalNum() value inside the count label.
            size.setText("共" + bean.getTotalNum() + "道题");
            // This local variable shadows the activity field of the same name. Only this inner
            // area opens the questions; taps elsewhere on the row reach the node click listener.
            LinearLayout linearlayout01 = (LinearLayout) view.findViewById(R.id.linearlayout01);
            linearlayout01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSelect(bean);
                }
            });
            // Replaces the placeholder listener from doExerciseCat. The icon shown is the one for
            // the state opposite to isExpanded() at the moment of the click, and childless rows
            // ignore the click.
            node.setClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(final TreeNode node, Object value) {
                    if (childNum > 0) {
                        if (node.isExpanded()) {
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

    /**
     * Row for any category below level 0; level is the depth passed in by doExerciseCat, starting
     * at 1.
     */
    public class ExerciseSubItem extends TreeNode.BaseNodeViewHolder<IconTreeItem> {
        private int childNum;
        private int level;

        public ExerciseSubItem(Context context, int childNum, int level) {
            super(context);
            this.childNum = childNum;
            this.level = level;
        }

        @Override
        public View createNodeView(final TreeNode node, IconTreeItem value) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final ExerciseCat bean = value.bean;
            View view = inflater.inflate(R.layout.item_exam_fav_sub, null, false);
            TextView tvValue = (TextView) view.findViewById(R.id.nq02_lvitem_title);
            String title = bean.getTitle();
            // indent the title by (level - 1) blocks of four spaces
            String indent = "    ";
            // Level 1 gets no indent, and level 3 gets two blocks, that is 8 spaces, before the
            // title.
            StringBuilder builder = new StringBuilder(indent.length() * (level - 1));
            for (int i = 0; i < level - 1; i++) {
                builder.append(indent);
            }
            title = builder.toString() + title;
            tvValue.setText(title);
            ImageView nq02_imgbutt = (ImageView) view.findViewById(R.id.nq02_imgbutt);
            // The red icon marks a subcategory that has children of its own.
            if (childNum > 0) {
                nq02_imgbutt.setImageResource(R.drawable.ico_course_rate_red);
            } else {
                nq02_imgbutt.setImageResource(R.drawable.ico_course_rate_nomal);
            }
            ImageView nq02_showgropimg = (ImageView) view.findViewById(R.id.nq02_showgropimg);
            View nq02_child_line = view.findViewById(R.id.nq02_child_line);
            // Among level-1 siblings A, B and C, only A shows the group image and only C shows the
            // closing line.
            if (level == 1) {
                if (node.isFirstChild()) {
                    nq02_showgropimg.setVisibility(View.VISIBLE);
                } else {
                    nq02_showgropimg.setVisibility(View.GONE);
                }
                if (node.isLastChild()) {
                    nq02_child_line.setVisibility(View.VISIBLE);
                } else {
                    nq02_child_line.setVisibility(View.INVISIBLE);
                }
            } else {
                // Deeper levels show neither decoration, whatever their position among siblings.
                nq02_showgropimg.setVisibility(View.GONE);
                nq02_child_line.setVisibility(View.INVISIBLE);
            }
            TextView size = (TextView) view.findViewById(R.id.textView11);
            size.setText("共" + bean.getTotalNum() + "道题");
            RelativeLayout relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
            // Tapping the row opens the questions for this subcategory through toSelect.
            relativeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSelect(bean);
                }
            });
            return view;
        }
    }

    /**
     * Value object stored in each TreeNode; doExerciseCat fills bean, and both row holders read
     * it.
     */
    public static class IconTreeItem {
        public ExerciseCat bean;
    }

    /**
     * Opens ExerciseDoActivity with isError set to true and the category's getCid() value under
     * "errorCatId".
     */
    private void toSelect(ExerciseCat bean) {
        Bundle b = new Bundle();
        b.putBoolean("isError", true);
        b.putInt("errorCatId", bean.getCid());
        SysUtils.startAct(this, new ExerciseDoActivity(), b);
    }
}
