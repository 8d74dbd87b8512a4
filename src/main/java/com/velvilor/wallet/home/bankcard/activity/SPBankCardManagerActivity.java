/*
 * Shows the user's bank card list and starts the add-card flow. onCreate builds a
 * BankCardListPresenter and asks AdvertLoader for an advert, which is handed back to the
 * presenter; every onStart re-runs the presenter's load. The presenter reports back through
 * showCardList, which stores the needVerify and signOnly flags that later steer startBindCard.
 * startBindCard either asks the server which signing route to use, then follows the H5 flow (card
 * token request, then a web page) or native signing, or it goes straight to native signing when
 * signOnly is set. Network errors on either request fall back to BindCardSigner.
 */
package com.velvilor.wallet.home.bankcard.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bindcard.business.BindCardSigner;
import com.velvilor.wallet.bindcard.presenter.BankCardListPresenter;
import com.velvilor.wallet.bindcard.utils.BindCardTracker;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.ServerUrlConfig;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.widget.AdvertListener;
import com.velvilor.wallet.home.bankcard.request.CardTokenRequest;
import com.velvilor.wallet.home.bankcard.request.RouteH5SignRequest;
import com.velvilor.wallet.home.bankcard.response.SPBindCardEntryResp;
import com.velvilor.wallet.home.bankcard.response.SPBindCardH5KeyResp;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;
import com.velvilor.wallet.user.response.SPQueryHpsCardResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡列表
 */
public class SPBankCardManagerActivity extends BaseActivity {

