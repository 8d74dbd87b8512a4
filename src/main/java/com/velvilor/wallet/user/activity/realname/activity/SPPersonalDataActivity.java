/*
 * Shows the user's real-name profile and lets them edit three fields: ID expiry date, profession
 * and region. Each onResume enqueues QueryRealnameRequest. The response is kept in realNameResp
 * and pushed into the views by fillData, which skips any editable field the user has already
 * changed on this screen. The date comes from an SPAlertView picker, the profession from
 * SPSelectJobActivity through startActivityForResult, and the region from typing, which the
 * TextWatcher callbacks record. saveInfo sends the three trimmed view texts with
 * RealnameSaveRequest, but only once a query response has been stored, and both back paths go
 * through showExitDialog.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.SPTwoTextView;
import com.velvilor.wallet.framework.widget.datepicker.SPAlertView;
import com.velvilor.wallet.framework.widget.datepicker.OnDateSelectListener;
import com.velvilor.wallet.user.activity.realname.tracking.RealNameTracker;
import com.velvilor.wallet.user.net.QueryRealnameRequest;
import com.velvilor.wallet.user.net.RealnameSaveRequest;
import com.velvilor.wallet.user.response.SPRealNameResp;

import java.util.Calendar;

/**
 * Registered as TextWatcher only on the region EditText, and as click listener on the profession
 * row, the expiry row and, for some status codes, the ID-card layout.
 */
