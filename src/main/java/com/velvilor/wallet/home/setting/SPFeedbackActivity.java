/*
 * Collects a feedback text and a contact value, then sends both in one network request, but only
 * while the user is logged in. The caller passes its account query response as a serialized extra.
 * When that response holds a login name and the user is logged in, the contact field is filled
 * with the part before any "@" and locked. The commit button's click listener drives submission,
 * and a successful reply closes the screen.
 */
package com.velvilor.wallet.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.InputFieldValidator;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.home.request.FeedbackRequest;
import com.velvilor.wallet.home.response.SPFeedBackResp;

public class SPFeedbackActivity extends BaseActivity {
    /**
     * Login name taken from the passed response and cut at the first "@" before display; stays
     * null when no response was passed.
     */
    private String loginName;
    private SPEditTextView phoneView;
    private EditText feedbackContent;
    /**
     * Account response read from the caller's extra; may be null, in which case the contact field
     * stays empty and editable.
     */
    private SPHomeCztInfoResp homeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_suggest_feedback);
        initTitle();
        init();
    }

    private void initTitle() {
        setTitleName(ResourceUtils.getString(R.string.wifipay_me_suggest_feedback));
    }

    private void init() {
        Intent intent = getIntent();
        // The key reads as a login name but carries the whole serialized account response;
        // SPSettingActivity.openFeedback puts it under this same key.
        homeInfo = (SPHomeCztInfoResp) intent.getSerializableExtra("login_name");

        phoneView = (SPEditTextView) findViewById(R.id.wifipay_feedback_phone);
        feedbackContent = (EditText) findViewById(R.id.wifipay_feedback_content);
        feedbackContent.setTextColor(getResources().getColor(R.color.wifipay_color_333333));

        Button commit = (Button) findViewById(R.id.wifipay_btn_commit);
        ButtonThemer.applyButtonTheme(commit);
        ButtonThemer.applyTextColor(commit);
        commit.setOnClickListener(commitClickListener);

        // Must run after phoneView is found, because it writes into that field.
        prefillLoginName();
        InputFieldValidator validator = new InputFieldValidator();
        validator.addEditText(phoneView.getEditText());
        validator.addEditText(feedbackContent);
        validator.addTargetView(commit);

        feedbackContent.requestFocus();
    }

    private void prefillLoginName() {
        if (homeInfo != null && homeInfo.resultObject != null) {
            loginName = homeInfo.resultObject.loginName;
            // Prefilling needs both a logged-in session and a non-null name; otherwise the field
            // is left for the user to type. Example: "name@domain" is cut to "name".
            if (ServiceManager.getInstance().getAuthService().isLogin() && loginName != null) {
                if (loginName.contains("@")) {
                    loginName = loginName.substring(0, loginName.indexOf("@"));
                }
                phoneView.setText(loginName);
                // Disabling the field keeps the submitted contact equal to the prefilled account
                // name.
                phoneView.setEnabled(false);
            }
        }
    }

    private void submitFeedback() {
        // Login is checked again at submit time because the session can end while the screen is
        // open; when logged out, a prompt is shown and nothing is sent.
        if (!ServiceManager.getInstance().getAuthService().isLogin()) {
            showNoSpaceConfirm((ResourceUtils.getString(R.string.wifipay_login_restart)));
        } else {
            FeedbackRequest request = new FeedbackRequest();
            request.addParam("content", feedbackContent.getText().toString());
            // The contact is read from the field as displayed, so a prefilled value is sent as the
            // trimmed name, not the full login.
            request.addParam("contact", phoneView.getText());
            request.buildNetCall().execute(new GenericNetCallback<SPFeedBackResp>() {
                @Override
                public void onStart(Object tokenObject) {
                    super.onStart(tokenObject);
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(@NonNull SPFeedBackResp response, Object tokenObj) {
                    // Only a successful result thanks the user and closes the screen; any other
                    // result leaves the typed text in place for another try.
                    if (response.isSuccessful()) {
                        showErrorMessage(ResourceUtils.getString(R.string.wifipay_thanks_for_suggest));
                        finish();
                    }
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo error, Object tokenObj) {
                    return false;
                }

                @Override
                public void onCancel(Object tokenObject) {
                    super.onCancel(tokenObject);
                    clearDialogs();
                }


            });
        }
    }

    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AutoTrackHelper.trackViewClick(v);
            submitFeedback();
        }
    };

}
