package com.belriro.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belriro.entity.Address;
import com.belriro.util.RpcDataListener;
import com.belriro.util.StoreUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds an address, or edits the one passed as "address"; returns the saved address as "address"
 * and sends refresh_address.
 */
public class AddressAddActivity extends BaseActivity {

    private static final int[] FIELDS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4,
            R.id.editText5, R.id.editText6, R.id.editText7};
    private static final String[] KEYS = {"name", "mobile", "province_text", "city_text", "town_text", "address", "zipcode"};
    private static final String[] MISSING = {"请填写收货人", "请填写手机号码", "请填写省份", "请填写城市", "请填写区县", "请填写详细地址", null};

    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_address_add);
        SysUtils.setupUI(this, findViewById(R.id.main));
        initToolbar(this);
        address = getIntent().getParcelableExtra("address");
        setToolbarTitle(address == null ? "新增收货地址" : "编辑收货地址");
        if (address != null) {
            String[] values = {address.getConsignee(), address.getMobile(), address.getProvinceText(), address.getCityText(),
                    address.getTownText(), address.getAddress(), address.getZipcode()};
            for (int i = 0; i < FIELDS.length; i++) {
                ((EditText) findViewById(FIELDS[i])).setText(values[i]);
            }
            ((CheckBox) findViewById(R.id.checkBox1)).setChecked(address.getIsDefault() == 1);
        }
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        for (int i = 0; i < FIELDS.length; i++) {
            String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
            if (StringUtils.isEmpty(value) && MISSING[i] != null) {
                SysUtils.showError(MISSING[i]);
                return;
            }
            p.put(KEYS[i], value);
        }
        if (p.get("mobile").toString().length() < 11) {
            SysUtils.showError("手机号码格式不正确");
            return;
        }
        p.put("default", ((CheckBox) findViewById(R.id.checkBox1)).isChecked() ? 1 : 0);
        if (address != null) {
            p.put("id", address.getId());
        }
        List<Object> param = new ArrayList<Object>();
        param.add(p);
        StoreUtils.call(this, "user_address.add", param, new RpcDataListener() {
            @Override
            public void onData(JSONObject data) throws Exception {
                SysUtils.showSuccess("地址已保存");
                sendBroadcast(new Intent("com.belriro.exam.receiver.refresh_address"));
                setResult(Activity.RESULT_OK, new Intent().putExtra("address", parse(data.getJSONObject("address"))));
                finish();
            }
        });
    }

    /** An address as the server sends it. */
    static Address parse(JSONObject a) throws Exception {
        return new Address(a.getInt("id"), a.getString("name"), a.getInt("province"), a.getInt("city"), a.getInt("town"),
                a.getString("address"), a.getString("zipcode"), a.getString("mobile"), a.getInt("default"),
                a.getString("province_text"), a.getString("city_text"), a.getString("town_text"));
    }
}
