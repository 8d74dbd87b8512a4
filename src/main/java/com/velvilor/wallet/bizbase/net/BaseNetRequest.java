/*
 * Turns a request object into a transport builder, sending the subclass's own fields as
 * parameters. getParams reads the instance fields through FieldUtils, merges values added with
 * addParam, drops this class's bookkeeping fields and adds a timestamp. generateBuilder then joins
 * getHost and getOperation into the URL, picks a GET builder or a form builder from the HTTP
 * method, encodes the body in the format getPostContentFormat returns, and copies the tag, headers
 * and encryption flags. Subclasses supply getOperation and override the protected hooks to change
 * format, host or encryption.
 */
package com.velvilor.wallet.bizbase.net;

import android.text.TextUtils;

import com.velvilor.core.assertion.Logger;
import com.velvilor.core.net.NetCall;
import com.velvilor.core.net.SPINetRequest;
import com.velvilor.core.util.FieldUtils;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.core.util.ParamUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.config.ServerUrls;
import com.velvilor.wallet.bizbase.net.okhttp.request.BaseRequest;
import com.velvilor.wallet.bizbase.net.okhttp.request.FormRequest;
import com.velvilor.wallet.bizbase.net.okhttp.request.GetRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;

public abstract class BaseNetRequest implements SPINetRequest {
    /**
     * Body encodings returned by getPostContentFormat; generateBuilder compares against them only
     * for non-GET requests.
     */
    protected static final int POST_FORMAT_ZALTEDEX_JSON = 0;
    protected static final int POST_FORMAT_URL_PARAM = 1;

    /**
     * Host choices returned by getHostType; getHost reads them only when
     * EnvConfig.isOtherEnabled() is false.
     */
    protected static final int HOST_TYPE_NORMAL = 0;
    protected static final int HOST_TYPE_NEW = 1;
    protected static final int HOST_TYPE_OLD_PAY = 2;

    private Object mTag;
    /**
     * Any value other than "GET", compared ignoring case, makes generateBuilder build a form
     * request.
     */
    private String mHttpMethod = "POST";
    private  Map<String, String> mExtraHeaders;

    /**
     * Extra parameters added through addParam; protected so CacheNetRequest can read them when
     * building cache keys.
     */
    protected Map<String, String> mExtraParams;

    @Override
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    @Override
    public Object getTag() {
        return this.mTag;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = FieldUtils.getFieldMap(this, false);
        if (mExtraParams != null) {
            params.putAll(mExtraParams);
        }
        // Runs after the extra params are merged, so any key equal to a BaseNetRequest field name
        // is dropped, whether it came from a field or from addParam; this keeps the request's own
        // state, such as the tag, out of the sent parameters.
        List<String> exclude = FieldUtils.getFieldNames(BaseNetRequest.class, false);
        for (String field : exclude) {
            params.remove(field);
        }

        params.put("_", String.valueOf(System.currentTimeMillis()));//增加防止缓存的机制
        return params;
    }

    @Override
    public void addParam(String key, Object value) {
        // The map is created on the first call even when the pair is then rejected. A null or
        // empty key, a null value, or a value whose toString is empty is ignored; a repeated key
        // replaces the earlier value.
        if (null == mExtraParams) {
            mExtraParams = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(key) && value != null) {
            String valueStr = value.toString();
            if (TextUtils.isEmpty(valueStr)) return;
            mExtraParams.put(key, valueStr);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns null until addHeader has been called once.
        return mExtraHeaders;
    }

    @Override
    public void addHeader(String key, String value) {
        if (null == mExtraHeaders) {
            mExtraHeaders = new HashMap<>();
        }
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mExtraHeaders.put(key, value);
        }
    }

    @Override
    public NetCall buildNetCall() {
        // Each call builds a new builder, so the params and the timestamp are read again.
        return generateBuilder().build();
    }

    @Override
    public void setHttpMethod(String method) {
        this.mHttpMethod = method;
    }

