/*
 * Shows the report for one finished exercise identified by the "exerciseId" extra. onCreate closes
 * the screen when that id is missing or not positive, binds five summary TextViews, and calls
 * getExerciseResult, which posts a signed "xingce.report" request carrying the id. On success the
 * listener writes the done, total, rate, correct and wrong counts into those views and appends
 * each "datiList" entry to sheetList as an ExerciseSheet of its "tixu" and "result".
 */
package com.belriro.exam;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.entity.ExerciseSheet;
import com.belriro.util.CustomRequest;
import com.belriro.util.ExamUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseResultActivity extends BaseActivity {
	
	private TextView nq06_havedone_quesnum,nq06_totalnum,nq06_accuracy,nq06_doright_num,nq06_dowrong_num;
	private ArrayList<ExerciseSheet> sheetList;

	/**
	 * 0 means no id was given; onCreate finishes before any view lookup or request in that case.
	 */
	private int exerciseId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_result);
		
		initToolbar(this);
		
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			if ( bundle.containsKey("exerciseId") ) {
				exerciseId = bundle.getInt("exerciseId");
			}
		}
		
		if ( exerciseId <= 0 ) {
			finish();
			return;
		}
		
		// Must exist before the request, since the response listener appends to it.
		sheetList = new ArrayList<ExerciseSheet>();
		
		nq06_havedone_quesnum = (TextView)findViewById(R.id.nq06_havedone_quesnum);
		nq06_totalnum = (TextView)findViewById(R.id.nq06_totalnum);
		nq06_accuracy = (TextView)findViewById(R.id.nq06_accuracy);
		nq06_doright_num = (TextView)findViewById(R.id.nq06_doright_num);
		nq06_dowrong_num = (TextView)findViewById(R.id.nq06_dowrong_num);
		
		getExerciseResult();
	}

	private void getExerciseResult() {

		// The id is the call's only parameter, so postData gets a one-element list.
		List<Object> param = new ArrayList<Object>();
		param.add(exerciseId);
		
		String ciphertext = ExamUtils.postData(this, "xingce.report", param);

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

						// A server failure shows "data" and a business failure shows "message"; a
						// missing field throws, is printed, and stops the update where it
						// happened.
						if (code == 0) {

							JSONObject dataObject = jsonObject.getJSONObject("data");
							int error = dataObject.getInt("error");

							if (error == 0) {

								JSONObject reportObject = dataObject.getJSONObject("reportInfo");
								
								int doneNum = reportObject.getInt("doneNum"); //已做
								int timuNum = reportObject.getInt("timuNum"); //总数
								int correctNum = reportObject.getInt("correctNum"); //正确
								int correctRate = reportObject.getInt("correctRate"); //正确率
								int wrongNum = reportObject.getInt("wrongNum"); //错误
								
								nq06_havedone_quesnum.setText(String.valueOf(doneNum));
								nq06_totalnum.setText(String.valueOf(timuNum));
								// correctRate is read as an int and shown as received, with no
								// rounding or percent sign added here.
								nq06_accuracy.setText(String.valueOf(correctRate));
								nq06_doright_num.setText(String.valueOf(correctNum));
								nq06_dowrong_num.setText(String.valueOf(wrongNum));
								
								// A missing "datiList" throws JSONException, which is caught below
								// after the summary counts are already shown.
								JSONArray datiList = reportObject.getJSONArray("datiList");
								if ( datiList != null && datiList.length() > 0 ) {
									for ( int i = 0;i < datiList.length(); i ++  ) {
										JSONObject o = datiList.getJSONObject(i);
										int tixu = o.getInt("tixu");
										int result = o.getInt("result");
										ExerciseSheet sheet = new ExerciseSheet(tixu,result);
										sheetList.add(sheet);
									}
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
