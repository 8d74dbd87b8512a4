/*
 * Serializable description of one wallet home-page service entry: display name, pageType category,
 * web and native targets, icon URLs, a needLogin flag and an orderBy sort key. Server lists of
 * these arrive in SPApplicationResp.ResultObject.elementList. There, newOrderBy sorts them by
 * orderBy, and SPHomeHeadView routes them by pageType and reads iconUrl and elementName for its
 * slots. The factory methods build local entries whose defaultIcon and clickDefaultIcon hold
 * drawable resource IDs instead of the -1 default.
 */
package com.velvilor.wallet.home.homepage.bean;

import com.velvilor.wallet.R;

import java.io.Serializable;

public class SPApplicationBean implements Serializable {
    /**
     * Fixed stream version; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -186000989726955672L;

    /**
     * 服务名称
     */
    public String elementName;
    /**
     * 服务类型
     */
    public String pageType;
    /**
     * 服务标题
     */
    private String elementTitle;
    /**
     * 跳转路径
     */
    public String h5Url;
    /**
     * 跳转小图标
     */
    public String iconUrl;
    /**
     * 点击小图标
     */
    public String clickIconUrl;
    /**
     * native跳转路径
     */
    public String nativeUrl;
    /**
     * 是否需要登录
     */
    public String needLogin;
    /**
     * 页面显示顺序
     */
    public int orderBy;

    /**
     * 分组背景图URL
     */
    public String subIconUrl;

    /**
     * timestamp
     */
    public long timestamp;


    /**
     * 分组说明标题
     */
    public String subTitle;

    /**
     * 默认显示icon
     */
    public int defaultIcon = -1;

    /**
     * 点击时默认显示icon
     */
    public int clickDefaultIcon = -1;

    /**
     * Builds a fresh WALLET_INDEX entry that needs login and opens a native action. It reads
     * nothing from the receiver, so any instance can serve as the factory. iconUrl, h5Url and the
     * titles stay null, and orderBy 1 puts it first among the three WALLET_INDEX factory entries.
     */
    public SPApplicationBean newAppBeanBill() {
        SPApplicationBean bean = new SPApplicationBean();
        bean.elementName = "账单";
        bean.pageType = "WALLET_INDEX";
        bean.needLogin = "Y";
        bean.defaultIcon = R.drawable.wifipay_home_header_bill_n;
        bean.clickDefaultIcon = R.drawable.wifipay_home_header_bill_p;
        bean.orderBy = 1;
        bean.nativeUrl = "com.openpay.action.WP_WALLETBILL";
        return bean;
    }

    /**
     * With orderBy 2, sorting places this entry between the bill entry (1) and the card entry (3).
     */
    public SPApplicationBean newAppBeanMoney() {
        SPApplicationBean bean = new SPApplicationBean();
        bean.elementName = "零钱";
        bean.needLogin = "Y";
        bean.pageType = "WALLET_INDEX";
        bean.defaultIcon = R.drawable.wifipay_home_header_remain_n;
        bean.clickDefaultIcon = R.drawable.wifipay_home_header_remain_p;
        bean.orderBy = 2;
        bean.nativeUrl = "com.openpay.action.WP_REMAIN";
        return bean;
    }

    /**
     * orderBy 3 makes this entry last after newOrderBy, matching the third drawable in
     * SPHomeHeadView's defaultIcons.
     */
    public SPApplicationBean newAppBeanCard() {
        SPApplicationBean bean = new SPApplicationBean();
        bean.elementName = "银行卡";
        bean.needLogin = "Y";
        bean.pageType = "WALLET_INDEX";
        bean.defaultIcon = R.drawable.wifipay_home_header_bankcard_n;
        bean.clickDefaultIcon = R.drawable.wifipay_home_header_bankcard_p;
        bean.orderBy = 3;
        bean.nativeUrl = "com.openpay.action.WP_BANKMANAGE";
        return bean;
    }

    /**
     * A WALLET_MONEY entry, so SPHomeHeadView.bindResponse routes it into listAlipay rather than
     * into the header slots.
     */
    public SPApplicationBean newAppBeanMoneyDeposit() {
        SPApplicationBean bean = new SPApplicationBean();
        bean.elementName = "充值";
        bean.needLogin = "Y";
        bean.pageType = "WALLET_MONEY";
        bean.defaultIcon = R.drawable.wifipay_deposit;
        bean.clickDefaultIcon = R.drawable.wifipay_home_header_bankcard_p;
        bean.orderBy = 1;
        bean.nativeUrl = "com.openpay.action.WP_DEPOSIT";
        return bean;

    }

    /**
     * Shares orderBy 1 with the deposit entry; Collections.sort is stable, so after newOrderBy the
     * two keep whatever relative order they had in the list.
     */
    public SPApplicationBean newAppBeanMoneyWithdraw() {
        SPApplicationBean bean = new SPApplicationBean();
        bean.elementName = "提现";
        bean.needLogin = "Y";
        bean.pageType = "WALLET_MONEY";
        bean.defaultIcon = R.drawable.wifipay_withdraw;
        bean.clickDefaultIcon = R.drawable.wifipay_home_header_bankcard_p;
        bean.orderBy = 1;
        bean.nativeUrl = "com.openpay.action.WP_WITHDRAW";
        return bean;

    }

    /**
     * Lists every field, including the private elementTitle, which has no other accessor here; the
     * label reads ApplicationBean rather than the class name.
     */
    @Override
    public String toString() {
        return "ApplicationBean{" +
                "elementName='" + elementName + '\'' +
                ", pageType='" + pageType + '\'' +
                ", elementTitle='" + elementTitle + '\'' +
                ", h5Url='" + h5Url + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", clickIconUrl='" + clickIconUrl + '\'' +
                ", nativeUrl='" + nativeUrl + '\'' +
                ", needLogin='" + needLogin + '\'' +
                ", orderBy=" + orderBy +
                ", subIconUrl='" + subIconUrl + '\'' +
                ", timestamp=" + timestamp +
                ", subTitle='" + subTitle + '\'' +
                ", defaultIcon=" + defaultIcon +
                ", clickDefaultIcon=" + clickDefaultIcon +
                '}';
    }
}
