/*
 * Renames the card-list accessors of PayCodeCache. The other static members it inherits, such as
 * the batch and history ones, can be called through this class too.
 */
package com.velvilor.wallet.home.code.storage;

import android.content.Context;

import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.home.code.cache.PayCodeCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment-code screen's name for {@link PayCodeCache}.
 */
public class PayCodeStorage extends PayCodeCache {
    public static ArrayList<SPPayCard> getPayCards(Context context) {
        return getCardList(context);
    }

    public static void savePayCards(Context context, List<SPPayCard> cards) {
        saveCardList(context, cards);
    }
}
