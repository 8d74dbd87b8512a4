/*
 * Declares a single checked exception, MD5Exception, inside MD5Util, built with or without a
 * message; neither outer class adds any method.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.backend;

public class MD5 {

    public static class MD5Util {
        private static final String TAG = MD5Util.class.getSimpleName();

        public static class MD5Exception extends Exception {
            public MD5Exception() {
            }

            public MD5Exception(String message) {
                super(message);
            }
        }

    }
}
