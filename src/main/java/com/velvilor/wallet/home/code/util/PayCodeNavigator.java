package com.velvilor.wallet.home.code.util;

import android.content.Context;

import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.home.code.cache.PayCodeCache;

/**
 * What the home screen stores for the payment code: the default way to pay, the ways to pay and the status the
 * server gave (the original status of {@link PayCodeCache}).
 */
public class PayCodeNavigator extends PayCodeCache {
    public static void saveDefaultCard(Context context, SPPayCard card) {
        saveCurrentCard(context, card);
    }

    public static void savePayCodeStatus(Context context, String status) {
        saveOriginalStatus(context, status);
    }
}
