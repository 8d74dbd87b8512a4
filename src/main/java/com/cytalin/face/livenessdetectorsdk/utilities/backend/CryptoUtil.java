/*
 * Declares a single checked exception inside KeyUtil, built with or without a message; neither
 * outer class adds any method.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.backend;

public class CryptoUtil {
    private static final String TAG = CryptoUtil.class.getSimpleName();

    public static class KeyUtil {

        public static class PublicKeyException extends Exception {
            public PublicKeyException() {
            }

            public PublicKeyException(String message) {
                super(message);
            }
        }

    }
}