public class SPPersonalDataActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private SPEditTextView areaView;
    private SPTwoTextView nameView, genderView, identityCardView, cardOwnIdView, uploadCardStatusView, exceptTimeView, countryView, professionView;
    private RelativeLayout idCardLayout;
    /**
     * Last successful query response; null until the first query succeeds, and saveInfo uses it to
     * decide whether anything is sent.
     */
    private SPRealNameResp realNameResp;
    /**
     * These stay empty until the user picks a profession or expiry date or types a region. Once
     * set, they stop a reload in fillData from overwriting the user's edit.
     */
    private String selectedProfession = "", areaText = "", selectedExpiredDate = "";
    private ImageView idCardUploadStatusIcon, exceptTimeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_setting_personal_data);
        initTitleBar();
        nameView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_name);
        genderView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_gender);
        identityCardView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_identity_card);
        cardOwnIdView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_card_own_id);
        uploadCardStatusView = (SPTwoTextView) findViewById(R.id.wifipay_upload_card_status);
        idCardUploadStatusIcon = (ImageView) findViewById(R.id.iv_idcard_upload_status);

        exceptTimeView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_except_time);
        exceptTimeIcon = (ImageView) findViewById(R.id.iv_personal_data_except_time);
        countryView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_country);
        areaView = (SPEditTextView) findViewById(R.id.wifipay_personal_info_area);
        professionView = (SPTwoTextView) findViewById(R.id.wifipay_personal_data_profession);

        idCardLayout = (RelativeLayout) findViewById(R.id.layout_get_idcard);
        areaView.getEditText().clearFocus();
        exceptTimeIcon.setVisibility(View.VISIBLE);
        professionView.setOnClickListener(this);
        exceptTimeView.setOnClickListener(this);
        // Default country text, which fillData replaces whenever the server returns a non-empty
        // country.
        countryView.setText(ResourceUtils.getString(R.string.wifipay_personal_info_country_default));
        // Each change to the region field copies the full text into areaText through
        // onTextChanged.
        areaView.getEditText().addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in onCreate refreshes the page after returning from the ID
        // upload or job screens. Android delivers onActivityResult before onResume, so a picked
        // profession is already in selectedProfession when this reload's fillData runs, and it is
        // not overwritten.
        loadRealNameData();
    }


    private void loadRealNameData() {
        // 查询结果
        QueryRealnameRequest req = new QueryRealnameRequest();
        req.buildNetCall().enqueue(new GenericNetCallback<SPRealNameResp>() {
            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull SPRealNameResp data, Object tag) {
                clearDialogs();
                realNameResp = data;
                fillData(data);
                // Entry tracking fires on both success and failure, with the response's code and
                // message or the error's code and message.
                RealNameTracker.trackEnter(SPPersonalDataActivity.this, SPPersonalDataActivity.this.getClass().getSimpleName(), data.resultCode, data.resultMessage);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo mErrorInfo, Object tag) {
                clearDialogs();
                RealNameTracker.trackEnter(SPPersonalDataActivity.this, SPPersonalDataActivity.this.getClass().getSimpleName(), mErrorInfo.getCode(), mErrorInfo.getMessage());
                return super.handleError(mErrorInfo, tag);
            }

        });
    }


    private void fillData(SPRealNameResp data) {
        // A missing response or result object leaves every view as it is.
        if (data == null || data.getResultObject() == null) {
            return;
        }
        String trueName = data.getResultObject().getTrueName();
        // Each server field is applied only when non-empty, so a blank value never clears text
        // already shown.
        if (!TextUtils.isEmpty(trueName)) {
            nameView.setText(trueName);
        }
        String gender = data.getResultObject().getGender();
        if (!TextUtils.isEmpty(gender)) {
            genderView.setText(gender);
        }
        String country = data.getResultObject().getCountry();
        if (!TextUtils.isEmpty(country)) {
            countryView.setText(country);
        }
        String certType = data.getResultObject().getCertType();
        if (!TextUtils.isEmpty(certType)) {
            identityCardView.setText(certType);
        }
        String certNoMask = data.getResultObject().getCertNoMask();
        if (!TextUtils.isEmpty(certNoMask)) {
            cardOwnIdView.setText(certNoMask);
        }
        String certCardStatus = data.getResultObject().getCertCardStatus();
        // The status description is shown with a leading space. Code 1, and any code outside 1 to
        // 7, only sets the text and leaves the icon and the layout's click handling as they were.
        if (!TextUtils.isEmpty(certCardStatus)) {
            String certCardStatusDesc = data.getResultObject().getCertCardStatusDesc();
            uploadCardStatusView.setText(" " + certCardStatusDesc);
            if ("1".equals(certCardStatus)) {
            } else if ("2".equals(certCardStatus)) {
                // Codes 2, 5, 6 and 7 show the icon and make the ID-card row open
                // SPUploadIDCardActivity through onClick.
                idCardUploadStatusIcon.setVisibility(View.VISIBLE);
                idCardLayout.setOnClickListener(this);
            } else if ("3".equals(certCardStatus)) {
                // Codes 3 and 4 hide the icon and disable the row.
                idCardUploadStatusIcon.setVisibility(View.GONE);
                idCardLayout.setEnabled(false);
            } else if ("4".equals(certCardStatus)) {
                idCardUploadStatusIcon.setVisibility(View.GONE);
                idCardLayout.setEnabled(false);
            } else if ("5".equals(certCardStatus)) {
                idCardUploadStatusIcon.setVisibility(View.VISIBLE);
                idCardLayout.setOnClickListener(this);
            } else if ("6".equals(certCardStatus)) {
                idCardUploadStatusIcon.setVisibility(View.VISIBLE);
                idCardLayout.setOnClickListener(this);
            } else if ("7".equals(certCardStatus)) {
                idCardUploadStatusIcon.setVisibility(View.VISIBLE);
                idCardLayout.setOnClickListener(this);
            }
        }

        String certCardExpiredDateStatus = data.getResultObject().getCertCardExpiredDateStatus();
        // The server's expiry date is shown only when the server sent an expiry status and no date
        // has been picked on this screen.
        if (!TextUtils.isEmpty(certCardExpiredDateStatus) && TextUtils.isEmpty(selectedExpiredDate)) {
            String certCardExpiredDate = data.getResultObject().getCertCardExpiredDate();
            exceptTimeView.setText(" " + certCardExpiredDate);
        }


        String job = data.getResultObject().getJob();
        if (!TextUtils.isEmpty(job) && TextUtils.isEmpty(selectedProfession)) {
            professionView.setText(job);
        }

        String region = data.getResultObject().getRegion();
        if (!TextUtils.isEmpty(region) && TextUtils.isEmpty(areaText)) {
            areaView.setText(region);
        }
    }

    private void showDatePicker(int startYear, int endYear) {
        // Hides the soft keyboard, which may still be up from the region field, before the picker
        // appears.
        WalletUtils.hideKeyboard(this);
        SPAlertView selector = new SPAlertView("请选择日期",
                this, startYear, endYear, new OnDateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // The picked date's year and month markers become dashes and the day marker is
                // dropped, so Y年M月D日 becomes Y-M-D. That string is stored in selectedExpiredDate,
                // which shields it from reloads, and is shown with the same leading space that
                // saveInfo later trims off.
                String trim = date.replace("年", "-").replace("月", "-").replace("日", "");
                selectedExpiredDate = trim;
                exceptTimeView.setText(" " + trim);

            }
        });
        selector.show();

    }

    private int getCurrentYear() {
        Calendar ca = Calendar.getInstance();
        return ca.get(Calendar.YEAR); // 年份
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_personal_data_except_time) {
            // For a current year Y, the picker offers years Y-4 through Y+30.
            showDatePicker(getCurrentYear() - 4, getCurrentYear() + 30);
        } else if (v.getId() == R.id.wifipay_personal_data_profession) {
            WalletUtils.hideKeyboard(this);
            Intent intent = new Intent(this, SPSelectJobActivity.class);
            // 1314 is the request code that onActivityResult checks before it reads the chosen
            // profession.
            startActivityForResult(intent, 1314);
        } else if (v.getId() == R.id.layout_get_idcard) {
            RealNameTracker.trackIdUpload(this, getClass().getSimpleName());
            // Uses plain startActivity because no result is read back; onResume re-queries the
            // upload status when this screen returns.
            startActivity(new Intent(this, SPUploadIDCardActivity.class));
        }
    }

    public void initTitleBar() {
        // set title
        setTitleName(ResourceUtils.getString(R.string.wifipay_realname_title_center));
        setTitleRightText(ResourceUtils.getString(R.string.wifipay_personal_info_save));

    }

    public void saveInfo() {

        // Without a stored query response, nothing is sent and the screen just closes.
        if (realNameResp == null || realNameResp.getResultObject() == null) {
            finish();
            return;
        }
        RealnameSaveRequest request = new RealnameSaveRequest();
        // trim strips the leading space that fillData and the date picker put in front of the
        // expiry text.
        request.addParam("certCardExpiredDate", exceptTimeView.getText().trim());
        request.addParam("job", professionView.getText().trim());
        request.addParam("region", areaView.getText().trim());
        request.buildNetCall().enqueue(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull SPBaseNetResponse data, Object tag) {
                clearDialogs();
                // On success the server's message is shown and the screen closes, unless it is
                // already finishing, as it is when the exit dialog called saveInfo.
                if (data != null && !isFinishing()) {
                    showErrorMessage(data.resultMessage);
                    finish();
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                clearDialogs();
                // Errors clear the dialogs and return false without calling finish, so the page
                // stays open.
                return false;
            }
        });

    }

    @Override
    public boolean shouldInterceptSettingClick() {
        // Sends the save request; saveInfo itself decides whether and when the screen closes.
        saveInfo();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply carrying data under request code 1314 is used. The "profession"
        // extra set by SPSelectJobActivity then also guards the field from the next reload.
        if (resultCode == RESULT_OK && requestCode == 1314 && data != null) {
            selectedProfession = data.getStringExtra("profession");
            professionView.setText(selectedProfession);
        }
    }

    @Override
    public boolean isBackBlocked() {
        showExitDialog();
        // Returning true alongside the dialog means this path never closes the screen directly.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key also only opens the exit dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        // The button labelled wifipay_common_yes is wired to the negative listener and saves, then
        // finishes. The wifipay_common_no button, wired to the positive listener, finishes without
        // saving. The save is only enqueued before finish, so its callback runs after the screen
        // is already finishing.
        showCancelableDialog("", getString(R.string.wifipay_update_save), getString(R.string.wifipay_common_yes),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        saveInfo();
                        finish();
                    }
                }, getString(R.string.wifipay_common_no), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        finish();
                    }
                }, true);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only this callback is used. Any non-empty typed region stops fillData from replacing the
        // field.
        areaText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
