/*
 * Runs a BaseRequest through OkHttp, either asynchronously via NetClient or synchronously with
 * JSON parsing into a given class. Each run first rebuilds the OkHttp Request from the BaseRequest
 * and stores the new Call, so cancel acts on the latest run. The three timeout fields start at
 * NetClient.TIMEOUT_MS and change here only to replace non-positive values, so when TIMEOUT_MS is
 * positive each call uses a client derived from the shared one with those timeouts.
 */
package com.velvilor.wallet.bizbase.net.okhttp;

import android.text.TextUtils;

import com.velvilor.core.assertion.Logger;
import com.velvilor.core.net.NetCall;
import com.velvilor.core.net.NetCallback;
import com.velvilor.core.net.callback.ResponseParser;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.bizbase.net.okhttp.request.BaseRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 由于需要对BaseRequest进行转换，所以需要在OkHttpNetCall中增加一个对BaseRequest的引用
 */
public final class OkHttpNetCall implements NetCall {
    private BaseRequest requestBuilder;
    private Request request;
    private Call call;
    private OkHttpClient client;
    private long readTimeout = NetClient.TIMEOUT_MS;
    private long writeTimeout = NetClient.TIMEOUT_MS;
    private long connectTimeout = NetClient.TIMEOUT_MS;


    public OkHttpNetCall(BaseRequest requestBuilder) {
        this.requestBuilder = requestBuilder;
    }


    @Override
    public <T, E extends NetCallback<T> & ResponseParser<T>> void execute(final E callback) {
        // The call is created on the calling thread before any thread hop, so cancel can reach it
        // even before enqueue runs.
        call = createCall();
        // onStart and enqueue3 always run on the main thread; from another thread they are posted
        // to the main handler.
        if (ThreadUtils.isMainThread()) {
            if(callback != null) {
                callback.onStart(requestBuilder.getTags().get("KEY_REQUEST_TAG"));
            }
            NetClient.getInstance().enqueue3(this, callback);
        } else {
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        callback.onStart(requestBuilder.getTags().get("KEY_REQUEST_TAG"));
                    }
                    NetClient.getInstance().enqueue3(OkHttpNetCall.this, callback);
                }
            });
        }
    }

    @Override
    public Object getResponse(Class clazz) throws IOException {
        call = createCall();
        Response response = call.execute();
        Object result = null;

        // A non-2xx response has its body closed and yields null, as does an empty body; a read or
        // parse error is rethrown as an IOException.
        if (null != response && response.isSuccessful()) {
            try {
                String rawRespJson = response.body().string();
                Logger.d("NET",
                        String.format("Response(%s): %s", call.request().url().url().toString(), rawRespJson));

                if (!TextUtils.isEmpty(rawRespJson)) {
                    result = JsonUtils.fromJson(rawRespJson, clazz);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (null != response) {
            response.body().close();
        }

        return result;
    }

    @Override
    public void cancel() {
        if(null != call) {
            call.cancel();
        }
    }

    private Call createCall() {
        request = requestBuilder.toRequest();
        // Any timeout that is zero or negative falls back to TIMEOUT_MS while the others keep
        // their values; the derived client still shares the base client's connection pool and
        // dispatcher.
        if(readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            readTimeout = readTimeout > 0 ? readTimeout : NetClient.TIMEOUT_MS;
            writeTimeout = writeTimeout > 0 ? writeTimeout : NetClient.TIMEOUT_MS;
            connectTimeout = connectTimeout > 0 ? connectTimeout : NetClient.TIMEOUT_MS;
            client = NetClient.getInstance().getClient().newBuilder()
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
            return client.newCall(request);
        } else {
            // Reached only when all three timeouts are zero or negative.
            return NetClient.getInstance().getClient().newCall(request);
        }
    }

    public Call getCall() {
        return call;
    }

    public BaseRequest getRequestBuilder() {
        return requestBuilder;
    }
}