    /**
     * Derived subclass should override this ancestor method.
     *
     * @return {int} Post content format type. This value only works when http method is not 'GET'
     * and the returned value should be one of the POST_FORMAT_* constants.
     */
    protected int getPostContentFormat() {
        return POST_FORMAT_ZALTEDEX_JSON;
    }

    /**
     * Derived subclass should override this ancestor method.
     *
     * @return {int} Host type, the returned value should be one of @see{HOST_TYPE_NORMAL, HOST_TYPE_NEW, HOST_TYPE_OLD_PAY}
     */
    protected int getHostType() {
        return HOST_TYPE_NORMAL;
    }

    /**
     * Derived subclass should override this ancestor method.
     *
     * @return {boolean} whether the request content needs to be encrypted.
     */
    protected boolean isReqNeedEncrypt() {
        return true;
    }

    /**
     * Derived subclass should override this ancestor method.
     *
     * @return {boolean} whether the responsed content needs to be decrypted.
     */
    protected boolean isRespNeedDecrypt() {
        return true;
    }

    protected BaseRequest.Builder generateBuilder() {
        BaseRequest.Builder builder;
        String url = getHost() + getOperation();
        // getParams is called once here, so the logged parameters and the encoded body come from
        // the same map and carry the same timestamp.
        Map<String, Object> params = getParams();

        Logger.v("NET", String.format("========= Request params are as following: %s", getOperation()));
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Logger.v("NET", String.format("Request param: %s = %s", key, params.get(key)));
        }

        // Only "GET", in any letter case, takes the query-parameter path; POST, PUT or any other
        // string is sent as a body, with a form-urlencoded media type for both body formats.
        if (!"GET".equalsIgnoreCase(mHttpMethod)) {
            String content = null;
            builder = new FormRequest.FormBuilder();
            boolean httpRaw = false;
            if (getPostContentFormat() == POST_FORMAT_ZALTEDEX_JSON) {
                content = JsonUtils.toJson(params);
            } else if (POST_FORMAT_URL_PARAM == getPostContentFormat()) {
                content = ParamUtils.toQueryString(params);
                httpRaw = true;
            }

            ((FormRequest.FormBuilder) builder)
                    .setMediaType(MediaType.parse("application/x-www-form-urlencoded"))
                    .setContent(content)
                    .setRawHttp(httpRaw);
        } else {
            // Query parameters must be strings, so each value goes through toString, e.g. an
            // Integer field holding 5 becomes "5".
            Map<String, String> map = new HashMap<String, String>();
            Set<String> keys2 = params.keySet();
            for (String key : keys2) {
                map.put(key, params.get(key).toString());
            }


            builder = new GetRequest.GetBuilder().setParams(map);
        }

        // The operation also serves as the builder's name id.
        return builder.setUrl(url)
                .setTag(getTag())
                .setHeaders(getHeaders())
                .setNeedEncrypt(isReqNeedEncrypt())
                .setNeedDecrypt(isRespNeedDecrypt())
                .setNameId(getOperation());
    }

    @Override
    public String getHost() {
        String host = null;
        // When this flag is on, the host follows only the environment (production, pre or test)
        // and getHostType is not consulted.
        if (EnvConfig.isOtherEnabled()) {
            if (EnvConfig.isProduct()) {
                host = "https://gateway.wallet.example/independent-sdk-gw";
            } else if (EnvConfig.isPre()) {
                host = "https://pre-gateway.wallet.example/independent-sdk-gw";
            } else {
                host = "https://test-gateway.wallet.example/independent-sdk-gw";
            }
            // The system property wallet.sdk.gateway.url, when set, points this gateway at another server.
            host = System.getProperty("wallet.sdk.gateway.url", host);
        } else {
            // A host type matching none of the three constants leaves host null.
            if (getHostType() == HOST_TYPE_NORMAL) {
                host = ServerUrls.getGatewayUrl();
            } else if (getHostType() == HOST_TYPE_NEW) {
                host = ServerUrls.getCustomerZuulUrl();
            } else if (getHostType() == HOST_TYPE_OLD_PAY) {
                host = ServerUrls.getPayUrl();
            }
        }

        return host;
    }
}
