/*
 * Owns one lazily built OkHttpClient and runs async calls whose bodies are parsed and delivered on
 * the main thread. enqueue3 reads routing tags from the request builder and enqueues the call. On
 * a response it parses the body through the callback's ResponseParser and routes the result to
 * notifySuccess or notifyFailure. Both methods post to the main handler when needed, invoke the
 * callback and then onCancel, and publish the outcome on NetEventBus keyed by the request's name
 * ID. Errors the callback does not handle fall through to showError. Successful responses tagged
 * for caching are written by CacheFiles on a pool thread.
 */
package com.velvilor.wallet.bizbase.net.okhttp;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.app.AppContext;
import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.net.NetCallback;
import com.velvilor.core.net.SPINetResponse;
import com.velvilor.core.net.callback.ResponseParser;
import com.velvilor.core.net.event.NetEventBus;
import com.velvilor.core.net.ssl.SslUtils;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.net.okhttp.interceptor.EncryptInterceptor;
import com.velvilor.wallet.bizbase.net.okhttp.interceptor.TicketInterceptor;
import com.velvilor.wallet.bizbase.net.okhttp.interceptor.HeaderInterceptor;
import com.velvilor.wallet.home.code.bean.SPNewResponseCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetClient {

    /**
     * This is 10 000 ms in product builds and 30 000 ms otherwise. It is used for both the connect
     * and read timeouts.
     */
    public static final long TIMEOUT_MS = (EnvConfig.isProduct() ? 10 : 30) * 1000;

    /**
     * volatile is needed for double-checked locking, so another thread never sees a client
     * reference before its construction has finished.
     */
    private volatile OkHttpClient client;

    public OkHttpClient getClient() {
        // The outer check avoids locking once the client exists. The inner check stops two racing
        // threads from each building a client.
        if (client == null) {
            synchronized (NetClient.class) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    /**
     * The callback must also be a ResponseParser because onResponse casts it to one to parse the
     * body. A null callback is replaced by the default from NetResponseCodes, which goes through
     * the same cast.
     */
    public <E extends NetCallback<?> & ResponseParser<?>> void enqueue3(OkHttpNetCall netCall, E callback) {
        final NetCallback netCallback;
        if (callback == null) {
            netCallback = NetResponseCodes.createDefaultCallback();
        } else {
            netCallback = callback;
        }

        // Tags are looked up by key. A missing tag yields null, and that null is passed through to
        // every callback method.
        final Object requestTag = netCall.getRequestBuilder().getTags().get("KEY_REQUEST_TAG");

        Boolean shouldCache = (Boolean) netCall.getRequestBuilder().getTags().get("KEY_REQUEST_SHOULD_CACHE");
        // A missing tag and an explicit false both disable caching. The null check prevents an
        // unboxing NullPointerException.
        final boolean shouldCacheResponse = shouldCache != null && shouldCache;
        final String cacheIdentity = (String) netCall.getRequestBuilder().getTags().get("KEY_REQUEST_CACHE_IDENTITY");

        netCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Canceled calls are dropped silently, with no callback, no toast and no event-bus
                // dispatch.
                if (!call.isCanceled()) {
                    Map<String, Object> extra = new HashMap<>();
                    // The raw exception message is always kept in extra. Outside dev builds the
                    // visible message is replaced with fixed text.
                    extra.put("EXTRA_NET_RESULT_RAW_ERROR_MSG", e.getLocalizedMessage());

                    notifyFailure(call, new ErrorInfo(
                            "90001",
                            EnvConfig.isDev() ? e.getLocalizedMessage() : "网络不好，请稍后重试",
                            extra), netCallback, requestTag);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    Logger2.d("NET", "onSuccess: " + call.request());
                    // This repeats the cancel check of the failure path. The return still reaches
                    // the finally block, so the body is closed.
                    if (call.isCanceled()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and can only be consumed once.
                        // bodyString is therefore reused for logging, parsing and caching.
                        final String bodyString = response.body().string();
                        Logger2.d("NET", String.format("Response(%s): %s", call.request().url().url().toString(), bodyString));

                        // The parsed type picks the route: an SPINetResponse is judged by its own
                        // success flag, any other non-null object is a success, and null becomes
                        // error "90003".
                        final Object responseObject = ((ResponseParser<?>) netCallback).parse(bodyString);
                        if (responseObject instanceof SPINetResponse) {
                            SPINetResponse spiNetResponse = (SPINetResponse) responseObject;
                            if (spiNetResponse.isSuccessful()) {
                                notifySuccess(call, responseObject, netCallback, requestTag);

                                // Caching runs only after a successful SPINetResponse has been
                                // delivered and only when the request was tagged for it. The disk
                                // write runs on ThreadPoolManager, off OkHttp's thread.
                                if (shouldCacheResponse) {
                                    ThreadPoolManager.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // getBytes() uses the platform default charset. Save
                                                // failures are only logged and never reach the
                                                // callback.
                                                boolean result = CacheFiles.saveCache(cacheIdentity, bodyString.getBytes());
                                                Logger2.d("NET", String.format("Save cache result(%s):%b", cacheIdentity, result));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Logger2.e("NET", "Save cache failed(" + cacheIdentity + ")" + e.getLocalizedMessage());
                                            }
                                        }
                                    });
                                }
                            } else {
                                Map<String, Object> extra = new HashMap<>();
                                // The parsed response travels in extra so that handleError can
                                // inspect the server's full reply.
                                extra.put("NET_RESULT_OBJECT", spiNetResponse);
                                notifyFailure(call, new ErrorInfo(
                                        spiNetResponse.getErrorCode(),
                                        spiNetResponse.getErrorMessage(),
                                        extra), netCallback, requestTag);
                            }
                        } else if (responseObject != null) {
                            notifySuccess(call, responseObject, netCallback, requestTag);
                        } else {
                            notifyFailure(call, new ErrorInfo(
                                    "90003",
                                    "Failed url:" + call.request().url()), netCallback, requestTag);
                        }
                    } else {
                        // A non-2xx status becomes the error code as a string, so HTTP 404 is
                        // reported with code "404" and the status message.
                        notifyFailure(call, new ErrorInfo(
                                String.valueOf(response.code()),
                                response.message()), netCallback, requestTag);
                    }
                } catch (Exception e) {
                    // Any exception thrown while reading, parsing or delivering is reported as
                    // "90004". Dev builds append the stack trace to the message.
                    notifyFailure(call, new ErrorInfo(
                            "90004",
                            EnvConfig.isDev() ? String.format("%s, %s",
                                    e.getLocalizedMessage(),
                                    Arrays.toString(e.getStackTrace())) : "网络不好，请稍后重试"), netCallback, requestTag);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for canceled calls.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Callers may be on OkHttp's thread or the main thread. Every callback and event-bus delivery
     * is moved onto the main thread.
     */
    private void notifyFailure(final Call call, @NonNull final ErrorInfo errorInfo,
                               final NetCallback netCallback, final Object requestTag) {
        Logger2.e("NET", String.format(Locale.getDefault(),
                "Request failed, url:%s, code:%s, message: %s",
                call.request().url(),
                errorInfo.getCode(),
                errorInfo.getMessage()));
        if (netCallback != null) {
            if (ThreadUtils.isMainThread()) {
                // Cancellation is checked again at delivery time, so a call canceled after the
                // response arrived notifies nothing.
                if (!call.isCanceled()) {
                    // handleError returning false means the callback did not consume the error, so
                    // the default toast or broadcast is shown.
                    if (!netCallback.handleError(errorInfo, requestTag)) {
                        showError(call, errorInfo, requestTag);
                    }
                    // onCancel is always called after the outcome, on the failure path and in
                    // notifySuccess alike, so it acts as the callback's final notification.
                    netCallback.onCancel(requestTag);
                }
            } else {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs inside the posted runnable because the call may be
                        // canceled between posting and execution.
                        if (!call.isCanceled()) {
                            if (!netCallback.handleError(errorInfo, requestTag)) {
                                showError(call, errorInfo, requestTag);
                            }
                            netCallback.onCancel(requestTag);
                        }
                    }
                });
            }
        } else {
            // Without a callback the error is shown directly, with no cancel check.
            if (ThreadUtils.isMainThread()) {
                showError(call, errorInfo, requestTag);
            } else {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showError(call, errorInfo, requestTag);
                    }
                });
            }
        }

        // This assumes the request was built with a Map tag. A non-Map tag throws
        // ClassCastException, and a missing key gives a null nameId.
        final String nameId = (String) ((Map) call.request().tag()).get("KEY_REQUEST_NAME_ID");
        if (ThreadUtils.isMainThread()) {
            // The event bus receives the error whether or not a callback exists or handled it.
            NetEventBus.getInstance().dispatchError(errorInfo, nameId);
        } else {
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    NetEventBus.getInstance().dispatchError(errorInfo, nameId);
                }
            });
        }
    }

    /**
     * Unlike notifyFailure, nothing is delivered here, not even to the event bus, when callback is
     * null.
     */
    private void notifySuccess(final Call call, @NonNull final Object data, final NetCallback callback, final Object requestTag) {
        if (callback != null) {
            if (ThreadUtils.isMainThread()) {
                if (!call.isCanceled()) {
                    callback.onSuccess(data, requestTag);
                    // onCancel follows onSuccess in the same runnable, matching the failure path's
                    // order.
                    callback.onCancel(requestTag);
                }
            } else {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onSuccess(data, requestTag);
                            callback.onCancel(requestTag);
                        }
                    }
                });
            }

            // The same Map-tag precondition as in notifyFailure applies. Here the dispatch is
            // nested under the callback check.
            final String nameId = (String) ((Map) call.request().tag()).get("KEY_REQUEST_NAME_ID");
            if (ThreadUtils.isMainThread()) {
                NetEventBus.getInstance().dispatchData(data, nameId);
            } else {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NetEventBus.getInstance().dispatchData(data, nameId);
                    }
                });
            }
        }
    }

    /**
     * Callers reach this only on the main thread, either directly after isMainThread or through
     * the main handler, because Toast and synchronous broadcasts expect it.
     */
    @MainThread
    private static void showError(final Call call, final ErrorInfo errorInfo, final Object requestTag) {
        // Token problems are broadcast; any other error is shown as a toast
        if ("10006".equalsIgnoreCase(errorInfo.getCode())
                || SPNewResponseCode.LOGIN_EXPIRED.getCode().equals(errorInfo.getCode())) {
            // sendBroadcastSync runs the matching local receivers before it returns.
            LocalBroadcastManager.getInstance(AppContext.getInstance().getApplication())
                    .sendBroadcastSync(new Intent("ACTION_TOKEN_INVALID"));
        } else {
            Toast.makeText(AppContext.getInstance().getApplication(), errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A private constructor means instances are obtained only through getInstance.
     */
    private NetClient() {
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization guarantees a single instance without explicit locking.
         */
        private static final NetClient instance = new NetClient();
    }

    public static NetClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * This is called once, under getClient's lock, to build the shared client.
     */
    private static OkHttpClient createClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        if (EnvConfig.isDev()) {
            // BODY logs headers and bodies in dev builds. NONE keeps the interceptor present but
            // silent elsewhere.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // Trust manager built from the bundled CA certificates
        final String primaryCaPem = "-----BEGIN CERTIFICATE-----\n"
                + "MIIDXzCCAkegAwIBAgILBAAAAAABIVhTCKIwDQYJKoZIhvcNAQELBQAwTDEgMB4G\n"
                + "A1UECxMXR2xvYmFsU2lnbiBSb290IENBIC0gUjMxEzARBgNVBAoTCkdsb2JhbFNp\n"
                + "Z24xEzARBgNVBAMTCkdsb2JhbFNpZ24wHhcNMDkwMzE4MTAwMDAwWhcNMjkwMzE4\n"
                + "MTAwMDAwWjBMMSAwHgYDVQQLExdHbG9iYWxTaWduIFJvb3QgQ0EgLSBSMzETMBEG\n"
                + "A1UEChMKR2xvYmFsU2lnbjETMBEGA1UEAxMKR2xvYmFsU2lnbjCCASIwDQYJKoZI\n"
                + "hvcNAQEBBQADggEPADCCAQoCggEBAMwldpB5BngiFvXAg7aEyiie/QV2EcWtiHL8\n"
                + "RgJDx7KKnQRfJMsuS+FggkbhUqsMgUdwbN1k0ev1LKMPgj0MK66X17YUhhB5uzsT\n"
                + "gHeMCOFJ0mpiLx9e+pZo34knlTifBtc+ycsmWQ1z3rDI6SYOgxXG71uL0gRgykmm\n"
                + "KPZpO/bLyCiR5Z2KYVc3rHQU3HTgOu5yLy6c+9C7v/U9AOEGM+iCK65TpjoWc4zd\n"
                + "QQ4gOsC0p6Hpsk+QLjJg6VfLuQSSaGjlOCZgdbKfd/+RFO+uIEn8rUAVSNECMWEZ\n"
                + "XriX7613t2Saer9fwRPvm2L7DWzgVGkWqQPabumDk3F2xmmFghcCAwEAAaNCMEAw\n"
                + "DgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wHQYDVR0OBBYEFI/wS3+o\n"
                + "LkUkrk1Q+mOai97i3Ru8MA0GCSqGSIb3DQEBCwUAA4IBAQBLQNvAUKr+yAzv95ZU\n"
                + "RUm7lgAJQayzE4aGKAczymvmdLm6AC2upArT9fHxD4q/c2dKg8dEe3jgr25sbwMp\n"
                + "jjM5RcOO5LlXbKr8EpbsU8Yt5CRsuZRj+9xTaGdWPoO4zzUhw8lo/s7awlOqzJCK\n"
                + "6fBdRoyV3XpYKBovHd7NADdBj+1EbddTKJd+82cEHhXXipa0095MJ6RMG3NzdvQX\n"
                + "mcIfeg7jLQitChws/zyrVQ4PkX4268NXSb7hLi18YIvDQVETI53O9zJrlAGomecs\n"
                + "Mx86OyXShkDOOyyGeMlhLxS67ttVb9+E7gUJTb0o2HLO02JQZR7rkpeDMdmztcpH\n"
                + "WD9f\n"
                + "-----END CERTIFICATE-----";
        final String secondaryCaPem = "-----BEGIN CERTIFICATE-----\n"
                + "MIIDdTCCAl2gAwIBAgILBAAAAAABFUtaw5QwDQYJKoZIhvcNAQEFBQAwVzELMAkG\n"
                + "A1UEBhMCQkUxGTAXBgNVBAoTEEdsb2JhbFNpZ24gbnYtc2ExEDAOBgNVBAsTB1Jv\n"
                + "b3QgQ0ExGzAZBgNVBAMTEkdsb2JhbFNpZ24gUm9vdCBDQTAeFw05ODA5MDExMjAw\n"
                + "MDBaFw0yODAxMjgxMjAwMDBaMFcxCzAJBgNVBAYTAkJFMRkwFwYDVQQKExBHbG9i\n"
                + "YWxTaWduIG52LXNhMRAwDgYDVQQLEwdSb290IENBMRswGQYDVQQDExJHbG9iYWxT\n"
                + "aWduIFJvb3QgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDaDuaZ\n"
                + "jc6j40+Kfvvxi4Mla+pIH/EqsLmVEQS98GPR4mdmzxzdzxtIK+6NiY6arymAZavp\n"
                + "xy0Sy6scTHAHoT0KMM0VjU/43dSMUBUc71DuxC73/OlS8pF94G3VNTCOXkNz8kHp\n"
                + "1Wrjsok6Vjk4bwY8iGlbKk3Fp1S4bInMm/k8yuX9ifUSPJJ4ltbcdG6TRGHRjcdG\n"
                + "snUOhugZitVtbNV4FpWi6cgKOOvyJBNPc1STE4U6G7weNLWLBYy5d4ux2x8gkasJ\n"
                + "U26Qzns3dLlwR5EiUWMWea6xrkEmCMgZK9FGqkjWZCrXgzT/LCrBbBlDSgeF59N8\n"
                + "9iFo7+ryUp9/k5DPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNVHRMBAf8E\n"
                + "BTADAQH/MB0GA1UdDgQWBBRge2YaRQ2XyolQL30EzTSo//z9SzANBgkqhkiG9w0B\n"
                + "AQUFAAOCAQEA1nPnfE920I2/7LqivjTFKDK1fPxsnCwrvQmeU79rXqoRSLblCKOz\n"
                + "yj1hTdNGCbM+w6DjY1Ub8rrvrTnhQ7k4o+YviiY776BQVvnGCv04zcQLcFGUl5gE\n"
                + "38NflNUVyRRBnMRddWQVDf9VMOyGj/8N7yy5Y0b2qvzfvGn9LhJIZJrglfCm7ymP\n"
                + "AbEVtQwdpf5pLGkkeB6zpxxxYu7KyJesF12KwvhHhm4qxFYxldBniYUr+WymXUad\n"
                + "DKqC5JlR3XC321Y9YeRq4VzW9v493kHMB65jUr9TU/Qr6cf9tveCX4XSQRjbgbME\n"
                + "HMUfpIBvFSDJ3gyICh3WZlXi/EjJKSZp4A==\n" + "-----END CERTIFICATE-----";
        // SslUtils builds the trust manager from the two embedded PEM certificates. The same
        // manager is passed with its socket factory so OkHttp validates chains consistently with
        // it.
        final X509TrustManager trustManager = SslUtils.createTrustManager(new ByteArrayInputStream(primaryCaPem.getBytes()),
                new ByteArrayInputStream(secondaryCaPem.getBytes()));
        final SSLSocketFactory sslSocketFactory = SslUtils.createSocketFactory(trustManager);

        // The logging interceptor is added as a network interceptor, so it sees each request as
        // sent, after every application interceptor has run.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .eventListenerFactory(CallEventLogger.listenerFactory)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(interceptor);
        // Application interceptors run in the order added: TicketInterceptor first when enabled,
        // then HeaderInterceptor, then EncryptInterceptor.
        if (EnvConfig.isOtherEnabled()) {
            builder.addInterceptor(new TicketInterceptor());
        }
        builder
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new EncryptInterceptor())
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .sslSocketFactory(sslSocketFactory, trustManager);
        OkHttpClient client = builder.build();
        // This caps concurrent requests across all hosts at 6. Further calls wait in the
        // dispatcher's queue until one finishes.
        client.dispatcher().setMaxRequests(6);
        return client;
    }
}
