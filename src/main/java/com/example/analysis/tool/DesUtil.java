/*
 * Encrypts and decrypts strings with DES, carrying the ciphertext as Base64 text. Both methods
 * derive the key from the UTF-8 bytes of the given key string. Both return an empty string on any
 * failure, so callers test for empty text rather than catch exceptions.
 */
package com.example.analysis.tool;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具类
 */
public class DesUtil {


    /**
     * 加密
     *
     * @param content 需要加密的字符串
     * @param encryptKey 秘钥
     * @return 加密之后的字符串
     */
    public static String encrypt(String content, String encryptKey) {
        try {
            if (TextUtils.isEmpty(encryptKey)) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("DES");
            // DESKeySpec uses the first 8 bytes and throws for shorter keys, so a 5-character
            // ASCII key makes this method return an empty string.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(encryptKey.getBytes("UTF-8"))));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.DEFAULT);

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 解密
     *
     * @param content 需要解密的字符串
     * @param encryptKey 秘钥
     * @return 解密之后的字符串
     */
    public static String decrypt(String content, String encryptKey) {
        try {
            if (TextUtils.isEmpty(encryptKey)) {
                return "";
            }
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(encryptKey.getBytes("UTF-8"))));
            byte[] rs = cipher.doFinal(data);
            // Decodes with the platform default charset, which is UTF-8 on Android and so matches
            // encrypt.
            return new String(rs);
        } catch (Exception ex) {
            return "";
        }
    }
}
