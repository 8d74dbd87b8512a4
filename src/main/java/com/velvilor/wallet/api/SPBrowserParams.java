/*
 * A plain mutable holder that callers fill through setters and read back through getters. Nothing
 * is given a default beyond Java's own, so needLogin and hide_Navigation start false and every
 * object field starts null.
 */
package com.velvilor.wallet.api;

import com.velvilor.wallet.bindcard.business.SPQuotaIntentParams;

/**
 * What {@link WalletApi#openBrowser} opens: the page, its title, whether it needs the wallet login or hides the
 * title bar, and which wallet page hosts it (fromType).
 */
public class SPBrowserParams {
    private String url;
    private String title;
    private String fromType;
    /**
     * Stays false unless set, so by default a page opens without asking for the wallet login.
     */
    private boolean needLogin;
    private boolean hide_Navigation;
    /**
     * Carries the bank card whose limits or unbinding page the browser shows; it stays null for
     * pages that concern no card.
     */
    private SPQuotaIntentParams quotaIntentParams;
    private WalletCallbacks.EventListener2 callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isHide_Navigation() {
        return hide_Navigation;
    }

    public void setHide_Navigation(boolean hide_Navigation) {
        this.hide_Navigation = hide_Navigation;
    }

    public SPQuotaIntentParams getQuotaIntentParams() {
        return quotaIntentParams;
    }

    public void setQuotaIntentParams(SPQuotaIntentParams quotaIntentParams) {
        this.quotaIntentParams = quotaIntentParams;
    }

    public WalletCallbacks.EventListener2 getCallback() {
        return callback;
    }

    public void setCallback(WalletCallbacks.EventListener2 callback) {
        this.callback = callback;
    }
}
