/*
 * Holds a key and a salt as raw bytes, decoded in the constructor from Base64 strings written
 * without line wrapping.
 */
package com.cytalin.face.livenessdetectorsdk.model;

import android.util.Base64;

/**
 * Description：本类封装了秘钥和盐值，并且在初始化时将Base64字符串解码为字节
 */
public class ByteKeyPair {

    public byte[] keyBytes;

    public byte[] saltBytes;

    public ByteKeyPair(String keyBase64, String saltBase64) {
        keyBytes = Base64.decode(keyBase64, Base64.NO_WRAP);
        saltBytes = Base64.decode(saltBase64, Base64.NO_WRAP);
    }
}
