/*
 * POST request whose body is a single string with a chosen media type, plain text when none is
 * given. PostStringBuilder collects the content and type, and the request turns them into a
 * RequestBody while it is being constructed.
 */
package com.qx.wuji.http.request;

import android.text.TextUtils;

import com.qx.wuji.http.HttpManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringRequest extends BaseRequest<PostStringRequest.PostStringBuilder> {
    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    private String content;
    private MediaType mediaType;

    public PostStringRequest(PostStringBuilder builder) {
        super(builder);
        content = builder.content;
        mediaType = builder.mediaType;
        if (mediaType == null) {
            mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    /**
     * The fields must be filled here, because buildBody runs from the superclass constructor
     * before the lines after super. They have no initializers, so these values survive the
     * subclass's field initialization.
     */
    @Override
    protected void customize(PostStringBuilder builder) {
        content = builder.content;
        mediaType = builder.mediaType;
        if (mediaType == null) {
            mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    @Override
    protected RequestBody buildBody() {
        // Null or empty content still sends a zero-length body with no media type, since post
        // requires a body.
        if (!TextUtils.isEmpty(content)) {
            return RequestBody.create(mediaType, content);
        } else {
            return RequestBody.create(null, new byte[0]);
        }
    }

    @Override
    protected Request createRequest(RequestBody body) {
        return requestBuilder.post(body).build();
    }

    public static class PostStringBuilder extends BaseRequestBuilder<PostStringBuilder> {
        private String content;
        private MediaType mediaType;

        public PostStringBuilder(HttpManager engine) {
            super(engine);
        }

        public PostStringBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public BaseRequest build() {
            return new PostStringRequest(this);
        }
    }

}
