/*
 * Entry point for one liveness service instance, and the place where its result is delivered back.
 * newIntent puts the service name and instance id into an intent. init looks up the
 * BioassaySession for that id in ServiceRegistry and routes by session type. Type 0 goes straight
 * to SPAgreementActivity. Type 1 first queries real-name info and runs an identity check when no
 * certificate number is on file. Later screens relaunch this activity with "code" and "message"
 * extras, and onNewIntent passes them to the session callback. Each method reads the instance id
 * again from the intent and does not keep it in a field.
 */
package com.velvilor.wallet.ksface.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.ui.ServiceActivity;
import com.velvilor.wallet.ksface.events.EventReporter;
import com.velvilor.wallet.ksface.launch.BioassaySession;

import java.util.Map;

public class SPFaceLivenessEntryActivity extends ServiceActivity {
    public static final String TAG = SPFaceLivenessEntryActivity.class
            .getSimpleName();
    /**
     * Set only from a successful real-name query and read right away in the same callback.
     */
    private SPHomeCztInfoResp realNameResp;

    @NonNull
    public static Intent newIntent(int serviceInstanceId) {
        Intent intent = new Intent(
                AppContext.getInstance().getApplication(),
                SPFaceLivenessEntryActivity.class);
        intent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_LIVE_IDENTITY_SERVICE");
        intent.putExtra("KEY_SERVICE_INSTANCE", serviceInstanceId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.wifipay_pay_entry);
        init();
    }

    private void init() {
        // -1 means no instance was given. Then nothing is started and only the entry layout is
        // shown.
        int instanceId = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        if (instanceId != -1) {
            BioassaySession bioassaySession = (BioassaySession) ServiceRegistry
                    .getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE",
                            instanceId);
            Intent intent;
            if (bioassaySession != null) {
                // Only type 0 forwards isVerified as "is_wallet_inner_key". Sessions whose type is
                // neither 0 nor 1 start nothing.
                if (bioassaySession.getType() == 0) {
                    intent = new Intent(this, SPAgreementActivity.class);
                    intent.putExtra("type_key", bioassaySession.getType());
                    intent.putExtra("ticket_key", bioassaySession.getBioassayTicket());
                    intent.putExtra("is_wallet_inner_key", bioassaySession.isVerified());
                    startActivity(intent);
                } else if (bioassaySession.getType() == 1) {
                    queryRealName();
                }

            }

        }
    }

    /**
     * init calls this only for a type 1 session, so the type 0 branch here does not run on that
     * path. The lookup has no null check, so it relies on init having found the session already.
     */
    private void queryRealName() {
        int instanceId = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        final BioassaySession bioassaySession = (BioassaySession) ServiceRegistry
                .getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE",
                        instanceId);
        if (bioassaySession.getType() == 0) {
            startAgreement(null, null);
        } else {
            QueryInfosRequest request = new QueryInfosRequest();
            request.addParam("isNeedPaymentTool", "N");
            request.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {

                @Override
                public void onStart(Object tag) {
                    super.onStart(tag);
                    dismissLoadingDialog();
                }
                @Override
                public void onSuccess(@NonNull SPHomeCztInfoResp resp, Object tag) {
                    // A response that is null or not successful is ignored. The screen stays open
                    // and the session callback is not called.
                    if (resp != null && resp.isSuccessful()) {
                        realNameResp = resp;
                        // No certificate number on file: run the real-name flow first
                        if (realNameResp.resultObject != null && TextUtils.isEmpty(realNameResp.resultObject.certNo)) {
                            EventReporter.reportFaceLiveRealName(SPFaceLivenessEntryActivity.this, SPFaceLivenessEntryActivity.this.getClass().getSimpleName(), bioassaySession.getBioassayTicket(), bioassaySession.getType(), bioassaySession.isVerified());
                            // Looked up again under the same key and instance id for use inside
                            // the identity-check callback.
                            final BioassaySession session = (BioassaySession) ServiceRegistry.getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", instanceId);
                            Navigator.checkIdentity(SPFaceLivenessEntryActivity.this, "FaceLive", new WalletCallbacks.ResultCallback() {
                                @Override
                                public void onResult(int resultCode, String message, Map<String, Object> result) {
                                    EventReporter.reportFaceLiveRealNameResult(SPFaceLivenessEntryActivity.this, SPFaceLivenessEntryActivity.this.getClass().getSimpleName(), String.valueOf(resultCode), message, session.getBioassayTicket(), session.getType(), session.isVerified());
                                    // On code 0 with a result map, the name and certificate are
                                    // read from the ext keys, each null when absent;
                                    // startAgreement then leaves out null or empty values. Any
                                    // other outcome reports code 2 with the cancel message and
                                    // closes this screen.
                                    if (resultCode == 0 && result != null) {
                                        String realName = result.get("ext_key_real_name") != null ? result.get("ext_key_real_name")
                                                .toString() : null;
                                        String cerNo = result.get("ext_key_cert") != null ? result.get("ext_key_cert")
                                                .toString() : null;
                                        startAgreement(realName, cerNo);
                                    } else {
                                        session.getCallback().onResult(2, "取消", null);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // A certificate number is on file, so the stored trueName and certNo
                            // go straight to the agreement screen. A missing resultObject is
                            // reported to the session callback as code 2 and ends the flow.
                            if (realNameResp.resultObject != null) {
                                startAgreement(realNameResp.resultObject.trueName, realNameResp.resultObject.certNo);
                            } else {
                                Logger.d(TAG, "实名信息返回错误");
                                bioassaySession.getCallback().onResult(2, "实名信息返回错误", null);
                                finish();
                            }

                        }
                    }
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                    // Returns false, so errors are not marked handled here and the session
                    // callback is not called.
                    return false;
                }

                @Override
                public void onCancel(Object tag) {
                    super.onCancel(tag);
                    clearDialogs();
                }
            });
        }
    }

    /**
     * Name and certificate extras are added only when non-empty, and type and ticket only when the
     * session is found. Unlike the type 0 branch in init, no "is_wallet_inner_key" extra is set
     * here.
     */
    private void startAgreement(String realName, String cerNo) {
        int instanceId = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        BioassaySession bioassaySession = (BioassaySession) ServiceRegistry
                .getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", instanceId);
        Intent intent = new Intent(this, SPAgreementActivity.class);
        if (!TextUtils.isEmpty(realName)) {
            intent.putExtra("name_key", realName);
        }
        if (!TextUtils.isEmpty(cerNo)) {
            intent.putExtra("cerNo_key", cerNo);
        }
        if (bioassaySession != null) {
            intent.putExtra("type_key", bioassaySession.getType());
            intent.putExtra("ticket_key", bioassaySession.getBioassayTicket());
        }
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int instanceId = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        BioassaySession bioassaySession = (BioassaySession) ServiceRegistry
                .getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", instanceId);
        if (bioassaySession != null) {
            Bundle bundle = intent.getExtras();
            int code = (Integer) bundle.get("code");
            String message = (String) bundle.get("message");
            bioassaySession.getCallback().onResult(code, message, null);
        }
    }


}
