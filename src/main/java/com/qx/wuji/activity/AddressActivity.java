/*
 * Returns a fixed sample shipping address to the activity that started this one for a result. The
 * layout gives a toolbar and one button; tapping it builds the address as JSON, places its string
 * form in the result intent and finishes. Leaving by the back key sets no result here, so the
 * caller gets no address extra.
 */
package com.qx.wuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.qx.wuji.base.BaseActivity;
import com.qx.wuji.demo.test.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    private Button chooseAddressButton;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_address);
        initViews();
    }

    private void initViews() {
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.chooseAddressButton = (Button) findViewById(R.id.btn_choose_address);
        setupToolbar(this.mToolbar, getString(R.string.activity_address_info));
        this.chooseAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressActivity.this.returnAddressResult();
            }
        });
    }

    private void returnAddressResult() {
        Intent intent = new Intent();
        // Callers read the address as a JSON string from the "appInfoData" extra.
        intent.putExtra("appInfoData", buildAddressJson().toString());
        // The result is set before finish so it is delivered when this activity closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the sample address from constant values; if a put throws, the object holding the keys
     * added so far is returned rather than an error.
     */
    private JSONObject buildAddressJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userName", "小程序");
            jSONObject.put("postalCode", "100089");
            jSONObject.put("provinceName", "北京市");
            jSONObject.put("cityName", "市辖区");
            jSONObject.put("countyName", "东城区");
            jSONObject.put("nationalCode", "110101");
            jSONObject.put("detailInfo", "示例路8号");
            jSONObject.put("telNumber", "18712345678");
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return jSONObject;
        }
    }
}
