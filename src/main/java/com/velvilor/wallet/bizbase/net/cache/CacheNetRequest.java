/*
 * Adds response caching to BaseNetRequest. buildNetCall marks the network call cacheable under an
 * identity from getCacheFilename, and buildCacheCall and isCacheFileExisting resolve that same
 * name to a path through CacheFiles, so all three agree as long as the request's fields, extra
 * params and custom name do not change between calls. The name is either the custom filename or
 * the operation plus an encoding of the parameters listed by getCacheParamsKey.
 */
package com.velvilor.wallet.bizbase.net.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger;
import com.velvilor.core.net.NetCall;
import com.velvilor.core.net.async.CacheExecutor;
import com.velvilor.core.net.async.CacheKeyProvider;
import com.velvilor.core.net.async.CacheNetCall;
import com.velvilor.core.util.Base64Util;
import com.velvilor.core.util.FieldUtils;
import com.velvilor.core.util.FileUtils;
import com.velvilor.core.util.ParamUtils;
import com.velvilor.wallet.bizbase.net.BaseNetRequest;
import com.velvilor.wallet.bizbase.net.okhttp.request.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CacheNetRequest extends BaseNetRequest implements CacheKeyProvider {
    /**
     * Caching is on by default; buildCacheCall asserts it is still on.
     */
    private boolean mShouldCacheResp = true;
    private String mCustomCacheFilename;

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // Keeps this class's own caching fields out of the sent parameters, as BaseNetRequest does
        // for its own.
        List<String> exclude = FieldUtils.getFieldNames(CacheNetRequest.class, false);
        for (String field : exclude) {
            params.remove(field);
        }
        return params;
    }


    /**
     * If the derived subclass need to set custom cache filename, this method should be called
     * explicitly. If 'mCustomCacheFilename' holds a value, this value would be chosen as the cache
     * filename. If WITHOUT call this method, the cache filename is derived from the operation name
     * and the cache params.
     *
     * @param filename Custom cache filename.
     */
    public void setCustomCacheFilename(@NonNull String filename) {
        this.mCustomCacheFilename = filename;
    }

    /**
     * User can specify explicitly not to cache response data by setting param 'shouldCache' to {@code false}
     */
    public void setShouldCacheResp(boolean shouldCache) {
        this.mShouldCacheResp = shouldCache;
    }

    public boolean shouldCacheResp() {
        return mShouldCacheResp;
    }

    @Override
    public NetCall buildNetCall() {
        // Builds from generateBuilder rather than super.buildNetCall so the cache settings can be
        // added before build.
        BaseRequest.Builder builder = generateBuilder();
        return builder
                .setShouldCache(mShouldCacheResp)
                .setCacheIdentity(getCacheFilename())
                .build();
    }

    public CacheExecutor buildCacheCall() {
        Asserts.assertTrue("You should set 'shouldCacheResp' to true!", mShouldCacheResp);
        return new CacheNetCall(CacheFiles.getCacheFilePath(getCacheFilename()), getTag());
    }

    public boolean isCacheFileExisting() {
        return FileUtils.exists2(CacheFiles.getCacheFilePath(getCacheFilename()));
    }

    private String getCacheFilename() {
        String cacheFilename;
        // A non-empty custom name wins, and the params are ignored.
        if (!TextUtils.isEmpty(mCustomCacheFilename)) {
            cacheFilename = mCustomCacheFilename;
        } else {
            // Slashes become underscores so the name stays a single file name, e.g. "user/info"
            // becomes "user_info".
            String opName = FileUtils.getFileNameWithoutExtension(getOperation().replace("/", "_"));
            String joinedParams = null;

            List<String> cacheParamsNameList = getCacheParamsKey();
            if (cacheParamsNameList != null && !cacheParamsNameList.isEmpty()) {
                Map<String, Object> cacheParams = new HashMap<>();
                // Declared fields take precedence; addParam values are used only for names that no
                // field has. A missing or null value becomes an empty string so the key still
                // appears in the joined text.
                Map<String, Object> allParams = FieldUtils.getFieldMap(this, false);
                for (String name : cacheParamsNameList) {
                    Object value;
                    if (allParams.containsKey(name)) {
                        value = allParams.get(name);
                    } else {
                        value = mExtraParams != null ? mExtraParams.get(name) : null;
                    }

                    if (value == null) {
                        value = "";
                    }

                    cacheParams.put(name, value);
                }

                // Sorting makes the result independent of the order of getCacheParamsKey.
                joinedParams = ParamUtils.joinSorted(cacheParams, "=", "&");
            }

            // With no cache keys, every request of an operation shares one file named after the
            // operation.
            if (TextUtils.isEmpty(joinedParams)) {
                cacheFilename = String.format("%s", opName);
            } else {
                cacheFilename = String.format("%s-%s", opName, Base64Util.encode(joinedParams));
            }

            Logger.i("NET",
                    String.format("Cache file identity(Params joint:%s):%s", joinedParams, cacheFilename));
        }

        return cacheFilename;
    }
}
