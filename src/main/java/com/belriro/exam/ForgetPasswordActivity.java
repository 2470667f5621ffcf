/*
 * Lets a user start password recovery by entering a mobile number and answering a captcha. The
 * captcha image and the expected answer both come from the shared Code singleton, so each tap on
 * the image replaces the answer that the submit check compares against. A correct answer hands the
 * mobile number to ForgetPassword and calls ok(1).
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.belriro.util.Code;
import com.belriro.util.DeleteEditText;
import com.belriro.util.ForgetPassword;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

public class ForgetPasswordActivity extends BaseActivity {

	
	EditText codeEditText;
	TextView mobileClearView;
	EditText mobileEditText;
	ImageView codeImageView;
	PaperButton submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		SysUtils.setupUI(this, findViewById(R.id.main));
		
		setTintColor(3);
		settingBackground();
		
		
		ImageButton btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		mobileClearView  = (TextView)findViewById(R.id.textView4);
		mobileEditText  = (EditText)findViewById(R.id.textView5);
		// The DeleteEditText instance is not kept in a field; constructing it is enough to link
		// the mobile field with its clear view.
		new DeleteEditText(mobileEditText, mobileClearView);
		
		codeEditText = (EditText)findViewById(R.id.editText1);
		codeImageView  = (ImageView)findViewById(R.id.textView2);
		
		// A captcha is drawn at startup so the user can answer it without tapping the image first.
		codeImageView.setImageBitmap(Code.getInstance().createBitmap());
		
		// Tapping the captcha image generates a new one
		codeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				codeImageView.setImageBitmap(Code.getInstance().createBitmap());
			}
		});
		
		
		submitButton = (PaperButton)findViewById(R.id.button1);
		
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The expected code is read when submit is tapped, so it follows the most recently
				// generated image; the check ignores case, so an entry of "aB3x" matches "AB3X".
				final String realCode = Code.getInstance().getCode();
				final String code = codeEditText.getText().toString();
				if(StringUtils.isEmpty(code)) {
					SysUtils.showError("请填写验证码");
				}else if(!code.equalsIgnoreCase(realCode)) {
					SysUtils.showError("验证码不正确");
				}else {
					
					// The mobile number goes to ForgetPassword exactly as typed, with no emptiness
					// or format check on this screen.
					final String mobile = mobileEditText.getText().toString();
					
					ForgetPassword forgetPassword = new ForgetPassword(ForgetPasswordActivity.this,mobile);
	            	forgetPassword.ok(1);
				}
				
			}
		});
		
		
	}

}
