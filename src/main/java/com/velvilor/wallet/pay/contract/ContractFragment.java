/*
 * Hybrid web fragment for a contract-signing page. Its url argument carries a Base64 "address"
 * query parameter that is decoded into the page address, which is loaded only if BrowserLauncher
 * whitelists it. The page calls back through dispatch: get_parms stores key=value pairs, check_pwd
 * opens a password screen using those pairs, and close_browser reports the signing code to the
 * hosting activity's callback and finishes. The password screen's code and message are passed into
 * the page's JavaScript and kept in fields for that later report.
 */
package com.velvilor.wallet.pay.contract;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.Base64Util;
import com.velvilor.wallet.bindcard.bean.CheckPasswordParams;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.HybridFragment;
import com.velvilor.wallet.bizbase.hybrid.bridge.ActionDispatcher;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.home.code.activity.SPVerifyPasswordActivity;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractFragment extends HybridFragment implements ActionDispatcher {
    /**
     * Set from the password screen's result; read by reportSignResult and updateSignMessage.
     */
    private String code;
    private String msg;
    /**
     * Null until the page calls get_parms, so check_pwd shows an error toast until then.
     */
    private HashMap<String, String> queryParams;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArgUrl();
    }

    private void loadArgUrl() {
        url = (String) args.getSerializable("url");
        // Replaces the raw argument with the decoded address; a url without an address parameter
        // becomes "" and nothing is loaded.
        url = decodeAddressUrl(url);
        loadContractPage();
    }


    private void loadContractPage() {
        if (!TextUtils.isEmpty(url) && webView != null) {
            pageStartTime = System.currentTimeMillis();
            try {
                // A url that is not whitelisted is not loaded, and no message is shown; a
                // URISyntaxException from the check is only printed.
                if (BrowserLauncher.isWhitelistedUrl(url)) {
                    webView.loadUrl(url);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    //解析以&分隔的key=value参数
    private void parseQueryParams(String params) {

        // Each call replaces the whole map. For example, "agreementNo=A1&sessionId=S2" gives
        // agreementNo→A1 and sessionId→S2. The -1 limit keeps a trailing empty value, so "k=" maps
        // k to "", and for "k=a=b" only "a" is kept.
        queryParams = new HashMap<>();
        if (params.contains("&")) {
            String[] split = params.split("&");
            for (String sp : split) {
                String[] param = sp.split("=", -1);
                queryParams.put(param[0], param[1]);
            }
        } else {
            String[] param = params.split("=", -1);
            queryParams.put(param[0], param[1]);
        }
    }


    //base64解密address
    private String decodeAddressUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String address = uri.getQueryParameter("address");
            if (!TextUtils.isEmpty(address)) {
                byte[] b = Base64Util.decode(address);
                // The decoded bytes become a String using the platform default charset.
                return new String(b);
            }
        }
        return "";
    }


    @Override
    public void dispatch(String functionName, String params) {
        super.dispatch(functionName, params);
        if ("check_pwd".equals(functionName)) { //密码验证
            if (queryParams != null) {
                openPasswordVerify();
        } else {
                Toast.makeText(getBaseActivity(), "参数异常", Toast.LENGTH_LONG).show();
            }

        } else if ("close_browser".equals(functionName)) {   //关闭二级页面
            // The result is reported before finish so the hosting activity's callback is reached
            // while the activity is still active.
            reportSignResult();
            getBaseActivity().finish();

        } else if ("auth_login".equals(functionName)) {

        } else if ("get_parms".equals(functionName)) {
            if (!TextUtils.isEmpty(params)) {
                parseQueryParams(params);

            }

        }
    }


    //唤起密码验证页面
    private void openPasswordVerify() {
        CheckPasswordParams checkPasswordParams = new CheckPasswordParams();
        checkPasswordParams.setBizcode("AUTOPAY");
        Intent intent = new Intent(getBaseActivity(), SPVerifyPasswordActivity.class);
        intent.putExtra("bindcardParams", checkPasswordParams);
        if (queryParams != null) {
            if (queryParams.containsKey("agreementNo")) {
                intent.putExtra("agreementNo", queryParams.get("agreementNo"));
            }
            if (queryParams.containsKey("sessionId")) {
                // The page's sessionId value is forwarded under the extra name "session".
                intent.putExtra("session", queryParams.get("sessionId"));
            }
        }
        startActivityForResult(intent, 518518);

    }


    public void updateSignMessage() {
        // CONTRACT_EXIST and SUCCESS both count as signed here; any other code, including null,
        // counts as a failure.
        if ("CONTRACT_EXIST".equals(code) || "SUCCESS".equals(code)) {
            msg = "已签约";
        } else {
            msg = "签约失败";
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code combined with result code 18 is handled; any other result leaves
        // code and msg unchanged.
        if (resultCode == 18 && requestCode == 518518) {
            code = data.getStringExtra("code");
            msg = data.getStringExtra("msg");
            notifyJsResult("checkPasswordForResult", code, msg);
        }
    }


    /**
     * 直接调用js方法
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void notifyJsResult(String methodName, String code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, methodName checkPasswordForResult with code SUCCESS and msg ok gives
        // javascript:checkPasswordForResult({"code":"SUCCESS","msg":"ok"}).
        String param = "javascript:" + methodName + "(" + data.toString() + ")";
        Logger2.log("COMMON_TAG", param);
        // Before KitKat the script runs through loadUrl; from KitKat on, evaluateJavascript is
        // used and its return value is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(param);

        } else {
            webView.evaluateJavascript(param, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    private void reportSignResult() {
        SPHybridActivity activity = (SPHybridActivity) getBaseActivity();
        if (activity != null && activity.callback != null && activity != null) {
            Logger2.log("COMMON_TAG", "回调商户==" + code);
            // SUCCESS goes to onEvent with a signed message, and CONTRACT_EXIST goes to onEvent
            // with an agreement-exists message. Any other code, including null when no password
            // result arrived, goes to onError.
            if ("SUCCESS".equals(code)) {
                msg = "已签约";
                activity.callback.onEvent(code, msg);
            } else if ("CONTRACT_EXIST".equals(code)) {
                msg = "协议已存在";
                activity.callback.onEvent(code, msg);
            } else {
                msg = "签约失败";
                activity.callback.onError(code, msg);
            }
        }
    }


}
