/*
 * Launches the wallet's bind-card flow with business code "sign" and reports the outcome on the
 * hosting activity. Each bindCard call stores its arguments and starts a new flow at once. The
 * verify flag picks one of the two bind-card verify values, and the result callback shows its
 * message through the view's showErrorMessage.
 */
package com.velvilor.wallet.bindcard.business;

import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class BindCardSigner {
    private HashMap<String, String> cardInfo;
    private boolean needVerify;
    private String source;

    private BaseActivity view;

    public BindCardSigner(BaseActivity view) {
        this.view = view;
    }

    private void setParams(HashMap<String, String> cardInfo,String source,
                           boolean needVerify) {
        this.cardInfo = cardInfo;
        this.source = source;
        this.needVerify = needVerify;
        signCard();
    }
    public void bindCard(HashMap<String, String> cardInfo,String source,
                         boolean needVerify) {
        setParams(cardInfo, source, needVerify);
    }

    private void signCard(){
        SPBindCardParam param = new SPBindCardParam();
        param.setBindcardVerify(needVerify ? "bindcard_need_verify": "bindcard_no_verify");
        param.setBindCardScene("bindcard");
        param.setBizCode("sign");
        Navigator.bindCard(view, param, new WalletCallbacks.ResultCallback() {
            @Override
            public void onResult(int i, String s, Map<String, Object> map) {
                // Only code 0 counts as success; any other code, negative or positive, shows the
                // failure message.
                if(i == 0){
                    view.showErrorMessage("绑卡成功");
                } else {
                    view.showErrorMessage("绑卡失败");
                }
            }
        },false);
    }
}
