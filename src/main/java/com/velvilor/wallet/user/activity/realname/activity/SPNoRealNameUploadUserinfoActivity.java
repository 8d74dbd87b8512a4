/*
 * Collects the details for real-name verification: name, ID number, ID expiry date, occupation and
 * region. The expiry comes from a year-bounded date picker and the occupation from
 * SPSelectJobActivity through an activity result; the rest is typed. On Next, the fields are
 * checked in order and the first empty one shows an error. When all are filled, the expiry, job
 * and region are posted to the server, and the name and ID number go to the bind-card flow. That
 * flow opens a success screen and closes this one when it reports result 0.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bindcard.bean.SPUserInfo;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.SPButton;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.SPTwoTextView;
import com.velvilor.wallet.framework.widget.datepicker.OnDateSelectListener;
import com.velvilor.wallet.framework.widget.datepicker.SPAlertView;
import com.velvilor.wallet.user.activity.realname.tracking.RealNameTracker;
import com.velvilor.wallet.user.net.RealnameSaveRequest;

import java.util.Calendar;
import java.util.Map;

public class SPNoRealNameUploadUserinfoActivity extends BaseActivity implements View.OnClickListener {


    private SPTwoTextView identityCardView;
    private SPEditTextView nameView;
    private SPEditTextView ownerIdView;
    private SPButton nextButton;
    private SPTwoTextView exceptTimeView;
    private SPTwoTextView professionView;
    private SPEditTextView areaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_fragment_not_realname_upload_info);
        setTitleName(getString(R.string.wifipay_realname_title_center));
        initViews();
    }

    private void initViews() {
        nameView = (SPEditTextView) findViewById(R.id.wifipay_personal_data_name);
        identityCardView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_identity_card);
        ownerIdView = (SPEditTextView) findViewById(R.id.wifipay_personal_data_card_own_id);
        exceptTimeView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_except_time);
        professionView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_profession);
        areaView = (SPEditTextView) findViewById(R.id.wifipay_personal_info_area);
        nextButton = (SPButton) findViewById(R.id.wifipay_btn_next);
        nextButton.setOnClickListener(this);
        nameView.requestFocus();
        exceptTimeView.setOnClickListener(this);
        professionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_btn_next) {
            checkAndSubmit();
            // Tracking fires on every Next tap, including taps that validation rejects.
            RealNameTracker.trackNextStep(this, this.getClass().getSimpleName());
        } else if (v.getId() == R.id.wifipay_personal_data_except_time) {
            int currentYear = getCurrentYear();
            // The picker bounds run from four years before to thirty years after the current year,
            // so a current year Y gives Y-4 to Y+30.
            showDatePicker((currentYear - 4), (currentYear + 30));
        } else if (v.getId() == R.id.wifipay_personal_data_profession) {
            Intent intent = new Intent(SPNoRealNameUploadUserinfoActivity.this, SPSelectJobActivity.class);
            // Request code 1314 is matched in onActivityResult to fill in the occupation.
            startActivityForResult(intent, 1314);
        }
    }

    private void submitUserInfo() {
        // The bind-card call carries no-verify mode, the real_name scene and the biz code sign,
        // plus the typed name and ID number with surrounding whitespace trimmed.
        SPBindCardParam bindCardParam = new SPBindCardParam();
        bindCardParam.setBindcardVerify("bindcard_no_verify");
        String scene = "real_name";
        bindCardParam.setBindCardScene(scene);
        bindCardParam.setBizCode("sign");
        SPUserInfo userInfo = new SPUserInfo();
        userInfo.setName(nameView.getText().trim());
        userInfo.setIdcard(ownerIdView.getText().trim());
        bindCardParam.setUserInfo(userInfo);
        Navigator.bindCard(this, bindCardParam, new WalletCallbacks.ResultCallback() {
            @Override
            public void onResult(int i, String s, Map<String, Object> map) {
                // Only result code 0 moves forward; any other result leaves this screen open with
                // the fields intact.
                if (i == 0) {
                    Intent intent = new Intent(SPNoRealNameUploadUserinfoActivity.this, SPRealNameSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, false);
    }

    /**
     * Fields are validated in display order and only the first empty one is reported. Text is
     * trimmed first, so input made only of whitespace counts as empty.
     */
    private void checkAndSubmit() {
        String name = nameView.getText().trim();
        String ownerId = ownerIdView.getText().trim();
        String exceptTime = exceptTimeView.getText().trim();
        String profession = professionView.getText().trim();
        String area = areaView.getText().trim();
        if (TextUtils.isEmpty(name)) {
            showErrorMessage(getString(R.string.wifipay_input_name));
            nameView.requestFocus();
        } else if (TextUtils.isEmpty(ownerId)) {
            showErrorMessage(getString(R.string.wifipay_input_certNo));
            nameView.requestFocus();
        } else if (TextUtils.isEmpty(exceptTime)) {
            showErrorMessage(getString(R.string.wifipay_input_date));
            nameView.requestFocus();
        } else if (TextUtils.isEmpty(profession)) {
            showErrorMessage(getString(R.string.wifipay_input_job));
            nameView.requestFocus();
        } else if (TextUtils.isEmpty(area)) {
            showErrorMessage(getString(R.string.wifipay_input_area));
            nameView.requestFocus();
        } else {
            RealnameSaveRequest request = new RealnameSaveRequest();
            // Each view is read again here rather than reusing the trimmed locals, which hold the
            // same values. Trimming removes the leading space the date picker adds.
            request.addParam("certCardExpiredDate", exceptTimeView.getText().trim());
            request.addParam("job", professionView.getText().trim());
            request.addParam("region", areaView.getText().trim());
            request.buildNetCall().enqueue(new GenericNetCallback<SPBaseNetResponse>() {
                @Override
                public void onSuccess(@NonNull SPBaseNetResponse response, Object requestTag) {
                    handleResponse(response, requestTag);
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo errorInfo, Object requestTag) {
                    return false;
                }

                // handleResponse is the callback's own method, called from onSuccess, and its body
                // is empty, so a successful save has no visible effect here.
                public void handleResponse(@NonNull SPBaseNetResponse response, Object requestTag) {
                }
            });
            // The bind-card flow starts right after the save request is queued, without waiting
            // for its response, so the two run at the same time.
            submitUserInfo();
        }
    }

    private void showDatePicker(int min, int max) {
        WalletUtils.hideKeyboard(this);
        // Picker title, in Chinese: please select a date.
        String title = "请选择日期";
        SPAlertView sPAlertView = new SPAlertView(title, this, min, max, new OnDateSelectListener() {
            @Override
            public void onDateSelected(String dateString) {
                // The picker text uses 年, 月 and 日 as markers, and replacing them turns Y年M月D日 into
                // Y-M-D. A leading space is added for display.
                dateString = dateString.replace("年", "-").replace("月", "-").replace("日", "");
                exceptTimeView.setText(" " + dateString);
            }
        });
        sPAlertView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing data leaves the occupation unchanged. A missing profession
        // extra passes null to setText.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1314 && data != null) {
                String job = data.getStringExtra("profession");
                professionView.setText(job);
            }
        }
    }


    /**
     * Takes the year from the device's default calendar and time zone.
     */
    private int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }
}
