/*
 * Static helpers that turn a payment entry Intent into data the payment flow uses. They tell apart
 * an explicit action from a matching deep-link URI, and they pick a bind-card title from the
 * card-binding scene. The PreOrderRespone builders come in three kinds. One copies caller fields
 * from a serialized CashierRequest onto a serialized pre-order. One Base64-decodes URI query
 * parameters, and one reads a JSON string extra. None of them keeps state between calls.
 */
package com.velvilor.wallet.pay.entry;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velvilor.core.util.Base64Util;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.common.walletsdk_common.common.CashierRequest;
import com.velvilor.wallet.pay.business.PayActions;

import org.json.JSONObject;

public class PayEntryHelper {

    /**
     * 是否信用卡支付
     */
    public static boolean isCreditCardType(final String cardType) {
        // Case-insensitive, so "cr" also counts, and a null type returns false.
        return "CR".equalsIgnoreCase(cardType);
    }

    public static String getBindCardTitle(BaseActivity activity, SPBindCardParam bindCardParam) {
        // A null param gets the unknown-type title; the scene comparisons are exact and
        // case-sensitive, so "Withdraw" or a null scene falls through to the generic bind-card
        // title.
        if (bindCardParam == null) {
            return activity.getString(R.string.wifipay_unknown_type);
        }

        if (TextUtils.equals(bindCardParam.getBindCardScene(), "deposit")) {
            return activity.getString(R.string.wifipay_deposit_title);
        } else if (TextUtils.equals(bindCardParam.getBindCardScene(), "transfer")) {
            return activity.getString(R.string.wifipay_transfer_title);
        } else if (TextUtils.equals(bindCardParam.getBindCardScene(), "withdraw")) {
            return activity.getString(R.string.wifipay_withdraw_title);
        } else if (TextUtils.equals(bindCardParam.getBindCardScene(), "new_pay")) {
            return activity.getString(R.string.wifipay_callpay_title);
        }

        return activity.getString(R.string.wifipay_bindcard_title);
    }

    /**
     * 获取数据来源
     */
    public static String getEntrySource(Intent intent) {
        // Returned when the intent is null or matches neither entry form.
        String entrySource = "unknow";
        if (intent != null) {
            // The action is checked first, so an intent carrying both the action and a matching
            // URI counts as from_action.
            if (PayActions.OPENSDK_SEND_PAY_REQ_ACTION.equals(intent.getAction())) {
                return "from_action";
            } else {
                //Uri
                Uri uri = intent.getData();
                // Scheme, host and path must all match exactly; a path of "/payentry/" does not
                // match.
                if (uri != null && "wkpay".equals(uri.getScheme()) && "opensdk".equals(uri.getHost())
                        && "/payentry".equals(uri.getPath())) {
                    return "from_deep_link";
                }
            }
        }
        return entrySource;
    }

    public static PreOrderRespone mergeCashierRequest(Intent intent) {
        // The intent must carry extras, since both values are read from getExtras() without a null
        // check.
        PreOrderRespone preOrder = (PreOrderRespone) intent.getExtras()
                .getSerializable("param");
        CashierRequest request = (CashierRequest) intent.getExtras()
                .getSerializable("request");
        // When either object is missing, preOrder comes back unchanged, which may be null.
        if (request != null && preOrder != null) {
            // These four fields are always overwritten from the request, even with null, while
            // sign, ext and mext replace the pre-order's values only when the request's value is
            // non-empty.
            preOrder.setScheme(request.getScheme());
            preOrder.setmPackage(request.getmPackage());
            preOrder.setIsRedpacket(request.getIsRedpacket());
            preOrder.setTimestamp(request.getTimestamp());
            if (!TextUtils.isEmpty(request.getSign())) {
                preOrder.setSign(request.getSign());
            }

            if (!TextUtils.isEmpty(request.getExt())) {
                preOrder.setExt(request.getExt());
            }
            if (!TextUtils.isEmpty(request.getMext())) {
                preOrder.setMext(request.getMext());
            }
        }
        return preOrder;
    }

