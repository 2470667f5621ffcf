/*
 * Confirms a course purchase. It reads a course parcel and shows the course's picture, title,
 * price and lesson count. A tap on the confirm area posts a signed "order.prepare" request. On
 * success it broadcasts that orders changed, opens the payment screen with the returned order id
 * and the course's own price, and closes itself; on failure it shows the server message or a
 * network error.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.SchoolCourse;
import com.belriro.util.CustomRequest;
import com.belriro.util.SchoolUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SchoolOrderActivity extends BaseActivity {

	private DisplayImageOptions options;
	private SchoolCourse course = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activity_school_order);
		
		initToolbar(this); //初始化v21部件
		setToolbarTitle("购买课程");
		
		Bundle extras = getIntent().getExtras();
        // Without a course parcel there is nothing to buy, so the screen closes before any view is
        // filled.
        if (extras != null && extras.containsKey("course")) {
        	course = (SchoolCourse) extras.getParcelable("course");
        }
        if (course == null) {
        	finish();
        	return;
        }
        TextView textView14 = (TextView) findViewById(R.id.textView14);
        // The price is a double joined to the currency sign, so a price of 99 shows as "￥99.0".
        textView14.setText("￥" + course.getPrice());
        
        RelativeLayout relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> params = new ArrayList<Object>();
				// The server call reads its arguments in order: the payment channel "online"
				// first, then the course id.
				params.add("online");
				params.add(course.getId());
				String str_parameter = SchoolUtils.postData(SchoolOrderActivity.this, "order.prepare", params);
				String signature = SchoolUtils.getSign(str_parameter);
				Map<String, String> _params = new HashMap<String, String>();
				_params.put("data", str_parameter);
				_params.put("signature", signature);
				_params.put("version", "0.0.1");
				
				CustomRequest jsonRequest = new CustomRequest(
						Request.Method.POST, 
						SysUtils.getSchoolServiceUri(""), 
						_params, 
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								hideLoading();
								try {
									final int code = response.getInt("code");
									if(code == 0) {
										JSONObject data 	= 	response.getJSONObject("data");
										final int error 	= 	data.getInt("error");
										// A nonzero "error" shows data's message; a nonzero "code"
										// shows the response's message.
										if(error == 0) {
											// The broadcast is sent before the payment screen
											// opens, so receivers of the order-refresh action can
											// reload their lists.
											sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_school_order"));
											String orderId = data.getString("orderId");
											// The amount passed to payment is the course price
											// held on this screen, not a value from the response.
											final double amount = course.getPrice();
											Bundle b = new Bundle();
											b.putString("order_id", orderId);
											b.putDouble("pay_money", amount);
											SysUtils.startAct(SchoolOrderActivity.this, new PaySchoolActivity(), b);
											// Closing here means that pressing back on the payment
											// screen skips this confirm page.
											finish();
										} else {
											SysUtils.showError(data.getString("message"));
										}
									} else {
										SysUtils.showError(response.getString("message"));
									}
								} catch (Exception e) {
									// hideLoading already ran at the top of onResponse, so a parse
									// failure leaves only the printed trace.
									e.printStackTrace();
								}
							}
						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								hideLoading();
								SysUtils.showNetworkError();
							}
						});
		        executeRequest(jsonRequest);
		        // The dialog is shown after the request is queued, and both callbacks hide it.
		        showLoading(SchoolOrderActivity.this, "请稍等......");
			}
		});
        
        options		= 	SysUtils.imageOption();
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageLoader.displayImage(course.getPicUrl(), imageView1, options);
        
        TextView tv_content	=	(TextView) findViewById(R.id.tv_content);
        tv_content.setText(course.getTitle());
        
     // 价格
        TextView textView11	=	(TextView) findViewById(R.id.textView11);
        textView11.setText("￥" + course.getPrice());
        
     // 课时数
        TextView textView25	=	(TextView) findViewById(R.id.textView25);
        // For example, a lesson count of 12 is shown as "12课时".
        textView25.setText(course.getLessonNum() + "课时");
        
	}
	
	
	
}
