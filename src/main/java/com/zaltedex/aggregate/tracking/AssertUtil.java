/*
 * Checks that a value is non-null through JUnit's TestCase.assertNotNull and catches the failure.
 */
package com.zaltedex.aggregate.tracking;

import android.util.Log;

import junit.framework.TestCase;

/**
 * example: AssertUtil.assertNotNull(obj)
 */

public class AssertUtil {

    /**
     * While false, a failed check builds a stack-trace string of the calling point and hands it to
     * logError instead of throwing.
     */
    private static boolean throwOnFailure = false;

    public static void assertNotNull(Object object, int... argsFlag) {
        try {
            TestCase.assertNotNull(object);
        } catch (Throwable e) {
            if (throwOnFailure) {
                throw e;
            }
            String message = Log.getStackTraceString(new Throwable());
            logError("", message, argsFlag);
        }
    }

    private static void logError(String tag, String message, int... argsFlag) {
    }
}
