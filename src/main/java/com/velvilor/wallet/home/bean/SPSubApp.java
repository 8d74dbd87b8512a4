/*
 * Describes one wallet entry: server fields, built-in defaults for deposit, transfer and withdraw,
 * and H5 extras parsed from extInfo. The three factory methods each return a fresh native,
 * login-required entry with a fixed order and fallback icon, leaving the receiver untouched.
 * setSubAppType copies h5Type, noDuty and noDutyCompany out of the H5_PARAM JSON string into
 * top-level fields.
 */
package com.velvilor.wallet.home.bean;

import android.text.TextUtils;

import com.velvilor.wallet.R;

import java.io.Serializable;

import org.json.JSONObject;

public class SPSubApp implements Serializable {
    private static final long serialVersionUID = 7326770738965110364L;
    public String activityIconUrl;
    public ExtInfo extInfo;
    public String iconShowType;
    public String iconUrl;
    public String id;
    public String indexIconUrl;
    public String isMoreApp; //更多应用
    public String name;
    public String needLogin;
    public String orderBy;
    public String subAppType;
    public String subAppTypeUrl;
    public String subTitle;

    /**
     * These start as empty strings and keep that value unless setSubAppType finds the matching
     * key.
     */
    public String h5Type = "";
    public String noDuty = "";
    public String noDutyCompany = ""; // 责任公司
    /**
     * Stays -1 until a factory assigns a drawable resource id.
     */
    public int defaultIcon = -1; // 默认图标



    public class ExtInfo implements Serializable {
        private static final long serialVersionUID = -127300284875336542L;
        public String NATIVE_PARAM;
        public String H5_PARAM;
        public String DISCLAIMER;

    }

    /**
     * Order "1"; transfer and withdraw follow as "2" and "3", stored as strings.
     */
    public SPSubApp newDepositSubApp() {
        SPSubApp subApp = new SPSubApp();
        subApp.subAppTypeUrl = SPActionType.DEPOSIT.getAction();
        subApp.name = "充值";
        subApp.defaultIcon = R.drawable.wifipay_wallet_deposit_default_icon;
        subApp.orderBy = "1";
        setDefaultAttribute(subApp);
        return subApp;
    }

    public SPSubApp newTransferSubApp() {
        SPSubApp subApp = new SPSubApp();
        subApp.subAppTypeUrl = SPActionType.TRANSFER.getAction();
        subApp.name = "转账";
        subApp.orderBy = "2";
        subApp.defaultIcon = R.drawable.wifipay_wallet_transfer_default_icon;
        setDefaultAttribute(subApp);
        return subApp;
    }

    public SPSubApp newWithDrawSubApp() {
        SPSubApp subApp = new SPSubApp();
        subApp.subAppTypeUrl = SPActionType.WITHDRAW.getAction();
        subApp.name = "提现";
        subApp.orderBy = "3";
        subApp.defaultIcon = R.drawable.wifipay_wallet_withdraw_default_icon;
        setDefaultAttribute(subApp);
        return subApp;
    }

    /**
     * Shared by all three factories so the built-in entries agree on login and type.
     */
    private void setDefaultAttribute(SPSubApp subApp) {
        subApp.needLogin = "Y";
        subApp.subAppType = "NATIVE";
    }

    /**
     * 特殊H5处理
     */
    public static void setSubAppType(SPSubApp app) {
        // Without extInfo, or with an empty H5_PARAM, nothing changes.
        if (null != app.extInfo) {
            try {
                ExtInfo extInfo = app.extInfo;
                if (!TextUtils.isEmpty(extInfo.H5_PARAM)) {
                    // Example: {"h5Type":"a"} sets only h5Type; the other two fields stay empty.
                    JSONObject json = new JSONObject(extInfo.H5_PARAM);
                    if (json.has("h5Type")) {
                        app.h5Type = json.getString("h5Type");
                    }
                    if (json.has("noDuty")) {
                        app.noDuty = json.getString("noDuty");
                    }

                    if (json.has("noDutyCompany")) {
                        app.noDutyCompany = json.getString("noDutyCompany");
                    }
                }
            } catch (Exception e) {
                // Malformed JSON lands here; fields copied before the failure keep their new
                // values.
                e.printStackTrace();
            }
        }
    }
}
