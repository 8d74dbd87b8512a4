/*
 * Posts a single string body, defaulting to form-urlencoded when no media type is given. The
 * builder adds content and media type to the shared fields, and build() returns the call ready to
 * run.
 */
package com.velvilor.wallet.bizbase.net.okhttp.request;

import com.velvilor.wallet.bizbase.net.okhttp.OkHttpNetCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class FormRequest extends BaseRequest {
    private static MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    private MediaType mediaType;
    private String content;

    private FormRequest(FormBuilder builder) {
        super(builder);
        this.content = builder.content;
        this.mediaType = builder.mediaType;
        // Null content fails construction with IllegalArgumentException; an empty string passes
        // and yields an empty body.
        if (content == null) {
            throw new IllegalArgumentException("the content can not be null !");
        }
        if (mediaType == null) {
            mediaType = FORM_MEDIA_TYPE;
        }
    }

    @Override
    protected RequestBody createBody() {
        // Uses the resolved media type, so a caller-supplied type overrides the form-urlencoded
        // default.
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request buildRequest(RequestBody body) {
        // Always POST, whatever media type the body carries.
        return okRequestBuilder.post(body).build();
    }

    public static final class FormBuilder extends BaseRequest.Builder<FormBuilder> {
        private String content;
        private MediaType mediaType;

        public FormBuilder() {
        }

        public FormBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public FormBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        @Override
        public OkHttpNetCall build() {
            return new FormRequest(this).newCall();
        }
    }
}
