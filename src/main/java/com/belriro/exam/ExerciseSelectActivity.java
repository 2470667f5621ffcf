/*
 * Lets the user set up a draw of questions from one category before an exercise starts. onCreate
 * requires the "exercise" ExerciseCat extra, then builds a switch for the "exerciseJustUndo"
 * setting and a grid of radio buttons for the question count, each saving its value straight to
 * ExamApplication storage. Tapping relativeLayout5 calls chouti, which reads those stored values
 * back and posts a signed "xingce.chouti" request. On a positive returned exerciseId it opens
 * ExerciseDoActivity with the category, the flag and that id, then finishes this screen.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.material.widget.Switch;
import com.belriro.entity.ExerciseCat;
import com.belriro.global.Global;
import com.belriro.util.CustomRequest;
import com.belriro.util.ExamUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExerciseSelectActivity extends BaseActivity {

	private ExerciseCat exercise = null;
	private boolean isZx = false;
	/**
	 * Counts offered, laid out three per row: the seven values give rows of 3, 3 and 1.
	 */
	private Integer[] exerciseNum = {5,10,15,20,25,30,35};
	private int rdColor;
	private int rdSelectColor;
	/**
	 * Holds every count button in creation order so a checked button can reset the others.
	 */
	private ArrayList<RadioButton> rdList = new ArrayList<RadioButton>();
	/**
	 * Stored count with a default of 5; here it only picks which button starts highlighted, since
	 * chouti reads storage again.
	 */
	private Integer exerciseFilterNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_select);
		
		initToolbar(this);
		
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			if ( bundle.containsKey("isZx") ) {
				isZx = bundle.getBoolean("isZx");
			}
			if ( bundle.containsKey("exercise") ) {
				exercise = (ExerciseCat)bundle.getParcelable("exercise");
			}
		}
		
		if ( isZx ) {
			setToolbarTitle("专项练习筛选");
		}
		
		// Without a category there is nothing to draw from, so the screen closes before any layout
		// work.
		if ( exercise == null ) {
			finish();
			return;
		}
		
		rdColor = getResources().getColor(R.color.text_color);
		rdSelectColor = getResources().getColor(R.color.price_color);
		exerciseFilterNum = ExamApplication.getInt("exerciseFilterNum", 5);
		
		View set_type = findViewById(R.id.set_type_item);
		Switch ll_set_type_switch = (Switch)set_type.findViewById(R.id.ll_set_switch);
		ImageView ll_set_type_idx = (ImageView)set_type.findViewById(R.id.ll_set_idx);
		ll_set_type_idx.setVisibility(View.GONE);
		// The switch writes "exerciseJustUndo" straight to storage, with a default of true; the
		// draw sends it.
		ll_set_type_switch.setChecked(ExamApplication.getBoolean("exerciseJustUndo", true));
		ll_set_type_switch.setVisibility(View.VISIBLE);
		ll_set_type_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				ExamApplication.putBoolean("exerciseJustUndo", arg1);
			}
		});
		SysUtils.setLine(set_type, Global.SET_SINGLE_LINE, "只筛选未做题", 0, null);
		
		TextView textView1 = (TextView)findViewById(R.id.textView1);
		textView1.setText("试题总数量" + exercise.getTotalNum() + "，已做" + exercise.getDoneNum() );
		
		// Each button gets a third of the width left after setting 150 aside; a screenWidth of
		// 1080 gives (1080 - 150) / 3 = 310, plus 5 of margin on each side.
		int picWidth = (Global.screenWidth - 150)/3 ;
		
		// Lay out the question-count choices three per row
		LinearLayout linearlayout02 = (LinearLayout)findViewById(R.id.linearlayout02);
		for ( int i = 0; i < exerciseNum.length; i += 3 ) {
			
			LinearLayout iv_line =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.exercise_num_line, null);
			
			for ( int j = 0; j <= 2; j ++ ) {
				// k is the flat index into exerciseNum; for the row starting at i = 6 only j = 0
				// is in range, so that row holds just 35.
				int k = j + i;
				
				if ( k < exerciseNum.length ) {
					final Integer num = exerciseNum[k];
					LinearLayout iv =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_exercise_num, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(5, 0, 5, 0);
					
					final RadioButton rd = (RadioButton)iv.findViewById(R.id.nq02_filter_condition_btn);
					rd.setText(String.valueOf(num));
					// The stored choice is marked only by text color.
					if ( num == exerciseFilterNum ) {
						rd.setTextColor(rdSelectColor);
					} else {
						rd.setTextColor(rdColor);
					}
					rdList.add(rd);
					
					rd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Unchecking the other buttons below fires this listener for each of
							// them, and this early return keeps those calls from redoing the loop.
							if ( !isChecked ) {
								return;
							}
							// Every button's color is reset, and the others unchecked so that each
							// can be chosen again, before this one is highlighted.
							for ( int k = 0;k < rdList.size();k ++ ) {
								RadioButton rd2 = rdList.get(k);
								rd2.setTextColor(rdColor);
								if ( rd2 != rd ) {
									rd2.setChecked(false);
								}
							}
							
							rd.setTextColor(rdSelectColor);
							// The count is parsed back from the label set from exerciseNum, so
							// "20" is stored as 20.
							int selectNum = Integer.parseInt(rd.getText().toString());
							ExamApplication.putInt("exerciseFilterNum", selectNum);
						}
					});
					
					iv_line.addView(iv,layoutParams);
				}
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 5);
			
			linearlayout02.addView(iv_line, layoutParams);
		}
		
		RelativeLayout relativeLayout5 = (RelativeLayout)findViewById(R.id.relativeLayout5);
		relativeLayout5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				chouti();
			}
		});
		
	}
	
	private void chouti() {

		List<Object> param = new ArrayList<Object>();
		// Parameter order is category id, question count (default 5), then 1 or 0 for the
		// unanswered-only switch, which defaults to true and so sends 1.
		param.add(exercise.getCid());
		param.add(ExamApplication.getInt("exerciseFilterNum", 5));
		param.add(ExamApplication.getBoolean("exerciseJustUndo", true) ? 1 : 0);
		
		String ciphertext = ExamUtils.postData(this, "xingce.chouti", param);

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

						int code = jsonObject.getInt("code");

						if (code == 0) {

							JSONObject dataObject = jsonObject.getJSONObject("data");
							int error = dataObject.getInt("error");
							
							if (error == 0) {
								int exerciseId = dataObject.getInt("exerciseId");
								// A zero or negative id counts as a failed draw even when error is
								// 0.
								if ( exerciseId > 0 ) {
									Bundle b = new Bundle();
									b.putBoolean("isZx",isZx);
									b.putParcelable("exercise", exercise);
									b.putInt("exerciseId", exerciseId);
									SysUtils.startAct(ExerciseSelectActivity.this, new ExerciseDoActivity(), b);
									// Finishing here removes the selection screen, so going back
									// from the exercise does not return to it.
									finish();
								} else {
									SysUtils.showError("抽题失败");
								}
							} else {
								SysUtils.showError(dataObject.getString("message"));
							}
						} else {
							SysUtils.showError(jsonObject.getString("data"));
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

		executeRequest(r);
		showLoading(this);
	}
	
}
