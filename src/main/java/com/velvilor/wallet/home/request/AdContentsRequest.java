/*
 * Describes the "/ad/app/v3/getContentsByAdCodes" call for the cacheable request base, with host
 * type 1, "_" as its sole cache parameter key, and both request encryption and response decryption
 * switched off.
 */
package com.velvilor.wallet.home.request;

import com.velvilor.wallet.bizbase.net.cache.CacheNetRequest;

import java.util.ArrayList;
import java.util.List;

public class AdContentsRequest extends CacheNetRequest {
    @Override
    public String getOperation() {
        return "/ad/app/v3/getContentsByAdCodes";
    }

    @Override
    public int getHostType() {
        return 1;
    }

    @Override
    public List<String> getCacheParamsKey() {
        List<String> keyList = new ArrayList<String>();
        keyList.add("_");
        return keyList;
    }

    @Override
    protected boolean isReqNeedEncrypt() {
        return false;
    }

    @Override
    protected boolean isRespNeedDecrypt() {
        return false;
    }
}
