package com.velvilor.wallet.home.redpoint;

import com.velvilor.wallet.bizbase.context.AppContext;

public class RedPointKeys {
    /**
     * Built once at class load, so it keeps that moment's member id.
     */
    public static final String redPointClickKey = "REDPOINT_CLIKE_TIME" + AppContext.getInstance().getUserInfoProvider().getUserInfo().getMemberId();
}
