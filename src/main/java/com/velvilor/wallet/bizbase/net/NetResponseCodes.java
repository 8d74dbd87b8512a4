/*
 * Holds shared response helpers: the list of codes that mean login has expired, and a callback
 * that does nothing.
 */
package com.velvilor.wallet.bizbase.net;

import android.support.annotation.NonNull;

import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.home.code.bean.SPNewResponseCode;

import java.util.ArrayList;
import java.util.List;

public class NetResponseCodes {

    public static List<String> getLoginExpiredCodes() {
        // A new list is built on each call, so a caller may change it without affecting other
        // callers.
        List<String> codeSet = new ArrayList<>();
        codeSet.add("10006");
        codeSet.add("100");
        codeSet.add(SPNewResponseCode.LOGIN_EXPIRED.getCode());
        return codeSet;
    }

    public static GenericNetCallback<?> createDefaultCallback() {
        return new GenericNetCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data, Object cacheInfo) {

            }

            @Override
            public Object parse(Object rawResp) {
                // Hands the raw response back unchanged.
                return rawResp;
            }
        };
    }

}
