/*
 * GET request type with no body and no extra builder settings; GetBuilder.build constructs it,
 * which builds the OkHttp request at once.
 */
package com.qx.wuji.http.request;

import com.qx.wuji.http.HttpManager;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest.GetBuilder> {

    public GetRequest(GetBuilder builder) {
        super(builder);
    }

    @Override
    protected void customize(GetBuilder builder) {

    }

    @Override
    protected RequestBody buildBody() {
        return null;
    }

    /**
     * The body argument, null from buildBody, is ignored because a GET carries none.
     */
    @Override
    protected Request createRequest(RequestBody body) {
        return requestBuilder.get().build();
    }

    public static class GetBuilder extends BaseRequestBuilder<GetBuilder> {

        public GetBuilder(HttpManager engine) {
            super(engine);
        }

        public GetRequest build() {
            return new GetRequest(this);
        }

    }

}
