package com.velvilor.core.util;

import android.text.TextUtils;
import android.util.Base64;

import com.velvilor.core.assertion.Logger2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Standard Base64 without line breaks, and the AES pair that stores and sends data under a text key. */
public final class Base64Util {

    private static final String AES = "AES/ECB/PKCS5Padding";

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String data) {
        return data == null ? "" : encode(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String data) {
        return TextUtils.isEmpty(data) ? new byte[0] : Base64.decode(data, Base64.NO_WRAP);
    }

    /** AES of the UTF-8 text under the key, as Base64; "" when there is no key or it fails. */
    public static String encrypt(String data, String key) {
        try {
            return encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger2.error("Base64Util", e);
            return "";
        }
    }

    /** Reverses {@link #encrypt}; "" when there is no key or the data does not decrypt. */
    public static String decrypt(String data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.error("Base64Util", e);
            return "";
        }
    }

    /** The key's UTF-8 bytes, zero-padded or cut to an AES key length (16, 24 or 32). */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        int size = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(raw, size), "AES"));
        return cipher;
    }
}
