/*
 * Activity that the WeChat SDK opens to deliver its responses. It passes each incoming intent to
 * the SDK and turns the response into a PayPalResp using this SDK's codes. It then broadcasts that
 * result inside the app to PaymentManager's receiver and finishes. The app id comes from
 * AppConfig, which PaymentManager.setAppId2 fills, so that call must happen before a result
 * arrives. Both creation and onNewIntent pass the intent to handleIntent, so a result that reaches
 * an instance already running is still handled.
 */
package com.zaltedex.aggregate.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltedex.aggregate.AggregateResourceIds.StringIds;
import com.zaltedex.aggregate.core.AggregateLog;
import com.zaltedex.aggregate.core.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * pay result
 */
public class PaymentActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty configured app id is replaced by an empty string before the API object
        // is created.
        wxApi = WXAPIFactory.createWXAPI(this,
        TextUtils.isEmpty(AppConfig.getInstance().getAppId()) ?
        "" : AppConfig.getInstance().getAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent keeps getIntent in step with the newest result intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);//必须调用此句话
    }

    // 微信请求回调
    @Override
    public void onReq(BaseReq baseReq) {
        AggregateLog.verbose("sdp_aggregate == 微信发送消息 onReq ：req.getType()=%s", baseReq.getType());
        // Only in debug mode, a request of type 4 is answered with a fake result: code 100 and the
        // sign-finished text. It is broadcast the same way as in onResp.
        if(AppConfig.debugMode && baseReq.getType() == 4){
            PayPalResp resp = new PayPalResp();
            resp.errCode = 100;
            resp.errMsg = getString(StringIds.sign_finish);
            Intent intent = new Intent();
            intent.setAction(PaymentManager.FILTER_RESULT_RECEIVER);
            intent.setPackage(getPackageName());
            intent.putExtra("payresult", resp);
            sendBroadcast(intent);
            finish();
        }
    }

    // 微信支付回调
    @Override
    public void onResp(BaseResp baseResp) {
        AggregateLog.verbose("sdp_aggregate == 微信支付回调：errCode=%s,errStr=%s", baseResp.errCode, baseResp.errStr);
        PayPalResp resp = new PayPalResp();
        // For the pay response, error codes other than the three handled here leave resp's code
        // and message as PayPalResp constructs them, and the result is still broadcast.
        if (baseResp.getType() == 5) {
            if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){                // 支付成功
                resp.errCode = 0;
                resp.errMsg = getString(StringIds.pay_success);
            }else if(baseResp.errCode == BaseResp.ErrCode.ERR_COMM){        // 失败
                resp.errCode = -2;
                resp.errMsg = getString(StringIds.pay_fail);
            } else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){// 取消
                resp.errCode = -3;
                resp.errMsg = getString(StringIds.pay_cancel);
            }
        } else  if (baseResp.getType() == 26) {
            // For the business-view response, the ext message and business type are packed into
            // one extdata string, and the SDK's error code and text are passed through without
            // mapping.
            WXOpenBusinessView.Resp response = (WXOpenBusinessView.Resp) baseResp;
            resp.extdata = String.format("nextMsg=%snbusinessType=%s", response.extMsg,
                        response.businessType);
            resp.errCode = baseResp.errCode;
            resp.errMsg  = baseResp.errStr;
            AggregateLog.verbose("sdp_aggregate == 支付分回调:extMsg=%s", response.extMsg);
        } else if (baseResp.getType() == 25) {
            WXOpenBusinessWebview.Resp response1 = (WXOpenBusinessWebview.Resp) baseResp;
            resp.extdata = response1.resultInfo;
            // Signing results use the same 0 / -2 / -3 scheme as payments, but with the signing
            // texts; an auth-denied response also counts as a failure.
            if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){                // 签约成功
                resp.errCode = 0;
                resp.errMsg = getString(StringIds.sign_success);
            }else if(baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED
                    || baseResp.errCode == BaseResp.ErrCode.ERR_COMM){      // 失败
                resp.errCode = -2;
                resp.errMsg = getString(StringIds.sign_fail);
            } else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){// 取消
                resp.errCode = -3;
                resp.errMsg = getString(StringIds.sign_cancel);
            }
            AggregateLog.verbose("sdp_aggregate == wx纯签约回调:resultInfo=%s,businessType=%s", response1.resultInfo,
                    response1.businessType);
        }
        Intent intent = new Intent();
        intent.setAction(PaymentManager.FILTER_RESULT_RECEIVER);
        // setPackage limits the broadcast to this app, which matches the non-exported receiver
        // registered in PaymentManager.pay.
        intent.setPackage(getPackageName());
        intent.putExtra("payresult", resp);
        sendBroadcast(intent);
        PaymentActivity.this.finish();
        // Turns off the transition animation so the activity closes without any visible change.
        overridePendingTransition(0, 0);
    }
}
