/*
 * Edits the username with the same flow as the nickname screen, but a button starts it instead of
 * a menu item. The field is prefilled from the stored "username", and an empty entry is rejected
 * locally. Otherwise uid, password, key "username" and the new value are posted to
 * user/modify_other. An error code of zero or below stores the returned value, broadcasts
 * profile_update and closes the screen; a positive code shows the server's errmsg.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.material.widget.PaperButton;
import com.belriro.util.CustomRequest;
import com.belriro.util.DeleteEditText;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileUsernameActivity extends BaseUpdateActivity {
    TextView textView1;
    EditText textView3;
    PaperButton button1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,true);
        setContentView(R.layout.activity_profile_username);
        initToolbar(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView3 = (EditText) findViewById(R.id.textView3);
        new DeleteEditText(textView3, textView1);

        // Empty when nothing has been stored under "username".
        textView3.setText(ExamApplication.getString("username", ""));

        button1 = (PaperButton) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = textView3.getText().toString();
                // Empty input shows an error and sends nothing.
                if (StringUtils.isEmpty(username)) {
                    SysUtils.showError("昵称不能为空");
                } else {
                    Map<String, String> params = new HashMap<>();
                    // The stored uid and password identify the account; each defaults to an empty
                    // string if absent.
                    params.put("uid", ExamApplication.getString("uid", ""));
                    params.put("password", ExamApplication.getString("password", ""));
                    params.put("key", "username");
                    params.put("value", username);

                    CustomRequest r = new CustomRequest(1,
                            SysUtils.getServiceUrl("user/modify_other"), params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    hideLoading();
                                    try {
                                        int error = response.getInt("error");
                                        // A positive error code comes with a message in errmsg,
                                        // which is shown as is.
                                        if (error > 0) {
                                            String errstr = response.getString("errmsg");
                                            SysUtils.showError(errstr);
                                        } else {
                                            SysUtils.showSuccess("昵称已修改");
                                            // Saves the server's echoed value so later screens
                                            // read the accepted username.
                                            ExamApplication.putString("username", response.getString("value"));
                                            // Receivers listening for this action can refresh
                                            // their profile display.
                                            sendBroadcast(new Intent("com.belriro.exam.receiver.profile_update"));
                                            finish();
                                        }
                                    }  catch (Exception e) {
                                        // A JSON parse failure is only logged; the loading dialog
                                        // is already gone, so the user sees no message.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading();
                            SysUtils.showNetworkError();
                        }
                    });

                    executeRequest(r);
                    // The outer activity has to be named explicitly because this code runs inside
                    // the click listener.
                    showLoading(ProfileUsernameActivity.this, "请稍等......");

                }
            }
        });

    }
}
