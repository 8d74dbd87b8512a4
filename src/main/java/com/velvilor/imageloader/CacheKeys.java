package com.velvilor.imageloader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Maps a url to the key used by both the memory and disk caches. The same url always gives the
 * same key.
 */
public final class CacheKeys {

    /**
     * 将 url 转为 MD5 再转为十六进制字符串（DiskLruCache 只接受 [a-z0-9_-]{1,64} 的 key）
     * MD5 不可用时退回到 url 的 hashCode
     *
     * @param key 原始 url
     * @return MD5 String
     */
    public static String md5Key(String key) {
        String cacheKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] bytes = digest.digest();
            cacheKey = new BigInteger(1, bytes).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // The hashCode key has a different form than the MD5 key, so entries stored under one
            // are never found under the other.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }
}
