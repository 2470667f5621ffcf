/*
 * Finishes password recovery: it reads the mobile number and verification code from the launching
 * intent, collects a new password twice and submits it. One ForgetPassword object is built in
 * onCreate with the mobile number and code, and the submit handler adds the password to that
 * object before calling ok(4). The isEyeOpen flag is state shared across taps, and the eye view's
 * listener flips it to switch the new-password field between masked and plain input.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.belriro.util.DeleteEditText;
import com.belriro.util.ForgetPassword;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

public class ForgetPasswordThreeActivity extends BaseActivity {

	PaperButton submitButton;
	EditText newPasswordEditText;
	TextView eyeToggleView;
	TextView confirmClearView;
	EditText confirmPasswordEditText;
	
	private ForgetPassword forgetPassword;
	
	/**
	 * The empty defaults make a missing extra fail the emptiness check below, the same way an
	 * empty value does.
	 */
	private String mobile = "";
	private String code = "";
	
	private boolean isEyeOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_three);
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
        
        
        
        Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("mobile")) {
				mobile = bundle.getString("mobile");
			}
			if(bundle.containsKey("code")) {
				code = bundle.getString("code");
			}
		}
		
		// finish() does not return from onCreate, so the remaining setup still runs with the empty
		// values before the activity closes.
		if(StringUtils.isEmpty(mobile)||StringUtils.isEmpty(code)) {
			finish();
		}
		
		eyeToggleView = (TextView)findViewById(R.id.textView4);
		newPasswordEditText = (EditText)findViewById(R.id.textView6);
		
		
		
		
		// Toggles between hidden and visible password input
		eyeToggleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isEyeOpen) {
					// Masked mode combines the text class with the password variation.
					newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeToggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_close, 0);  
					isEyeOpen = false;
				}else {
					newPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeToggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_open, 0);  
					isEyeOpen = true;
				}
				
				// Puts the cursor back after the last character once the input type has changed;
				// for example, an 8-character entry leaves the cursor at position 8.
				newPasswordEditText.setSelection(newPasswordEditText.getText().length());
			}
		});
		
		
		
		
		
		confirmClearView  = (TextView)findViewById(R.id.textView7);
		confirmPasswordEditText  = (EditText)findViewById(R.id.textView9);
		new DeleteEditText(confirmPasswordEditText, confirmClearView);
		
		forgetPassword = new ForgetPassword(ForgetPasswordThreeActivity.this,mobile);
		forgetPassword.setCode(code);
		
		submitButton = (PaperButton)findViewById(R.id.button1);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String newpwd = newPasswordEditText.getText().toString();
				final String re_newpwd = confirmPasswordEditText.getText().toString();
				// The checks run in order and stop at the first failure: empty, then shorter than
				// 6 characters ("abc12", with 5, fails), then any difference from the
				// confirmation, compared case-sensitively.
				if(StringUtils.isEmpty(newpwd)) {
					SysUtils.showError("新密码不能为空");
				}else if(newpwd.length()<6) {
					SysUtils.showError("新密码至少6位");
				}else if(!newpwd.equals(re_newpwd)) {
					SysUtils.showError("确认密码应与新密码一致");
				}else {
					// The password is set on the object that already holds the mobile number and
					// code from onCreate, and only then is ok(4) called.
					forgetPassword.setPassword(newpwd);
	            	forgetPassword.ok(4);
				}
				
			}
		});
		
	}
	
	
	
	
}
