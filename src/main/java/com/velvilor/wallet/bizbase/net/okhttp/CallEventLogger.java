/*
 * Records a timestamped trace of each OkHttp call's phases as text. The shared factory gives every
 * call an increasing ID and captures a start time when the listener is created. Each overridden
 * callback forwards to the base listener and then appends one line, "<seconds>-<event>;\n", to
 * that call's own buffer. The seconds are measured from the listener's creation. Registering the
 * factory through OkHttpClient.Builder.eventListenerFactory makes OkHttp build one logger per
 * call, so no buffer is shared between calls.
 */
package com.velvilor.wallet.bizbase.net.okhttp;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class CallEventLogger extends EventListener {
    /**
     * One factory instance serves every client that registers it, so the ID counter is shared
     * across all of their calls.
     */
    public static final Factory listenerFactory = new Factory() {
        // A unique ID for the next call.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            // getAndIncrement returns the value before incrementing, so the first call gets 1, the
            // next 2, and so on.
            long callId = nextCallId.getAndIncrement();
            // The clock is read here, when OkHttp creates the listener, so callStart's own
            // timestamp is usually slightly above zero.
            return new CallEventLogger(callId, call.request().url(), System.nanoTime());
        }
    };

    private long callId;
    private long startNanos;
    /**
     * Holds a header line followed by one line per event, in the order OkHttp delivers them.
     */
    private StringBuilder log;

    public CallEventLogger(long callId, HttpUrl url, long startNs){
        this.callId = callId;
        this.startNanos = startNs;
        log = new StringBuilder(url.toString()).append(" callId is:").append(callId).append(":\n");
    }

    private void log(String content){
        // Elapsed time is in nanoseconds and is converted to seconds when formatted.
        long lNanos = System.nanoTime() - startNanos;
        // Locale.CHINA fixes a '.' decimal separator whatever the device locale is. An elapsed
        // time of 1,234,567,000 ns becomes "1.235-dnsStart:host;\n" because %.3f rounds to three
        // decimals.
        log.append(String.format(Locale.CHINA, "%.3f-%s", lNanos / 1e9d, content)).append(";\n");
        if(content.equalsIgnoreCase("callEnd") || content.equalsIgnoreCase("callFailed")){
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        log("callStart:" + call.request().toString());
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        log("dnsStart:" + domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Only the first resolved address is logged even when DNS returns several. An empty list
        // logs a fixed fallback message instead.
        if(inetAddressList.size() > 0) {
            log("dnsEnd:" + String.valueOf(inetAddressList.get(0)));
        }else{
            log("dnsEnd:没有获取到IP地址!");
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        log("connectStart: InetSocketAddress is: " + inetSocketAddress + " Proxy is " + proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        log("secureConnectStart: " + call.request());
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        // A null handshake is printed as "null" rather than being dereferenced.
        log("secureConnectEnd: " + call.request() + " tlsVersion is :" + (handshake != null ? handshake.tlsVersion() : null));
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        log("connectEnd: " + call.request());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException exception) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, exception);
        log("connectFailed: " + call.request());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        log("connectionAcquired: " + connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        log("connectionReleased:" + connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        log("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        log("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        log("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // byteCount is the number of request body bytes written, as reported by OkHttp.
        log("requestBodyEnd: and the byteCount is " + byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        log("responseHeadersStart:" +call.request());
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        log("responseHeadersEnd:" + call.request());
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        log("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        log("responseBodyEnd: and the responseBody byte count is " + byteCount);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        log("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // The exception's toString, with its class and message, is appended so the failure cause
        // stays in the trace.
        log("callFailed: " + ioe);
    }
}
