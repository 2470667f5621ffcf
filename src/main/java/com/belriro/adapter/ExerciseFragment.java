/*
 * Shows one exercise question as a lazily built page: the HTML title, one tappable row per option,
 * and an answer panel with the reference answer, analysis and difficulty. The question comes from
 * the argument bundle written by newInstance. A tap runs clickOption, which updates the options'
 * selected flags, then updateCk, which redraws the checkboxes and stores the user answer.
 * updateAnswer marks right and wrong options and fills the panel; with the activity's auto-answer
 * setting on, it runs after a single-choice tap, or for multiple choice when the page is hidden.
 */
package com.belriro.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriro.entity.ExerciseOption;
import com.belriro.entity.ExerciseTimu;
import com.belriro.exam.ExerciseDoActivity;
import com.belriro.exam.R;
import com.belriro.util.StringUtils;
import com.belriro.util.UILImageGetter;
import com.belriro.view.BaseLazyLoadFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExerciseFragment extends BaseLazyLoadFragment {
	
	/**
	 * The question shown; its options' selected flags and the user answer are changed in place as
	 * the user taps.
	 */
	public ExerciseTimu timu = null;
	private ExerciseDoActivity mainAct;
	
	private TextView textView1;
	private LinearLayout linearlayout01;
	/**
	 * Maps "ck" plus an option index to that option's checkbox, so index 3 is stored under "ck3";
	 * updateCk and updateAnswer find boxes this way, so initView must fill it before any tap or
	 * answer reveal.
	 */
	private Map<String, CheckBox> checkboxList = new HashMap<String, CheckBox>();
	private RelativeLayout relativeLayout1;
	private TextView nq04_refanswer_tv;
	private TextView nq04_useranswer_tv;
	private TextView nq03_answer_refer_analyze;
	private RatingBar nq03_hardness_ratingBar;
	private TextView referenceanswer;
	
	private int position;
	private boolean isPrepared;
	private boolean hasInit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainAct = (ExerciseDoActivity) getActivity();
		
		if (getArguments() != null) {
			position = getArguments().getInt("position", 0);
			timu = getArguments().getParcelable("timu");
		}
		else{
			position = 0;
		}
	}
	
	public static final ExerciseFragment newInstance(int position, ExerciseTimu timu)
	{
		ExerciseFragment f = new ExerciseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putParcelable("timu", timu);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_exercise, container, false);
		
		textView1 = (TextView) view.findViewById(R.id.textView1);
		linearlayout01 = (LinearLayout)view.findViewById(R.id.linearlayout01);
		relativeLayout1 = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
		nq04_refanswer_tv = (TextView)view.findViewById(R.id.nq04_refanswer_tv);
		nq04_useranswer_tv = (TextView)view.findViewById(R.id.nq04_useranswer_tv);
		nq03_answer_refer_analyze = (TextView)view.findViewById(R.id.nq03_answer_refer_analyze);
		referenceanswer = (TextView)view.findViewById(R.id.referenceanswer);
		nq03_hardness_ratingBar = (RatingBar)view.findViewById(R.id.nq03_hardness_ratingBar);
		
		// The views must be found before this flag is set, because lazyLoad may build the page
		// right away. A new view starts empty, so the page is built again.
		hasInit = false;
		isPrepared = true;
		lazyLoad();
		
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		if(!isPrepared || !isVisible){
			return;
		}
		
		initView();
	}
	
	/**
	 * Replaces the question, but initView returns at once when hasInit is already true, so the new
	 * question is drawn only if the page has not been built yet.
	 */
	public void updateView(ExerciseTimu timu){
		this.timu = timu;
		initView();
	}
	
	public void initView(){
		
		// Without a question nothing is drawn and hasInit stays false, so a later call can still
		// build the page.
		if(hasInit || timu == null){
			return;
		}
		
		textView1.setText(Html.fromHtml(timu.getTitle(), new UILImageGetter(textView1, getActivity()), null));

		ArrayList<ExerciseOption> optionList = timu.getOptionList();
		if (optionList.size() > 0) {
			for (int i = 0; i < optionList.size(); i++) {
				final ExerciseOption option = optionList.get(i);
				LinearLayout iv = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.exercisemode_multiitem, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// 选项内容
				TextView textView1 = (TextView)iv.findViewById(R.id.textView1);
				textView1.setText(Html.fromHtml(option.getText(), new UILImageGetter(textView1, getActivity()), null));
				// 序号
				CheckBox ck = (CheckBox) iv.findViewById(R.id.checkBox1);
				ck.setText(option.getToken());
				checkboxList.put("ck" + option.getIndex(), ck);
				// Every box starts in the plain look for its question type, whatever the option's
				// stored selected flag.
				this.updateCheckboxState(ck, false);
				linearlayout01.addView(iv, layoutParams);

				// Rows alternate by position: the first, third and so on are gray, the second,
				// fourth and so on white.
				if (i % 2 == 1) {
					iv.setBackgroundResource(R.color.white);
				} else {
					iv.setBackgroundResource(R.color.gray_bg);
				}
				
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A tap is ignored unless mainAct.hasSubmit is true, and also once
						// updateAnswer has marked this question answered.
						if(!mainAct.hasSubmit || timu.getHasAnswer() == 1){
							return;
						}
						
						clickOption(option.getIndex());
					}
				});
			}
		}
		hasInit = true;
	}
	
	/**
	 * A question that is neither single nor multiple choice keeps its current background.
	 */
	private void updateCheckboxState(CheckBox ck, boolean isSelect){
		// 单选
		if (timu.isRadio()) {
			if(isSelect){
				ck.setBackgroundResource(R.drawable.chose_btn_sel_bg);
			}
			else{
				ck.setBackgroundResource(R.drawable.chose_btn_nor_bg);
			}
		}
		// 多选
		else if (timu.isCheck()) {
			if(isSelect){
				ck.setBackgroundResource(R.drawable.mchose_btn_sel_bg);
			}
			else{
				ck.setBackgroundResource(R.drawable.mchose_btn_nor_bg);
			}
		}
	}
	
	/**
	 * Single choice: the tapped option becomes selected if it was not, and a second tap keeps it
	 * selected; every other selected option is cleared, so tapping index 2 while 1 is chosen
	 * leaves only 2 selected. Multiple choice: only the tapped option toggles. Other question
	 * types change nothing.
	 */
	private void clickOption(int index){
		
		ArrayList<ExerciseOption> optionList = this.timu.getOptionList();
		for (int i = 0; i < optionList.size(); i++) {
			ExerciseOption option = optionList.get(i);

			// 是否需要更新选中状态
			boolean updateSelected = false;
			// 选中状态
			int selected = 0;
			
			if (timu.isRadio() || timu.isCheck()) {
				if (option.getIndex() == index) {
					// 单选
					if (timu.isRadio()) {
						// 之前状态为未选
						if (option.getSelected() == 0) {
							// 现变为选中
							selected = 1;
							updateSelected = true;
						}
					}
					// 多选
					else if (timu.isCheck()) {
						// 原状态为已选，现变为未选
						if (option.getSelected() == 1) {
							selected = 0;
						}
						// 原状态为未选，现变为选中
						else {
							selected = 1;
						}
						updateSelected = true;
					}
				} else {
					// 单选时，原来已选的选项，现变为未选
					if (timu.isRadio() && option.getSelected() == 1) {
						updateSelected = true;
					} else {
						continue;
					}
				}
				
				if(updateSelected){
					option.setSelected(selected);
					optionList.set(i, option);
				}
			}
		}
		timu.setOptionList(optionList);
		this.updateCk();
	}
	
	/**
	 * Rebuilds the user answer as the selected indices joined by commas in list order, so options
	 * 1 and 3 give "1,3" and no selection gives an empty string.
	 */
	private void updateCk(){
		ArrayList<ExerciseOption> optionList = this.timu.getOptionList();
		String myAnswer = "";
		String comm = "";
		for (int i = 0; i < optionList.size(); i++) {
			ExerciseOption option = optionList.get(i);
			String ck_key = "ck" + option.getIndex();
			CheckBox ck = checkboxList.get(ck_key);
			if (option.getSelected() == 1) {
				myAnswer += comm;
				myAnswer += option.getIndex();
				comm = ",";
			}

			if (timu.isRadio()) {
				if (option.getSelected() == 1) {
					ck.setBackgroundResource(R.drawable.chose_btn_sel_bg);
				} else {
					ck.setBackgroundResource(R.drawable.chose_btn_nor_bg);
				}
			} else if (timu.isCheck()) {
				if (option.getSelected() == 1) {
					ck.setBackgroundResource(R.drawable.mchose_btn_sel_bg);
				} else {
					ck.setBackgroundResource(R.drawable.mchose_btn_nor_bg);
				}
			}
		}
		timu.setUserAnswer(myAnswer);
		
		// Only single choice reacts at once, since one tap completes it; the 500 ms delay keeps
		// the marked page on screen before toNext moves on.
		if(timu.isRadio()){
			if(mainAct.getAutoAnswer()){
				this.updateAnswer();
			}
			
			if(this.mainAct.getAutoNext()){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mainAct.toNext();
					}
				}, 500);
			}
		}
	}
	
	@Override
	protected void onInvisible() {
		// Multiple-choice answers are revealed only here, because updateCk never reveals them; an
		// empty answer reveals nothing.
		if(timu != null && timu.isCheck() && mainAct.getAutoAnswer() && !StringUtils.isEmpty(timu.getUserAnswer())){
			this.updateAnswer();
		}
	}
	
	/**
	 * A selected option missing from the reference index list gets the wrong background, and an
	 * unselected option in it gets the right background; options that match keep updateCk's look.
	 * For answer [2] with option 1 chosen, option 1 is marked wrong and option 2 right.
	 */
	public void updateAnswer(){
		
		ArrayList<ExerciseOption> optionList = this.timu.getOptionList();
		ArrayList<Integer> answerList = this.timu.getAnswer();
		for (int i = 0; i < optionList.size(); i++) {
			ExerciseOption option = optionList.get(i);
			String ck_key = "ck" + option.getIndex();
			CheckBox ck = checkboxList.get(ck_key);
			
			boolean hasSelect = false;
			
			// 在答案中
			for (int j = 0; j < answerList.size(); j++) {
				// 选中项在答案中
				if (answerList.get(j).intValue() == option.getIndex()) {
					hasSelect = true;
					break;
				}
			}
			
			if(option.getSelected() == 1){
				// 答案不包含该项
				if (!hasSelect) {
					// 设为错误标志
					if (timu.isRadio()) {
						ck.setBackgroundResource(R.drawable.chose_btn_wrong_bg);
					} else if (timu.isCheck()) {
						ck.setBackgroundResource(R.drawable.mchose_btn_wrong_bg);
					}
				}
			}
			else{
				// 答案包含该项
				if(hasSelect){
					// 设为正确标志
					if (timu.isRadio()) {
						ck.setBackgroundResource(R.drawable.chose_btn_right_bg);
					} else if (timu.isCheck()) {
						ck.setBackgroundResource(R.drawable.mchose_btn_right_bg);
					}
				}
			}
		}
		
		// Marking the question answered makes the row listener ignore later taps; an empty user
		// answer leaves it unmarked.
		timu.setHasAnswer(StringUtils.isEmpty(timu.getUserAnswer())?0:1);
		nq04_refanswer_tv.setText(timu.getAnswerString());
		if(!StringUtils.isEmpty(timu.getUserAnswer())){
			nq04_useranswer_tv.setText(timu.getUserAnswerString());
			// Correctness is a plain comparison of the formatted reference and user answer
			// strings.
			if(timu.getAnswerString().equals(timu.getUserAnswerString())){
				referenceanswer.setText("回答正确");
				Drawable drawable= getResources().getDrawable(R.drawable.icon_hdzq);
				// setCompoundDrawables draws only within bounds set on the drawable, here its
				// minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				referenceanswer.setCompoundDrawables(drawable, null, null, null);
			}
			else{
				referenceanswer.setText("回答错误");
				Drawable drawable= getResources().getDrawable(R.drawable.icon_hdcw);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				referenceanswer.setCompoundDrawables(drawable, null, null, null);
			}
		}
		else{
			nq04_useranswer_tv.setText("尚未作答");
			referenceanswer.setText("参考答案");
			Drawable drawable= getResources().getDrawable(R.drawable.tk_ckda_ico_list);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			referenceanswer.setCompoundDrawables(drawable, null, null, null);
		}
		nq03_answer_refer_analyze.setText(Html.fromHtml(timu.getAnalysis(), new UILImageGetter(nq03_answer_refer_analyze, getActivity()), null));
		nq03_hardness_ratingBar.setRating((float)timu.getDifficulty());
		
		relativeLayout1.setVisibility(View.VISIBLE);
	}
}