    public static PreOrderRespone parseUriPreOrder(Intent intent) {
        // Stays null when there is no intent or the intent has no data URI.
        PreOrderRespone preOrderRequest = null;
        if (intent != null && intent.getData() != null) {

            preOrderRequest = new PreOrderRespone();
            Uri uri = intent.getData();
            String appId = uri.getQueryParameter("appId");
            // Each present parameter is Base64-decoded and the bytes turned into a String with the
            // platform default charset; absent or empty parameters leave the field unset.
            if (!TextUtils.isEmpty(appId)) preOrderRequest.setAppId(new String(Base64Util.decode(appId)));
            String mchId = uri.getQueryParameter("mchId");
            if (!TextUtils.isEmpty(mchId)) preOrderRequest.setMchId(new String(Base64Util.decode(mchId)));
            String nonceStr = uri.getQueryParameter("nonceStr");
            if (!TextUtils.isEmpty(nonceStr)) preOrderRequest.setNonceStr(new String(Base64Util.decode(nonceStr)));
            String sign = uri.getQueryParameter("sign");
            if (!TextUtils.isEmpty(sign)) preOrderRequest.setSign(new String(Base64Util.decode(sign)));
            String prepayId = uri.getQueryParameter("prepayId");
            if (!TextUtils.isEmpty(prepayId)) preOrderRequest.setPrepayId(new String(Base64Util.decode(prepayId)));
            String signType = uri.getQueryParameter("signType");
            if (!TextUtils.isEmpty(signType)) preOrderRequest.setSignType(new String(Base64Util.decode(signType)));
            String type = uri.getQueryParameter("tradeType");
            // tradeType is the only parameter stored as-is without Base64 decoding.
            if (!TextUtils.isEmpty(type)) preOrderRequest.setTradeType(type);
            String scheme = uri.getQueryParameter("scheme");
            if (!TextUtils.isEmpty(scheme)) preOrderRequest.setScheme(new String(Base64Util.decode(scheme)));
            String mPackage = uri.getQueryParameter("mPackage");
            if (!TextUtils.isEmpty(mPackage)) preOrderRequest.setmPackage(new String(Base64Util.decode(mPackage)));
            String isRedpacket = uri.getQueryParameter("isRedpacket");
            if (!TextUtils.isEmpty(isRedpacket)) preOrderRequest.setIsRedpacket(new String(Base64Util.decode(isRedpacket)));
            String payResult = uri.getQueryParameter("payResult");
            if (!TextUtils.isEmpty(payResult)) preOrderRequest.setPayResult(new String(Base64Util.decode(payResult)));
            String timestamp = uri.getQueryParameter("timestamp");
            if (!TextUtils.isEmpty(timestamp)) preOrderRequest.setTimestamp(new String(Base64Util.decode(timestamp)));
        }
        return preOrderRequest;
    }

    public static PreOrderRespone parseExtPreOrder(Intent data) {
        PreOrderRespone extra = null;
        if (data != null) {
            // A non-null intent always yields an object; a missing or empty ext extra leaves it
            // with no fields set.
            extra = new PreOrderRespone();
            String ext = data.getStringExtra("ext");
            if (!TextUtils.isEmpty(ext)) {
                try {
                    JSONObject jsonObject = new JSONObject(ext);
                    // optString returns an empty string for a missing key, so every field is set
                    // once parsing succeeds, and absent keys become empty strings.
                    extra.setAppId(jsonObject.optString("appId"));
                    extra.setMchId(jsonObject.optString("mchId"));
                    extra.setNonceStr(jsonObject.optString("nonceStr"));
                    extra.setPrepayId(jsonObject.optString("prepayId"));
                    extra.setSign(jsonObject.optString("sign"));
                    extra.setSignType(jsonObject.optString("signType"));
                    extra.setTradeType(jsonObject.optString("tradeType"));
                    extra.setScheme(jsonObject.optString("scheme"));
                    extra.setmPackage(jsonObject.optString("mPackage"));
                    extra.setIsRedpacket(jsonObject.optString("isRedpacket"));
                    extra.setTimestamp(jsonObject.optString("timestamp"));
                    extra.setExt(jsonObject.optString("ext"));
                    extra.setMext(jsonObject.optString("mext"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return extra;
    }
}
