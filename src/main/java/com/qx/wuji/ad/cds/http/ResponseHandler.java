package com.qx.wuji.ad.cds.http;

import okhttp3.Response;

/** Reads an answer of HttpClient.get: parseResponse's result goes to onSuccess, a thrown exception to onFailure. */
public abstract class ResponseHandler {
    public abstract Object parseResponse(Response response, int code) throws Exception;

    public abstract void onSuccess(Object result, int statusCode);

    public abstract void onFailure(Exception error);
}