    /**
     * Created in onCreate and used by every later step, so no other method here may run before
     * onCreate.
     */
    private BankCardListPresenter cardPresenter;
    /**
     * Set by showCardList. When true, startBindCard skips the route request and goes straight to
     * native signing. It stays false until the presenter has called showCardList.
     */
    private boolean signOnly;
    /**
     * Set by showCardList. It picks the verify tag sent to native signing and, on success, decides
     * whether a pay-password setup follows.
     */
    private boolean needVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_bank_list);
        setTitleName(getString(R.string.wifipay_bank_card));

        // The presenter must be built and its views initialised before the advert callback can
        // call showAdvert on it.
        cardPresenter = new BankCardListPresenter(this);
        cardPresenter.initViews();

        // The advert arrives through a callback; showPosition is ignored and only the detail is
        // passed to the presenter.
        final AdvertLoader advertLoader = new AdvertLoader(this, new AdvertListener() {
            @Override
            public void onAdvertLoaded(String showPosition, SPAdvertDetail advertDetail) {
                cardPresenter.showAdvert(advertDetail);
            }
        });
        advertLoader.loadAdvertByCode(AdvertLoader.android19Code);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every onStart means the list is fetched again each time this screen comes
        // back into view.
        refreshCards();
    }

    private void refreshCards() {
        // Any exception from the presenter's load is caught here. The presenter then gets a null
        // result and the list is redrawn, instead of the exception leaving onStart.
        try {
            cardPresenter.onStart();
        } catch (Exception e) {
            cardPresenter.onCardsResult(null);
            cardPresenter.refreshList();
        }
    }

    /**
     * @param needVerify    是否需要实名
     * @param signOnly      是否只需要签约流程
     */
    public void showCardList(SPQueryHpsCardResp cardsResponse, boolean needVerify, boolean signOnly) {
        // Both flags are stored first, so a later tap on add-card sees the values from the latest
        // card query.
        this.needVerify = needVerify;
        this.signOnly = signOnly;

        clearDialogs();
        // A null response is replaced by an empty one, so this path never passes null to the
        // presenter; refreshCards is where null is passed.
        if (cardsResponse == null) {
            cardsResponse = new SPQueryHpsCardResp();
        }
        Logger2.debug("dev", cardsResponse.resultObject.toString() + "");
        cardPresenter.onCardsResult(cardsResponse);
    }

    /**
     * Entry point for adding a card. The tracker event is sent on both paths; what follows depends
     * on signOnly as set by the last showCardList call.
     */
    public void startBindCard() {
        BindCardTracker.trackAddCard(this, getClass().getSimpleName(),
                BindCardTracker.joinKeys(AppInfo.getAppId(), "bindcard", "5.0.3", null));
        if (!signOnly) {
            RouteH5SignRequest request = new RouteH5SignRequest();

            // reqTime is the current time in milliseconds as a decimal string.
            request.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
            request.buildNetCall().execute(new GenericNetCallback<SPBindCardEntryResp>() {
                @Override
                public void onSuccess(@NonNull SPBindCardEntryResp response, Object extra) {
                    handleResponse(response, extra);
                }

                @Override
                public void onStart(Object extra) {
                    super.onStart(extra);
                    dismissLoadingDialog();
                }

                // Reports the outcome with the signWay tag from buildResultMap, then routes the
                // flow. A signWay equal to the empty string opens the H5 flow; any other value,
                // null included, starts native signing. A failed response, or one without
                // resultObject, goes no further than the report.
                public void handleResponse(@NonNull SPBindCardEntryResp response, Object extra) {
                    //埋点上报
                    HashMap<String, String> map = buildResultMap(response.resultCode, response.resultMessage, response.resultObject);
                    AnalyticsReporter.sendEventAsync(AppContext.getInstance().getApplication(), "", map, 3);

                    if (response.isSuccessful() && response.resultObject != null) {
                        if (TextUtils.equals("", response.resultObject.signWay)) {
                            openH5BindCard();
                        } else {
                            startSignFlow();
                        }
                    }

                }

                // On a request error the outcome is reported with signWay "NATIVE", since the
                // result is null. BindCardSigner then takes over with no prefilled data and the
                // BINDCARD cashier type, and the callback returns true.
                @Override
                public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                    //埋点上报
                    HashMap<String, String> map = buildResultMap(error.getCode(), error.getMessage(), (SPBindCardEntryResp.ResultObject) null);
                    AnalyticsReporter.sendEventAsync(AppContext.getInstance().getApplication(), "", map, 3);

                    BindCardSigner signer = new BindCardSigner(SPBankCardManagerActivity.this);
                    signer.bindCard(null, SPCashierType.BINDCARD.getType(), false);

                    return true;
                }

                @Override
                public void onCancel(Object extra) {
                    super.onCancel(extra);
                    clearDialogs();
                }

            });

            // This return keeps the signOnly path below from also starting after the request is
            // sent.
            return;
        }

        startSignFlow();
    }

    /**
     * 启动native签约
     */
    private void startSignFlow() {
        // Native signing parameters. needVerify true sends bindcard_need_verify and false sends
        // bindcard_no_verify; the scene and biz code are fixed.
        SPBindCardParam bindCardParam = new SPBindCardParam();
        bindCardParam.setBindcardVerify(needVerify ? "bindcard_need_verify" : "bindcard_no_verify");
        bindCardParam.setBindCardScene("bindcard");
        bindCardParam.setBizCode("sign");

        Navigator.bindCard(SPBankCardManagerActivity.this, bindCardParam, new WalletCallbacks.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg, Map<String, Object> result) {
                // Only resultCode 0 is acted on; any other code ends here with no message.
                if (resultCode == 0) {
                    // When verification is needed, success only shows the success text through
                    // showErrorMessage.
                    if (needVerify) {
                        //不用设置支付密码
                        showErrorMessage(getResources().getString(R.string.wifipay_bindcard_success));
                    } else {
                        // Without verification, the BindCardResponse under KEY_CALLBACK_DATA
                        // carries the request number for setting the pay password. A null map or
                        // an object of another type skips that step.
                        if (result != null) {
                            Object object = result.get("KEY_CALLBACK_DATA");
                            if (object instanceof BindCardResponse) {
                                BindCardResponse response = (BindCardResponse) object;
                                SetPasswordHelper setPasswordHelper = new SetPasswordHelper();
                                // getBindCardDoSignResp() and its resultObject must both be
                                // non-null here for the request number to be read.
                                setPasswordHelper.setRequestNo(response.getBindCardDoSignResp().resultObject.setPayPwdRequestNo);
                                setPasswordHelper.startSetPassword(SPBankCardManagerActivity.this, new SetPasswordHelper.Callback2() {
                                    @Override
                                    public void onSuccess(Object oResponse) {

                                    }

                                    @Override
                                    public void onFailure(ErrorInfo error) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        }, false);
    }

    /**
     * 启动H5绑卡流程
     */
    private void openH5BindCard() {
        // Requests a token that the H5 bind page receives as requestTokenNo. The source is the
        // BINDCARD cashier type and the channel is app_h5.
        CardTokenRequest cardTokenRequest = new CardTokenRequest();
        cardTokenRequest.addParam("bindCardSource", SPCashierType.BINDCARD.getType());
        cardTokenRequest.addParam("channel", "app_h5");

        cardTokenRequest.buildNetCall().execute(new GenericNetCallback<SPBindCardH5KeyResp>() {
            @Override
            public void onSuccess(@NonNull SPBindCardH5KeyResp response, Object extra) {
                handleResponse(response, extra);
            }

            @Override
            public void onStart(Object extra) {
                super.onStart(extra);
                dismissLoadingDialog();
            }

            // Reports only the code and message, with no signWay. On success it appends the token
            // to the configured BindCard URL, so token T1 gives the base URL plus
            // "?requestTokenNo=T1", and opens that URL through BrowserLauncher.
            public void handleResponse(@NonNull SPBindCardH5KeyResp response, Object extra) {
                //埋点上报
                HashMap<String, String> map = new HashMap<>();
                map.put("resultCode", response.resultCode);
                map.put("resultMessage", response.resultMessage);

                AnalyticsReporter.sendEventAsync(AppContext.getInstance().getApplication(), "", map, 3);

                if (response.isSuccessful() && response.resultObject != null) {
                    String url = ServerUrlConfig.getInstance().getUrl("BindCard") +
                            "?requestTokenNo=" + response.resultObject.requestTokenNo;

                    BrowserLauncher.openUrl(SPBankCardManagerActivity.this, url);
                }
            }

            // On error, the same BindCardSigner fallback as the route request runs, but this
            // callback returns false.
            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object extra) {
                //埋点上报
                HashMap<String, String> map = new HashMap<>();
                map.put("resultCode", error.getCode());
                map.put("resultMessage", error.getMessage());

                AnalyticsReporter.sendEventAsync(AppContext.getInstance().getApplication(), "", map, 3);

                BindCardSigner signer = new BindCardSigner(SPBankCardManagerActivity.this);
                signer.bindCard(null, SPCashierType.BINDCARD.getType(), false);

                return false;
            }

            @Override
            public void onCancel(Object extra) {
                super.onCancel(extra);
                clearDialogs();
            }
        });
    }

    /**
     * Builds the analytics map for the route request. signWay defaults to "NATIVE" and is replaced
     * only by a non-empty value. A null result or signWay "" gives "NATIVE"; signWay "ABC" gives
     * "ABC".
     */
    private HashMap<String, String> buildResultMap(String code, String msg, SPBindCardEntryResp.ResultObject result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resultCode", code);
        map.put("resultMessage", msg);
        String value = "NATIVE";
        if (result != null) {
            if (!TextUtils.isEmpty(result.signWay)) {
                value = result.signWay;
            }
        }
        map.put("signWay", value);
        return map;
    }
}
