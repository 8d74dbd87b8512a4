/*
 * Describes the "/ad/app/v3/getAll" call for the cacheable request base: host type 1, "_" as the
 * only cache parameter key, and no request encryption or response decryption.
 */
package com.velvilor.wallet.home.request;

import com.velvilor.wallet.bizbase.net.cache.CacheNetRequest;

import java.util.ArrayList;
import java.util.List;

public class AdAllRequest extends CacheNetRequest {

    @Override
    public String getOperation() {
        return "/ad/app/v3/getAll";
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
