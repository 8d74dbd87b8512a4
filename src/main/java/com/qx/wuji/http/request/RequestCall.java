/*
 * Sends one BaseRequest through a single OkHttp Call, either blocking or queued. The constructor
 * picks the engine's shared client, or a derived one when per-request settings exist, and creates
 * the Call right away. Each send path checks connectivity and the wifi rule and flushes the hook,
 * then reports start, error and end to the request listener. The execute and ParsingCallback paths
 * also write the metrics record. Queued results are parsed on OkHttp's thread and passed to the
 * callback through a Handler when one is given, otherwise on that same thread.
 */
package com.qx.wuji.http.request;

import android.os.Handler;
import android.text.TextUtils;

import com.qx.wuji.http.HttpConfigs;
import com.qx.wuji.http.HttpListener;
import com.qx.wuji.http.ResponseFlusher;
import com.qx.wuji.http.callback.ParsingCallback;
import com.qx.wuji.http.callback.ResultCallback;
import com.qx.wuji.http.interceptor.HeadersInterceptor;
import com.qx.wuji.http.interceptor.LogInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall implements HttpListener {
    private OkHttpClient client;
    private Handler handler;
    private Call call;
    private BaseRequest request;
    private ResponseFlusher hook;

    public RequestCall(BaseRequest request) {
        this.request = request;
        client = request.client;
        handler = request.handler;
        hook = request.hook;
        buildCall();
    }

    /**
     * True when any per-request setting differs from the shared client. wifiOnly is not in the
     * list: a request that only sets wifiOnly uses the shared client, because checkWifi enforces
     * that rule before sending.
     */
    private boolean needsCustomClient() {
        return (request.requestListener != null
                || request.metrics != null
                || request.connectTimeout > 0
                || request.writeTimeout > 0
                || request.readTimeout > 0
                || request.headersListener != null
                || !request.retryOnFailure
                || !TextUtils.isEmpty(request.logTag)
                || request.options != null);
    }

    /**
     * Called once from the constructor, so this object holds exactly one Call, which OkHttp lets
     * run only once.
     */
    private void buildCall() {
        Request req = request.getRequest();
        if (needsCustomClient()) {
            // newBuilder copies the shared client's configuration and shares its connection pool
            // and dispatcher, so only this request sees the changes.
            OkHttpClient.Builder builder = client.newBuilder();
            // The configured network interceptor is added only when a listener or metrics exist; a
            // missing global config just skips it.
            if (request.requestListener != null || request.metrics != null) {
                if (HttpConfigs.getConfig() != null) {
                    Interceptor interceptor = HttpConfigs.getConfig().getNetworkInterceptor();
                    if (interceptor != null) {
                        builder.addNetworkInterceptor(interceptor);
                    }
                }
            }

            // Values are milliseconds: connectTimeout 3000 sets three seconds, while 0 keeps the
            // shared client's value.
            if (request.connectTimeout > 0) {
                builder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
            }

            if (request.readTimeout > 0) {
                builder.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
            }

            if (request.writeTimeout > 0) {
                builder.writeTimeout(request.writeTimeout, TimeUnit.MILLISECONDS);
            }

            // Wraps the headers listener in an application interceptor on the derived client.
            if (request.headersListener != null) {
                builder.addInterceptor(new HeadersInterceptor(request.headersListener));
            }

            if (!request.retryOnFailure) {
                builder.retryOnConnectionFailure(false);
            }

            // Added as a network interceptor; logLevel may still be null here when only a tag was
            // set.
            if (!TextUtils.isEmpty(request.logTag)) {
                builder.addNetworkInterceptor(new LogInterceptor(request.logTag, request.logLevel));
            }

            call = builder.build().newCall(req);
        } else {
            call = client.newCall(req);
        }
    }

    private void checkNetwork() throws IOException {
        if (!request.engine.isNetworkAvailable()) {
            throw new IOException(" no network connected");
        }
    }

    private void checkWifi() throws IOException {
        if (request.wifiOnly && !request.engine.isWifiConnected()) {
            throw new IOException(" only allow wifi connected");
        }
    }

    /**
     * Order matters: the hook is flushed only after the network and wifi checks both pass. Either
     * failure throws an IOException, which each send path turns into an error report.
     */
    private void checkPreconditions() throws IOException {
        checkNetwork();
        checkWifi();

        if (hook != null) {
            hook.flush();
        }
    }

    /**
     * Blocking send on the caller's thread; the caller must close the returned Response.
     */
    public Response execute() throws IOException {
        try {
            checkPreconditions();

            // One timestamp serves both the listener's onStart and metrics.startTime, so the two
            // agree exactly.
            long currentTimeMillis = System.currentTimeMillis();
            if (request.requestListener != null) {
                request.requestListener.onStart(request.request, currentTimeMillis);
            }
            if (request.metrics != null) {
                request.metrics.startTime = currentTimeMillis;
            }
            return call.execute();
        } catch (IOException e) {
            if (request.requestListener != null) {
                request.requestListener.onError(request.request, e);
            }
            if (request.metrics != null) {
                request.metrics.error = e;
            }
            throw e;
        } finally {
            // Runs on success and failure alike, so onEnd and endTime are set however the call
            // ends; for example, startTime 1000 and endTime 1350 mean 350 ms.
            long currentTimeMillis = System.currentTimeMillis();
            if (request.requestListener != null) {
                request.requestListener.onEnd(request.request, currentTimeMillis);
            }
            if (request.metrics != null) {
                request.metrics.endTime = currentTimeMillis;
                request.metrics.networkType = request.engine.getNetworkType();
            }
        }
    }

    /**
     * With no handler, results arrive on OkHttp's callback thread, and precondition failures
     * arrive on the caller's thread.
     */
    public <T> HttpListener enqueueListener(final ParsingCallback<T> listener) {
        return enqueueListenerOn(null, listener);
    }

    /**
     * A precondition failure goes to notifyListenerFailure and returns without enqueueing, so the
     * Call never starts.
     */
    public <T> HttpListener enqueueListenerOn(final Handler callbackHandler, final ParsingCallback<T> listener) {
        try {
            checkPreconditions();

            long currentTimeMillis = System.currentTimeMillis();
            if (request.requestListener != null) {
                request.requestListener.onStart(request.request, currentTimeMillis);
            }
            if (request.metrics != null) {
                request.metrics.startTime = currentTimeMillis;
            }
        } catch (IOException e) {
            notifyListenerFailure(callbackHandler, listener, e);
            return this;
        }

        // OkHttp calls exactly one of the two methods below, so the outcome is reported once and
        // asynchronously.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                notifyListenerFailure(callbackHandler, listener, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                notifyListenerSuccess(callbackHandler, listener, response);
            }
        });

        return this;
    }

    /**
     * Defaults to the engine's main handler, unlike enqueueListener, so ResultCallback methods run
     * on that handler's thread.
     */
    public <T> HttpListener enqueueCallback(final ResultCallback<T> callback) {
        return enqueueCallbackOn(handler, callback);
    }

    /**
     * Unlike the listener path, onStart fires before the preconditions, so a precondition failure
     * still yields onStart, onError and onEnd. This path never touches metrics.
     */
    public <T> HttpListener enqueueCallbackOn(final Handler callbackHandler, final ResultCallback<T> callback) {
        try {
            if (request.requestListener != null) {
                long currentTimeMillis = System.currentTimeMillis();
                request.requestListener.onStart(request.request, currentTimeMillis);
            }
            checkPreconditions();
        } catch (IOException e) {
            notifyCallbackFailure(callbackHandler, callback, e);
            return this;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                notifyCallbackFailure(callbackHandler, callback, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                notifyCallbackSuccess(callbackHandler, callback, response);
            }
        });

        return this;
    }

    /**
     * With a null callback nothing is reported, not even to the request listener.
     */
    private void notifyCallbackFailure(final Handler callbackHandler, final ResultCallback callback, final Exception e) {
        if (callback != null) {
            if (request.requestListener != null) {
                long currentTimeMillis = System.currentTimeMillis();
                request.requestListener.onError(request.request, e);
                request.requestListener.onEnd(request.request, currentTimeMillis);
            }

            // 有 handler 时通过 handler 分发回调
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            } else {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Records the error for the request listener and in metrics even when listener is null, then
     * reaches the listener through the handler if one is given.
     */
    private void notifyListenerFailure(final Handler callbackHandler, final ParsingCallback listener, final Exception e) {
        long currentTimeMillis = System.currentTimeMillis();
        if (request.requestListener != null) {
            request.requestListener.onError(request.request, e);
            request.requestListener.onEnd(request.request, currentTimeMillis);
        }
        if (request.metrics != null) {
            request.metrics.error = e;
            request.metrics.endTime = currentTimeMillis;
            request.metrics.networkType = request.engine.getNetworkType();
        }
        if (listener != null) {

            // 有 handler 时通过 handler 分发回调
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            } else {
                listener.onFailure(e);
            }
        }
    }

    /**
     * The end time is taken before parsing, so it covers the network exchange and leaves out parse
     * time.
     */
    private <T> void notifyListenerSuccess(final Handler callbackHandler, final ParsingCallback<T> listener, final Response response) {
        if (listener != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                if (request.requestListener != null) {
                    request.requestListener.onEnd(request.request, currentTimeMillis);
                }
                if (request.metrics != null) {
                    request.metrics.endTime = currentTimeMillis;
                    request.metrics.networkType = request.engine.getNetworkType();
                }
                // When a listener exists this method does not close the response, so parseResponse
                // is left to consume it.
                final T result = listener.parseResponse(response, response.code(), request.metrics);

                // 有 handler 时通过 handler 分发回调
                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null parse result is turned into an IOException failure instead of
                            // a success.
                            if (result != null) {
                                listener.onSuccess(result, response.code());
                            } else {
                                listener.onFailure(new IOException("parse response return null"));
                            }
                        }
                    });
                } else {
                    if (result != null) {
                        listener.onSuccess(result, response.code());
                    } else {
                        listener.onFailure(new IOException("parse response return null"));
                    }
                }
            } catch (Exception e) {
                // Exceptions from parsing, or from an onSuccess called directly, go to the failure
                // path.
                notifyListenerFailure(callbackHandler, listener, e);
            }
        } else {
            // With no listener, the response is closed so its connection is released.
            response.close();
        }
    }

    /**
     * Mirrors notifyListenerSuccess for ResultCallback, but without metrics; when a handler is
     * given, it delivers both the success and the null-result failure.
     */
    private <T> void notifyCallbackSuccess(final Handler callbackHandler, final ResultCallback<T> callback, final Response response) {
        if (callback != null) {
            try {
                if (request.requestListener != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    request.requestListener.onEnd(request.request, currentTimeMillis);
                }
                final T result = callback.parseResponse(response, response.code());

                // 有 handler 时通过 handler 分发回调
                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callback.onSuccess(result, response.code());
                            } else {
                                callback.onFailure(new IOException("parse response return null"));
                            }
                        }
                    });
                } else {
                    if (result != null) {
                        callback.onSuccess(result, response.code());
                    } else {
                        callback.onFailure(new IOException("parse response return null"));
                    }
                }
            } catch (Exception e) {
                notifyCallbackFailure(callbackHandler, callback, e);
            }
        } else {
            response.close();
        }
    }

}
