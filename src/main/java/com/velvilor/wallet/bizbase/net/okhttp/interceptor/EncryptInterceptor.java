/*
 * Rewrites each non-raw request body into a single form field "param", and decrypts successful
 * responses back into plain JSON. The body is encrypted first when EnvConfig.isOtherEnabled() or
 * the request's tag map asks for it. In "other" mode the key is the ticket salt that
 * HeaderInterceptor.buildHeaders places in HttpRawUtils' raw tag holder, so that interceptor has
 * to run on the same call before this one. Otherwise a random per-request key is wrapped with the
 * RSA certificate from SPRSACertManager. Requests marked raw through HttpRawUtils pass through
 * untouched in both directions.
 */
package com.velvilor.wallet.bizbase.net.okhttp.interceptor;

import android.text.TextUtils;
import android.widget.Toast;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.Base64Util;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.core.util.StringMasker;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.config.ServerUrls;
import com.velvilor.wallet.bizbase.net.okhttp.HttpRawUtils;
import com.velvilor.wallet.bizbase.net.okhttp.SPEncParam;
import com.velvilor.wallet.bizbase.other.SPRSACertManager;
import com.zaltedex.crypto.JNICrypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public final class EncryptInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Response response;
        // Raw requests skip both body rewriting and response decryption.
        if (HttpRawUtils.isRawRequest(originalRequest)) {
            response = chain.proceed(originalRequest);
        } else {
            try {
                Request encryptedRequest = encryptRequest(originalRequest);
                response = chain.proceed(encryptedRequest);
                // Decryption runs when the tag map asks for it, or in "other" mode unless the
                // server answers with header encrypt set to "0"; a missing header counts as
                // encrypted.
                boolean decrypt = needsDecrypt(encryptedRequest) || (EnvConfig.isOtherEnabled() && !"0".equals(response.header("encrypt")));
                if (decrypt) {
                    response = decryptResponse(encryptedRequest, response, encryptedRequest.url().toString());
                }
                // Clears the salt once the response is handled, so it is not left in the holder
                // for a later request.
                HttpRawUtils.getRawTagHolder().remove();
            } catch (Exception e) {
                // Any failure, including JSON or crypto errors, reaches callers as an IOException;
                // it carries the original's message and cause, not the original exception itself.
                throw new IOException(e.getMessage(), e.getCause());
            }
        }

        return response;
    }

    @SuppressWarnings("ConstantConditions")
    private Request encryptRequest(Request originalRequest) throws IOException {
        Request encryptedRequest = originalRequest;
        RequestBody originalBody = originalRequest.body();
        // A request without a body, such as a plain GET, is returned unchanged.
        if (originalBody != null) {
            Buffer buffer = new Buffer();
            originalBody.writeTo(buffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = originalBody.contentType();
            if (contentType != null) {
                // A charset declared in the content type wins over the UTF-8 default.
                charset = contentType.charset(charset);
            }
            assert charset != null;
            String requestString = buffer.readString(charset);

            RequestBody encryptedBody;
            // Both branches wrap the text as form field "param" and switch the method to POST;
            // only this branch first replaces the text with the JSON of an SPEncParam built by
            // encryptParam.
            if (EnvConfig.isOtherEnabled() || needsEncrypt(originalRequest)) {
                String encryptedParam = encryptParam(requestString);
                encryptedBody = new FormBody.Builder().add("param", encryptedParam).build();
                encryptedRequest = originalRequest.newBuilder().post(encryptedBody).build();
            } else {
                encryptedBody = new FormBody.Builder().add("param", requestString).build();
                encryptedRequest = originalRequest.newBuilder().post(encryptedBody).build();
            }

        }
        return encryptedRequest;
    }

    private Response decryptResponse(Request encryptedRequest, Response originalResponse, String path) throws Exception {
        Response decryptedResponse = originalResponse;
        // Non-2xx responses are logged and returned with their body untouched.
        if (originalResponse.isSuccessful()) {
            ResponseBody responseBody = originalResponse.body();
            if (responseBody == null) {
                Logger2.error("NET", "response is null");
            } else {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(charset);
                }

                assert charset != null;
                // Reading from a clone leaves the buffered bytes in place; the rebuilt body keeps
                // the original content type.
                String responseString = buffer.clone().readString(charset);
                ResponseBody decryptedBody = ResponseBody.create(contentType, decryptBody(responseString, path));
                decryptedResponse = originalResponse.newBuilder().body(decryptedBody).build();
            }
        } else {
            Logger2.error("NET", "response.isFailed:" + originalResponse.toString());
        }

        return decryptedResponse;
    }

    private static String encryptParam(String param) throws IOException {
        // An empty body cannot be encrypted, so the request fails instead of sending an empty
        // param.
        if (TextUtils.isEmpty(param)) {
            throw new RuntimeException("Fuck,why encryptRequest requestString is empty??");
        }

        SPEncParam encParam = new SPEncParam();
        if (EnvConfig.isOtherEnabled()) {
            String ticket = HttpRawUtils.getRawTagHolder().get();
            // If no salt was stored, dev builds also show the message as a Toast, posted to the
            // main handler because a Toast needs a Looper thread; every build then fails the
            // request.
            if (TextUtils.isEmpty(ticket)) {
                final String message = "ticket为空，请检查接入参数";
                if (EnvConfig.isDev()) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getInstance().getApplication(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                throw new IOException(message, new Throwable(message));
            }
            String enData = Base64Util.encrypt(param, ticket);
            encParam.setEnData(enData);
        } else {
            // Certificate mode: the payload goes through JNICrypto.sdpEnc3 with a fresh
            // 24-character random key, that key goes through sdpEnc2 with the certificate's public
            // key, and sdpEnc1 computes the mac over enData followed by reKey.
            String ranKey = StringMasker.randomString(24);
            String enData = JNICrypto.sdpEnc3(param, ranKey);
            String reKey = JNICrypto.sdpEnc2(ranKey, SPRSACertManager.getInstance().getCertInfo().getCertPublicKey());
            encParam.setEnKey(reKey);
            encParam.setEnData(enData);
            encParam.setMac(JNICrypto.sdpEnc1(enData + reKey));
        }
        return JsonUtils.toJson(encParam);
    }

    private static String decryptBody(String bodyString, String path) throws Exception {
        // An empty response body is treated as an error rather than decrypted to nothing.
        if (TextUtils.isEmpty(bodyString)) {
            throw new IOException("Wallet: Empty response!");
        }

        String bodyDecrypt;
        if (EnvConfig.isOtherEnabled()) {
            // Uses the same salt from the holder that encrypted the request.
            bodyDecrypt = Base64Util.decrypt(bodyString, HttpRawUtils.getRawTagHolder().get());
        } else {
            boolean isValidate = false;
            // Responses from the customer zuul URL are JSON with enData and enKey; a missing field
            // becomes an empty string.
            if (path.contains(ServerUrls.getCustomerZuulUrl())) {
                JSONObject jsonObject = new JSONObject(bodyString);
                byte[] resBody = JNICrypto.sdpEnc4(Base64Util.decode(jsonObject.optString("enData", "")));
                bodyDecrypt = new String(resBody, "UTF-8");
                isValidate = JNICrypto.sdpEnc5(bodyDecrypt, jsonObject.optString("enKey", ""));
            } else {
                // Other responses are "data&check" text: part 0 is Base64 data and part 1 is the
                // value sdpEnc5 checks against the decrypted text; a body with no '&' throws
                // ArrayIndexOutOfBoundsException here, which intercept turns into an IOException.
                String[] stringArr = bodyString.split("&");
                byte[] valueOfEn = JNICrypto.sdpEnc4(Base64Util.decode(stringArr[0]));
                bodyDecrypt = new String(valueOfEn, "UTF-8");
                isValidate = JNICrypto.sdpEnc5(bodyDecrypt, stringArr[1]);
            }
            if (!isValidate) {
                throw new IOException("Wallet: enKey validate failed!");
            }
        }
        // Parsing and reprinting makes any non-JSON plaintext fail with JSONException and gives
        // the caller compact JSON.
        return new JSONObject(bodyDecrypt).toString();
    }

    @SuppressWarnings("unchecked")
    private static boolean needsEncrypt(Request request) {
        // Only a Map tag holding a Boolean under this key enables encryption; any other tag, or
        // none, gives false.
        Object o = request.tag();
        if (o instanceof Map) {
            Object oo = ((Map) o).get("KEY_REQUEST_NEED_ENCRYPT");
            if (oo instanceof Boolean) {
                return (boolean) oo;
            }
        }
        return false;
    }

    private static boolean needsDecrypt(Request request) {
        // Same rule as needsEncrypt, read from KEY_RESPONSE_NEED_DECRYPT.
        Object o = request.tag();
        if (o instanceof Map) {
            Object oo = ((Map) o).get("KEY_RESPONSE_NEED_DECRYPT");
            if (oo instanceof Boolean) {
                return (boolean) oo;
            }
        }
        return false;
    }


}
