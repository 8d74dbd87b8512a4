/*
 * Builds one key from a fixed prefix plus the user's member id, computed once when the class
 * loads.
 */
package com.velvilor.wallet.home.redpoint;

import com.velvilor.wallet.bizbase.service.ServiceManager;

public class RedPointKeys {
    public static final String redPointClickKey = "REDPOINT_CLIKE_TIME" + ServiceManager.getInstance().getAuthService().getUserInfo().getMemberId();
}
