/*
 * Serves as entry point and result hub of the face-liveness flow for an outside caller. The caller
 * registers FaceAuthParams in ServiceRegistry under "SERVICE_KEY_LIVE_IDENTITY_SERVICE" and passes
 * the instance number in the Intent. init() looks the params up: type 0 opens the agreement screen
 * directly, and type 1 first queries real-name info and runs an identity check if no certificate
 * number is on file. Later screens relaunch this activity through FaceActivityNavigator with
 * "code" and "message" extras, and onNewIntent hands these to the params' callback.
 */
package com.velvilor.wallet.face.ui;

import android.app.Activity;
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
import com.velvilor.wallet.face.model.FaceAuthParams;
import com.velvilor.wallet.face.tracking.FaceTracker;

import java.util.Map;

public class SPFaceLivenessEntryActivity extends ServiceActivity {

    public static final String TAG = SPFaceLivenessEntryActivity.class.getSimpleName();
    /**
     * Last successful real-name query result; it is set only in the success branch of
     * queryRealNameInfo.
     */
    private SPHomeCztInfoResp realNameResp;

    @NonNull
    public static Intent createIntent(int serviceInstance) {
        Intent pwdRuleIntent = new Intent(AppContext.getInstance().getApplication(), SPFaceLivenessEntryActivity.class);
        pwdRuleIntent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_LIVE_IDENTITY_SERVICE");
        pwdRuleIntent.putExtra("KEY_SERVICE_INSTANCE", serviceInstance);
        return pwdRuleIntent;
    }

    /**
     * Launches with startActivityForResult using the caller's requestCode.
     */
    public static void start(@NonNull final Activity activity, int serviceInstance, int requestCode) {
        Intent intent = new Intent(activity, SPFaceLivenessEntryActivity.class);
        intent.putExtra("KEY_SERVICE_INSTANCE", serviceInstance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.wifipay_pay_entry);
        init();
    }

    private void init() {
        // A value of -1 means no instance was passed, so nothing opens and the screen stays on the
        // entry layout.
        int instance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        if (instance != -1) {
            FaceAuthParams authParams = (FaceAuthParams) ServiceRegistry.getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", instance);
            if (authParams != null) {
                // Type 0 passes isFinished() as the inner-wallet flag and skips the real-name
                // query; types other than 0 and 1 open nothing.
                if (authParams.getType() == 0) {
                    Intent intent = new Intent(this, SPAgreementActivity.class);
                    intent.putExtra("type_key", authParams.getType());
                    intent.putExtra("ticket_key", authParams.getBioassayTicket());
                    intent.putExtra("is_wallet_inner_key", authParams.isFinished());
                    startActivity(intent);
                } else if (authParams.getType() == 1) {
                    queryRealNameInfo();
                }
            }
        }
    }

    private void queryRealNameInfo() {
        int serviceInstance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        final FaceAuthParams authParams = (FaceAuthParams) ServiceRegistry.getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", serviceInstance);
        // init() only calls this method for type 1, but if it is reached with type 0 the agreement
        // opens without a name or certificate number.
        if (authParams.getType() == 0) {
            openAgreement(null, null);
        } else {
            QueryInfosRequest request = new QueryInfosRequest();
            request.addParam("isNeedPaymentTool", "N");
            request.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {
                @Override
                public void onStart(Object tag) {
                    super.onStart(tag);
                    // Dismisses the loading dialog as soon as the request starts.
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(@NonNull final SPHomeCztInfoResp result, Object tag) {
                    // A null or unsuccessful reply falls through with no callback and no
                    // navigation.
                    if (result != null && result.isSuccessful()) {
                        realNameResp = result;
                        // A present resultObject with an empty certNo means the user is not yet
                        // real-named, so the identity check runs first; a null resultObject goes
                        // to the else branch and is reported as an error.
                        if (realNameResp.resultObject != null && TextUtils.isEmpty(realNameResp.resultObject.certNo)) {
                            FaceTracker.trackFaceLiveRealName(SPFaceLivenessEntryActivity.this, SPFaceLivenessEntryActivity.this.getClass().getSimpleName(), authParams.getBioassayTicket(), authParams.getType(), authParams.isFinished());
                            // 未实名
                            final FaceAuthParams authParams = (FaceAuthParams) ServiceRegistry.getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", serviceInstance);
                            final WalletCallbacks.ResultCallback resultCallback = new WalletCallbacks.ResultCallback() {
                                @Override
                                public void onResult(int resultCode, String message, Map<String, Object> extra) {
                                    FaceTracker.trackFaceLiveRealNameResult(SPFaceLivenessEntryActivity.this, SPFaceLivenessEntryActivity.this.getClass().getSimpleName(), String.valueOf(resultCode), message, authParams.getBioassayTicket(), authParams.getType(), authParams.isFinished());
                                    // Code 0 with extras opens the agreement using
                                    // ext_key_real_name and ext_key_cert; a missing key stays null
                                    // and openAgreement then leaves it out of the Intent.
                                    if (resultCode == 0 && extra != null) {
                                        String name = null;
                                        String cardNo = null;
                                        if (extra.get("ext_key_real_name") != null) {
                                            name = extra.get("ext_key_real_name").toString();
                                        }
                                        if (extra.get("ext_key_cert") != null) {
                                            cardNo = extra.get("ext_key_cert").toString();
                                        }
                                        openAgreement(name, cardNo);
                                    } else {
                                        // Any other outcome reports code 2 "取消" to the caller and
                                        // closes this screen.
                                        authParams.getCallback().onResult(2, "取消", null);
                                        finish();
                                    }
                                }
                            };
                            Navigator.checkIdentity(SPFaceLivenessEntryActivity.this, "FaceLive", resultCallback);
                        } else {
                            if (realNameResp.resultObject != null) {
                                // The user is already real-named, so trueName and certNo go
                                // straight to the agreement screen.
                                openAgreement(realNameResp.resultObject.trueName, realNameResp.resultObject.certNo);
                            } else {
                                Logger.d(TAG, "实名信息返回错误");
                                authParams.getCallback().onResult(2, "实名信息返回错误", null);
                                finish();
                            }
                        }
                    }
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                    // Returns false with no tracking and no caller callback.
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
     * Adds the name and certificate number only when they are non-empty, and the type and ticket
     * only when the params are found; the inner-wallet flag is not passed on from here.
     */
    private void openAgreement(String name, String cardNo) {
        int serviceInstance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        final FaceAuthParams authParams = (FaceAuthParams) ServiceRegistry.getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", serviceInstance);
        Intent intent = new Intent(this, SPAgreementActivity.class);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("name_key", name);
        }
        if (!TextUtils.isEmpty(cardNo)) {
            intent.putExtra("cerNo_key", cardNo);
        }
        if (authParams != null) {
            intent.putExtra("type_key", authParams.getType());
            intent.putExtra("ticket_key", authParams.getBioassayTicket());
        }
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int serviceInstance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        final FaceAuthParams authParams = (FaceAuthParams) ServiceRegistry.getService("SERVICE_KEY_LIVE_IDENTITY_SERVICE", serviceInstance);
        if (authParams != null) {
            Bundle b = intent.getExtras();
            // Every launch into this activity shown here puts "code": 2 for cancel, 0 for success.
            int code = (Integer) b.get("code");
            String message = (String) b.get("message");
            // The caller's callback receives the code and message, with null as the extra map.
            authParams.getCallback().onResult(code, message, null);
        }
    }
}
