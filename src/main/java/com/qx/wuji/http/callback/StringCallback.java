/*
 * Result callback whose parser reads the whole response body as a String, so subclasses only
 * supply onSuccess and onFailure.
 */
package com.qx.wuji.http.callback;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback extends ResultCallback {

    @Override
    public Object parseResponse(Response response, int status) throws Exception {
        return parseString(response, status);
    }

    public String parseString(Response response, int status) throws Exception {
        ResponseBody body = response.body();
        // A response without a body becomes an IOException carrying the status code, which the
        // sender reports as a failure.
        if (body == null) {
            throw new IOException("not get response body, status is " + status);
        }
        return body.string();
    }

}
