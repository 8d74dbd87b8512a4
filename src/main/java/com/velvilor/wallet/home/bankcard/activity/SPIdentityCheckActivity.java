/*
 * Collects a real name and an ID number, submits them for a two-item real-name check, and reports
 * the outcome to a service registered by the caller. createIntent packs the service name and
 * instance id, and onCreate looks the service up in ServiceRegistry. cardService stays null when
 * no instance was passed; in that case results go nowhere and the screen still closes on success.
 * init finds views, then sets up submit-button state, then attaches listeners, because the later
 * steps use the views found first. Callers receive code 0 on success, and -2 with cancelReason
 * when the user backs out.
 */
package com.velvilor.wallet.home.bankcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.params.SourceCallbackParams;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.ui.ServiceActivity;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.ButtonStateWatcher;
import com.velvilor.wallet.framework.widget.SPCheckBox;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;
import com.velvilor.wallet.home.bankcard.request.RealNameTwoItemsRequest;
import com.velvilor.wallet.home.bankcard.response.SPAuthenticationResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证页面（姓名＋身份证）
 */
public class SPIdentityCheckActivity extends ServiceActivity {
    /**
     * Message passed with result code -2 on both back paths. It is public, static and not final,
     * so any code can change it for later cancels.
     */
    public static String cancelReason = "AUTHENTICATION_CANCEL";

    private SPVirtualKeyboardView keyboardView;
    private SPEditTextView nameInput;
    private SPEditTextView certNoInput;
    private TextView promptText;
    private SPCheckBox agreeCheckBox;
    private Button submitButton;

    /**
     * Looked up from ServiceRegistry in onCreate. It is null when the intent carries no instance,
     * which is why every use is null-checked.
     */
    private SourceCallbackParams cardService;
    private String source;

    /**
     * Builds the start intent from the application context. serviceInstance is the registry id
     * that onCreate later passes to ServiceRegistry along with the fixed service name.
     */
    @NonNull
    public static Intent createIntent(int serviceInstance) {
        Intent intent = new Intent(AppContext.getInstance().getApplication(),
                SPIdentityCheckActivity.class);
        intent.putExtra("KEY_SERVICE_NAME",
                "SERVICE_KEY_IDENTITY_CHECK_SERVICE");
        intent.putExtra("KEY_SERVICE_INSTANCE", serviceInstance);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleName(getString(R.string.wifipay_authentication_title));
        setContentView(R.layout.wifipay_activity_authentication);

        // -1 is both the default when the extra is missing and the value that means no service;
        // then cardService and source stay null.
        int serviceInstance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        if (serviceInstance != -1) {
            String serviceName = getIntent().getStringExtra("KEY_SERVICE_NAME");
            // The cast requires the registered service to be a SourceCallbackParams; any other
            // type throws ClassCastException here.
            cardService = (SourceCallbackParams) ServiceRegistry.getService(serviceName, serviceInstance);
            source = cardService.getSource();
        }

        init();
    }

    public void init() {
        bindViews();
        setupValidation();
        setupListeners();
    }

    /**
     * Finds the views and fills the prompt from StringConfig. The certificate field is bound to
     * the custom keyboard with the BANKCARD flag instead of the system keyboard, while the name
     * field is passed to setEditTextHide.
     */
    public void bindViews() {
        submitButton = findViewById(R.id.wifipay_authentication_submit_btn);
        nameInput = findViewById(R.id.wifipay_authentication_name);
        certNoInput = findViewById(R.id.wifipay_authentication_certno);
        promptText = findViewById(R.id.wifipay_pp_prompt_text);
        agreeCheckBox = findViewById(R.id.wifipay_agree_protocol);

        String spText = StringConfig.getInstance().getString("wifipay_pay_prompt");
        promptText.setText(spText);

        keyboardView = findViewById(R.id.wifipay_bottom_virtual_keyboard);
        keyboardView.setEditTextHide(nameInput.getEditText());
        keyboardView.setNotUseSystemKeyBoard(certNoInput.getEditText());
        keyboardView.bindEditText(certNoInput.getEditText(), SPVirtualKeyBoardFlag.BANKCARD);
    }

    /**
     * Submit starts disabled. ButtonStateWatcher is given both text fields and the agreement
     * checkbox, and the checkbox is set to checked only after the watcher is attached.
     */
    public void setupValidation() {
        //验证器规则
        submitButton.setEnabled(false);
        keyboardView.resetState();

        ButtonStateWatcher buttonStateWatcher = new ButtonStateWatcher(submitButton);
        buttonStateWatcher.addField(nameInput.getEditText());
        buttonStateWatcher.addField(certNoInput.getEditText());
        buttonStateWatcher.setCheckBox(agreeCheckBox);
        agreeCheckBox.setCheckStatus(true);
    }

    public void setupListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                AnalyticsReporter.reportSource(SPIdentityCheckActivity.this, "DIALOG_TRANSFER_PAYEE");
                // The request carries trueName and certNo exactly as typed; no local check runs
                // before sending.
                RealNameTwoItemsRequest request = new RealNameTwoItemsRequest();
                request.addParam("trueName", nameInput.getText());
                request.addParam("certNo", certNoInput.getText());

                request.buildNetCall().execute(new GenericNetCallback<SPAuthenticationResp>() {
                    @Override
                    public void onSuccess(@NonNull SPAuthenticationResp response, Object extra) {
                        handleResponse(response, extra);
                    }

                    @Override
                    public void onStart(Object extra) {
                        dismissLoadingDialog();
                    }

                    // Logs the response code, passes the name and certificate back with code 0,
                    // and closes the page. It is only reached from onSuccess.
                    public void handleResponse(@NonNull SPAuthenticationResp response, Object extra) {
                        AnalyticsReporter.reportSourceResponseCode(SPIdentityCheckActivity.this,
                                "DIALOG_TRANSFER_PAYEE", response.resultCode, response.resultMessage);
                        if (cardService != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("ext_key_real_name", nameInput.getText());
                            result.put("ext_key_cert", certNoInput.getText());
                            cardService.getConfig().onResult(0, response.resultMessage, result);
                        }

                        finish();
                    }

                    @Override
                    public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                        // Login-expired codes return false, leaving the error to the callback's
                        // default handling. Any other error is shown in a confirm dialog and the
                        // page stays open for another try.
                        if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                            return false;
                        }
                        showNoSpaceConfirm(error.getMessage());
                        return true;
                    }

                    @Override
                    public void onCancel(Object extra) {
                        clearDialogs();
                    }

                });
            }
        });

        promptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                // Which protocol page opens depends on the host app that PackageChecker detects.
                String url = PackageChecker.isChatHostApp() ? "https://info.wallet.example/protocol/lxagreement.html" :
                        "https://static.wallet.example/annstatic/inst.html";
                BrowserLauncher.openBrowser(SPIdentityCheckActivity.this, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports -2 with the typed name and certificate before the normal key
        // handling runs. Other keys pass straight through.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (cardService != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("ext_key_real_name", nameInput.getText());
                result.put("ext_key_cert", certNoInput.getText());
                cardService.getConfig().onResult(-2, cancelReason, result);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isBackBlocked() {
        // Hides the soft keyboard using the name field's window token. It then reports -2 with
        // cancelReason and a null result map, and leaves the blocking decision to the base class.
        AnalyticsReporter.reportSourceAlt(this, "DIALOG_TRANSFER_PAYEE");
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }

        if (cardService != null) {
            cardService.getConfig().onResult(-2, cancelReason, null);
        }
        return super.isBackBlocked();
    }
}
