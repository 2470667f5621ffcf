/*
 * Edits the user's nickname. The field is prefilled from the value stored in ExamApplication under
 * "nickname", and the save menu item posts uid, password, key and value to user/modify_other. On
 * success the server's returned value is saved locally, a profile_update broadcast goes out, and
 * the screen closes. A server error shows its errmsg, and a network failure shows a generic
 * network error. A loading dialog covers the request, and both callbacks hide it.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belriro.util.CustomRequest;
import com.belriro.util.DeleteEditText;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileNicknameActivity extends BaseUpdateActivity {
    TextView textView1;
    EditText textView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,true);
        setContentView(R.layout.activity_profile_nickname);
        initToolbar(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView3 = (EditText) findViewById(R.id.textView3);
        new DeleteEditText(textView3, textView1);

        // Empty string when no nickname has been stored yet.
        textView3.setText(ExamApplication.getString("nickname", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_username, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After handling save this returns true whether or not a request was sent; any other item
        // goes to the superclass.
        if (id == R.id.menu_save) {
            String nickname = textView3.getText().toString();
            if (StringUtils.isEmpty(nickname)) {
                SysUtils.showError("姓名不能为空");
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("uid", ExamApplication.getString("uid", ""));
                params.put("password", ExamApplication.getString("password", ""));
                // Other profile fields share this endpoint; key names the field that value
                // replaces.
                params.put("key", "nickname");
                params.put("value", nickname);

                CustomRequest r = new CustomRequest(1,
                        SysUtils.getServiceUrl("user/modify_other"), params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                hideLoading();
                                try {
                                    // An error greater than zero is a failure; zero or a negative
                                    // number counts as success.
                                    int error = response.getInt("error");
                                    if (error > 0) {
                                        String errstr = response.getString("errmsg");
                                        SysUtils.showError(errstr);
                                    } else {
                                        SysUtils.showSuccess("姓名已修改");
                                        // Stores the value the server echoes back, not the text
                                        // typed in the field.
                                        ExamApplication.putString("nickname", response.getString("value"));
                                        sendBroadcast(new Intent("com.belriro.exam.receiver.profile_update"));
                                        finish();
                                    }
                                }  catch (Exception e) {
                                    // A missing key or malformed JSON is only logged; the dialog
                                    // is already hidden and the screen stays open.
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

                // The request is queued before the loading dialog is shown; with Volley's default
                // delivery on the main thread, neither callback can run before showLoading below.
                executeRequest(r);
                showLoading(this, "请稍等......");
            }

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
