package com.velvilor.wallet.home.code.storage;

import android.content.Context;

import com.velvilor.wallet.home.code.cache.PayCodeCache;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;

/**
 * The code view's name for the stored batch of {@link PayCodeCache}.
 */
public class PayCodeStore extends PayCodeCache {
    public static SPBatchPayCodeResp load(Context context) {
        return getBatchPayCodes(context);
    }

    public static void save(Context context, SPBatchPayCodeResp codes) {
        saveBatchPayCodes(context, codes);
    }
}
