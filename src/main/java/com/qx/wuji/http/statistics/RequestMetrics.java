package com.qx.wuji.http.statistics;

/**
 * Timings of one request, filled by RequestCall when the request records metrics.
 */
public class RequestMetrics {
    public String url;
    public long startTime;
    public long endTime;
    public Exception error;
    public String networkType;
}
