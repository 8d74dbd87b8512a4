/*
 * Stores payment-code state as strings in the personal store under fixed keys. Objects go through
 * one write and read pair: write saves Gson JSON or removes the key for null, and read returns
 * null for a missing or empty entry. Lists are parsed with TypeTokens so their element types
 * survive. The two status values skip JSON and are stored as plain strings.
 */
package com.velvilor.wallet.home.code.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment code's local state, kept as JSON in the user's own store: the stored batch and when it was
 * requested, the ways to pay and the chosen one, the codes already shown, the local open status and the status
 * the server last gave.
 */
public class PayCodeCache {
    private static final String KEY_BATCH = "pay_code_batch";
    private static final String KEY_REQUEST_TIME = "pay_code_request_time";
    /**
     * Holds SystemClock.elapsedRealtime at the batch request; PayCodeValidator compares it with
     * the current value to judge the batch's age.
     */
    private static final String KEY_REQUEST_ELAPSED = "pay_code_request_elapsed";
    private static final String KEY_CARDS = "pay_code_cards";
    private static final String KEY_CURRENT_CARD = "pay_code_current_card";
    private static final String KEY_HISTORY = "pay_code_history";
    private static final String KEY_OPEN_STATUS = "pay_code_open_status";
    private static final String KEY_ORIGINAL_STATUS = "pay_code_original_status";

    public static SPBatchPayCodeResp getBatchPayCodes(Context context) {
        return read(KEY_BATCH, SPBatchPayCodeResp.class);
    }

    public static void saveBatchPayCodes(Context context, SPBatchPayCodeResp codes) {
        write(KEY_BATCH, codes);
    }

    /**
     * A null time removes the stored entry instead of writing one.
     */
    public static void saveRequestTime(Context context, Long time) {
        write(KEY_REQUEST_TIME, time);
    }

    /**
     * The value is a primitive, so this always writes and never clears the key.
     */
    public static void saveRequestElapsedTime(Context context, long elapsed) {
        write(KEY_REQUEST_ELAPSED, elapsed);
    }

    /**
     * Package-private and without a Context, read by PayCodeValidator; it returns null when
     * nothing has been saved.
     */
    static Long getRequestElapsedTime() {
        return read(KEY_REQUEST_ELAPSED, Long.class);
    }

    public static ArrayList<SPPayCard> getCardList(Context context) {
        String json = StoreFactory.personalStore().get(KEY_CARDS);
        // Returns null rather than an empty list when nothing is stored; the TypeToken keeps
        // SPPayCard as the element type during parsing.
        return json == null || json.isEmpty() ? null
                : JsonUtils.<ArrayList<SPPayCard>>fromJsonType(json, new TypeToken<ArrayList<SPPayCard>>() { }.getType());
    }

    public static void saveCardList(Context context, List<SPPayCard> cards) {
        write(KEY_CARDS, cards);
    }

    public static SPPayCard getCurrentCard(Context context) {
        return read(KEY_CURRENT_CARD, SPPayCard.class);
    }

    public static void saveCurrentCard(Context context, SPPayCard card) {
        write(KEY_CURRENT_CARD, card);
    }

    public static List<String> getHistory(Context context) {
        String json = StoreFactory.personalStore().get(KEY_HISTORY);
        // Parsed as ArrayList<String>; the result is null when no history is stored, so callers
        // check before adding.
        return json == null || json.isEmpty() ? null
                : JsonUtils.<List<String>>fromJsonType(json, new TypeToken<ArrayList<String>>() { }.getType());
    }

    public static void saveHistory(Context context, List<String> history) {
        write(KEY_HISTORY, history);
    }

    /**
     * Plain strings, not JSON; whatever the store returns for a missing key is passed back as is.
     */
    public static String getOpenStatus(Context context) {
        return StoreFactory.personalStore().get(KEY_OPEN_STATUS);
    }

    public static void saveOpenStatus(Context context, String status) {
        StoreFactory.personalStore().set(KEY_OPEN_STATUS, status);
    }

    public static String getOriginalStatus(Context context) {
        return StoreFactory.personalStore().get(KEY_ORIGINAL_STATUS);
    }

    public static void saveOriginalStatus(Context context, String status) {
        StoreFactory.personalStore().set(KEY_ORIGINAL_STATUS, status);
    }

    private static <T> T read(String key, Class<T> type) {
        // A missing or empty entry reads as null, so a removed key and one never saved look the
        // same to callers.
        String json = StoreFactory.personalStore().get(key);
        return json == null || json.isEmpty() ? null : JsonUtils.fromJson(json, type);
    }

    private static void write(String key, Object value) {
        // Null removes the key rather than storing Gson's text "null", so the read side only needs
        // its empty check.
        if (value == null) {
            StoreFactory.personalStore().remove(key);
        } else {
            StoreFactory.personalStore().set(key, JsonUtils.toJson(value));
        }
    }
}
