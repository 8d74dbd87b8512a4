/*
 * Signs text with SHA1withRSA and decrypts RSA PKCS#1 v1.5 ciphertext. Both operations take a
 * private key given as Base64 PKCS#8 bytes, which load() turns into an RSAPrivateKey. Text is
 * converted to and from UTF-8, and binary values travel as Base64.
 */
package com.velvilor.wallet.framework.utils;

import android.support.annotation.Keep;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

@Keep
public class Sha1withRSAUtil {

    private final static String ALGORITHM = "RSA";

    // 签名
    public static String sign(String data, String pvtBase64){
        // Any failure, including a bad key reported by load(), is printed and yields "" instead of
        // a signature.
        String signature = "";
        try {
            RSAPrivateKey rsaPrivateKey = load(pvtBase64);
            java.security.Signature sigEng = java.security.Signature.getInstance("SHA1withRSA");
            sigEng.initSign(rsaPrivateKey);
            sigEng.update(data.getBytes("UTF-8"));
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
            signature = Base64.encodeToString(sigEng.sign(),Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }catch (Exception de){
            de.printStackTrace();
        }
        return signature;
    }

    // 解密
    public static String decode(String data, String pvtBase64) {
        // Stays null if key loading or decryption fails.
        String decodedData = null;
        // The input is decoded before the try block, so malformed Base64 propagates out of this
        // method instead of returning null.
        byte[] encryByte = Base64.decode(data,Base64.DEFAULT);
        try {
            RSAPrivateKey rsaPrivateKey = load(pvtBase64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
            byte[] decryptedData = cipher.doFinal(encryByte);
            decodedData = new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedData;
    }

    public static RSAPrivateKey load(String pvtBase64) throws Exception {
        try {
            byte[] pvtKeyBytes = Base64.decode(pvtBase64, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(pvtKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            // Each caught failure is rethrown as a plain Exception with its own message and no
            // cause attached. A NullPointerException raised while building the key is reported the
            // same way.
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            return (RSAPrivateKey) privateKey;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }
}
