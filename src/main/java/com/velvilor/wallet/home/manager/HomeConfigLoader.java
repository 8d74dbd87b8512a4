/*
 * Sends three asynchronous requests (home config, query info and red-point config) and passes each
 * parsed result to the same CodeHandler.handle. The request tag passed with each result tells the
 * handler which request it came from. loadQueryInfo may first start the red-point request, and the
 * two replies can arrive in either order. Home-config and red-point errors go to
 * CodeHandler.canHandle and are reported as handled; query-info errors are not passed to the
 * handler.
 */
package com.velvilor.wallet.home.manager;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.request.SetupRequest;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.code.handler.CodeHandler;
import com.velvilor.wallet.home.redpoint.RedPointKeys;
import com.velvilor.wallet.home.request.RedPointRequest;
import com.velvilor.wallet.home.response.SPRedPointConfigResp;

public class HomeConfigLoader {


    /**
     * The version goes out as parameter "v", and "HOME_CONFIG" is the tag the handler sees with
     * the result.
     */
    public static void loadHomeConfig(final String version, final CodeHandler codeHandler) {
        final SetupRequest request = new SetupRequest();
        request.addParam("v", version);
        request.setTag("HOME_CONFIG");
        request.buildNetCall().enqueue(new GenericNetCallback<SPHomeConfigResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeConfigResp result, Object tag) {
                codeHandler.handle(result, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                codeHandler.canHandle(errorInfo, extra);
                return true;
            }
        });
    }


    public static void loadQueryInfo(final CodeHandler codeHandler) {
        // The red-point request is enqueued before the query-info request, and only while
        // AdvertCache.isNotShownToday is true for the red-point click key.
        if (AdvertCache.isNotShownToday(RedPointKeys.redPointClickKey)) {
            loadRedPointConfig(codeHandler);
        }
        final QueryInfosRequest request = new QueryInfosRequest();
        request.setTag("SP_QUERY_INFO");
        // Fixed request parameters; only the tag differs between calls.
        request.addParam("isNeedPaymentTool", "Y");
        request.addParam("bizCode", "DEFAULT_PAY");
        request.addParam("merchantNo", "10000");
        request.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp result, Object tag) {
                codeHandler.handle(result, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                return false;
            }
        });
    }

    /**
     * Can be called directly or through loadQueryInfo. Results arrive with the tag
     * "SP_REDPOINT_CONFIG".
     */
    public static void loadRedPointConfig(final CodeHandler codeHandler) {
        RedPointRequest request = new RedPointRequest();
        request.setTag("SP_REDPOINT_CONFIG");
        request.buildNetCall().enqueue(new GenericNetCallback<SPRedPointConfigResp>() {
            @Override
            public void onSuccess(@NonNull SPRedPointConfigResp result, Object tag) {
                codeHandler.handle(result, tag);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                codeHandler.canHandle(errorInfo, extra);
                return true;
            }
        });
    }


}
