/*
 * Verifies an RSA signature with SHA-1 over a string, using a Base64 public key and a Base64
 * signature. Also decrypts bytes with DES in ECB mode and PKCS5 padding.
 */
package com.zaltedex.crypto;

import android.support.annotation.Keep;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.Base64Util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@Keep
public class SPCryptoUtils {
    /**
     * The public key must be Base64 of an X.509 encoded RSA key. Any failure, including bad Base64
     * or a bad key, is logged and yields false.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        boolean flag = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64Util.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            // Uses the platform default charset, so the signer must encode the content the same
            // way.
            signature.update(content.getBytes());
            flag = signature.verify(Base64Util.decode(sign));
        } catch (Exception exception) {
            Logger2.e("Exception",exception);
        }
        return flag;
    }

    /**
     * DESKeySpec reads the first 8 bytes of key and fails on shorter keys. Any error, including
     * bad padding, is rethrown unchecked.
     */
    public static byte[] dec(byte[] key, byte[] data) {
        try {
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new SecureRandom());
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


}
