package com.zaltedex.crypto;

import android.content.Context;
import android.util.Base64;

import com.velvilor.core.util.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native crypto library (libJNICrypto), which cannot be had. It holds no
 * certificate and no secret: every member is a plain, documented, reversible transform that the
 * stand-in server reads back. Wire format:
 * <ul>
 * <li>sdpEnc1(text), sign(text, dev): lowercase hex SHA-256 of the UTF-8 text (request mac, ticket
 * sign, cache file names); the server recomputes it.</li>
 * <li>sdpEnc2(key, publicKey): Base64 (no wrap) of the UTF-8 key; the public key is not used.</li>
 * <li>sdpEnc3(data, key): AES/ECB/PKCS5 of the data under the key, Base64, as
 * {@link Base64Util#encrypt}.</li>
 * <li>sdpEnc4(bytes): the bytes unchanged: the server sends the response JSON Base64-encoded.</li>
 * <li>sdpEnc5(body, sig): true only when sig is sdpEnc1(body).</li>
 * <li>sdpEnc7(): certificate serial "stand-in"; sdpEncX509Cert(): "" (no certificate).</li>
 * <li>sdpEnc8/sdpEnc9: Base64 of the pay code for storage, and back.</li>
 * <li>decode(text, dev): the UTF-8 text of Base64 text (the ticket JSON), "" when not Base64.</li>
 * <li>sdpEnc10(), getTrackAESKey(): fixed keys of the local caches (analytics DES, tracking AES).</li>
 * <li>Secure keyboard: createRandomArray(n) gives n random tags, tag i standing for digit i;
 * inputEncrypt(tag) gives a random token for that digit, deleteEncrypt(token) drops it.
 * getTicketParameters gives {"code":"100000","data":"value=V"} and getTicket
 * {"code":"000000","data":{"ticket":"V"}}, V being URL-safe Base64 (no padding) of the digits;
 * with a wrong count or an unknown token, {"code":"100001","msg":...}. No network is used.</li>
 * </ul>
 */
public class JNICrypto {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> TAGS = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();

    public static String sdpEnc1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String sdpEnc2(String key, String publicKey) {
        return Base64Util.encode(key);
    }

    public static String sdpEnc3(String data, String key) {
        return Base64Util.encrypt(data, key);
    }

    public static byte[] sdpEnc4(byte[] data) {
        return data;
    }

    public static boolean sdpEnc5(String body, String sig) {
        return sdpEnc1(body).equals(sig);
    }

    public static String sdpEnc7() {
        return "stand-in";
    }

    public static String sdpEncX509Cert() {
        return "";
    }

    public static String sdpEnc8(Context context, String payCode) {
        return Base64Util.encode(payCode);
    }

    public static String sdpEnc9(Context context, String stored) {
        return new String(Base64Util.decode(stored), StandardCharsets.UTF_8);
    }

    public static String sdpEnc10() {
        return "stand-in-analytics-cache";
    }

    public static String getTrackAESKey() {
        return "stand-in-track-store";
    }

    public static String sign(String text, boolean dev) {
        return sdpEnc1(text);
    }

    public static String decode(String text, boolean dev) {
        try {
            return new String(Base64Util.decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static synchronized void initCrypto(int passwordLength, String env) {
        TAGS.clear();
        TOKENS.clear();
    }

    public static synchronized String[] createRandomArray(int count) {
        TAGS.clear();
        String[] tags = new String[count];
        for (int i = 0; i < count; i++) {
            tags[i] = randomHex();
            TAGS.put(tags[i], String.valueOf(i));
        }
        return tags;
    }

    public static synchronized String inputEncrypt(String tag) {
        String digit = TAGS.get(tag);
        if (digit == null) {
            return "";
        }
        String token = randomHex();
        TOKENS.put(token, digit);
        return token;
    }

    public static synchronized void deleteEncrypt(String token) {
        TOKENS.remove(token);
    }

    public static String getTicketParameters(String[] tokens, int length) {
        String value = password(tokens, length);
        return value == null ? refusal(length) : "{\"code\":\"100000\",\"data\":\"value=" + value + "\"}";
    }

    public static String getTicket(String[] tokens, int length, boolean other) {
        String value = password(tokens, length);
        return value == null ? refusal(length) : "{\"code\":\"000000\",\"data\":{\"ticket\":\"" + value + "\"}}";
    }

    private static synchronized String password(String[] tokens, int length) {
        if (tokens == null || tokens.length != length) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (String token : tokens) {
            String digit = TOKENS.get(token);
            if (digit == null) {
                return null;
            }
            digits.append(digit);
        }
        return Base64.encodeToString(digits.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String refusal(int length) {
        return "{\"code\":\"100001\",\"msg\":\"need " + length + " known inputs\"}";
    }

    private static String randomHex() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    }
}
