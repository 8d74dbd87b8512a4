/*
 * Signs text with an RSA private key using SHA1WithRSA and returns the signature as Base64. The
 * key is Base64 text of a PKCS#8 encoding, decoded into a PrivateKey on every call, and content is
 * signed as UTF-8 bytes.
 */
package com.velvilor.wallet.pay.pay.util;

import com.velvilor.core.util.Base64Util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    public static String sign(String content, String privateKey) {
        return signWithPrivateKey(content, privateKey);

    }

    private static String signWithPrivateKey(String content, String privateKey) {
        String result = null;
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Util.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));
            result = Base64Util.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
