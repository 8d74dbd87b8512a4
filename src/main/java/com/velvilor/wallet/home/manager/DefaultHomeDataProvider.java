/*
 * Builds home-page response objects in memory, each filled with a fixed set of entries, through a
 * lazily created singleton. Every call constructs new response, list and entry objects, so one
 * caller's changes never reach another caller's result.
 */
package com.velvilor.wallet.home.manager;

import com.velvilor.wallet.home.bean.SPCategoryBean;
import com.velvilor.wallet.home.bean.SPSubApp;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;
import com.velvilor.wallet.home.homepage.bean.SPHomeInfoResp;

import java.util.ArrayList;

public class DefaultHomeDataProvider {
    //单例
    private static DefaultHomeDataProvider instance;

    private DefaultHomeDataProvider() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create their
     * own instance.
     */
    public static synchronized DefaultHomeDataProvider getInstance() {
        if (instance == null) {
            instance = new DefaultHomeDataProvider();
        }
        return instance;
    }

    /**
     * Returns a response with one category holding three sub-apps in fixed order: deposit,
     * transfer, then withdraw. Only categoryList is set on the result object; its other fields
     * keep their defaults.
     */
    public SPHomeInfoResp createDefaultHomeInfo() {
        SPHomeInfoResp baseBean = new SPHomeInfoResp();
        baseBean.resultObject = new SPHomeInfoResp.ResultObject();
        baseBean.resultObject.categoryList = new ArrayList<>();
        SPCategoryBean categoryBean = new SPCategoryBean();
        categoryBean.subAppList = new ArrayList<>();
        categoryBean.subAppList.add(new SPSubApp().newDepositSubApp());
        categoryBean.subAppList.add(new SPSubApp().newTransferSubApp());
        categoryBean.subAppList.add(new SPSubApp().newWithDrawSubApp());
        baseBean.resultObject.categoryList.add(categoryBean);
        return baseBean;
    }

    /**
     * Returns five application elements in fixed order (bill, money, card, deposit, withdraw).
     * listPay is set to an empty list rather than left null, so callers can iterate it without a
     * null check.
     */
    public SPApplicationResp createDefaultApplicationResp() {
        SPApplicationResp applicationResp = new SPApplicationResp();
        applicationResp.resultObject = new SPApplicationResp.ResultObject();
        applicationResp.resultObject.elementList = new ArrayList<>();
        applicationResp.resultObject.elementList.add(new SPApplicationBean().newAppBeanBill());
        applicationResp.resultObject.elementList.add(new SPApplicationBean().newAppBeanMoney());
        applicationResp.resultObject.elementList.add(new SPApplicationBean().newAppBeanCard());
        applicationResp.resultObject.elementList.add(new SPApplicationBean().newAppBeanMoneyDeposit());
        applicationResp.resultObject.elementList.add(new SPApplicationBean().newAppBeanMoneyWithdraw());
        applicationResp.resultObject.listPay = new ArrayList<>();
        return applicationResp;
    }
}
