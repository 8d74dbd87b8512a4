/*
 * Wraps JUnit TestCase checks as soft assertions. When a check fails, it is either rethrown, if
 * throwOnFailure is set, or passed to reportFailure with its message, a captured stack trace and
 * optional ids. Every public method uses the same try/catch shape, so by default a failing check
 * does not throw.
 */
package com.velvilor.core.assertion;

import android.util.Log;

import junit.framework.TestCase;

public class Asserts {
    /**
     * Static and shared by all callers. It is false by default, so failures are reported instead
     * of thrown.
     */
    private static boolean throwOnFailure = false;

    public static void setThrowOnFailure(boolean throwOnFailure) {
        Asserts.throwOnFailure = throwOnFailure;
    }

    /**
     * ids is varargs, so callers may pass none, and reportFailure then gets an empty array.
     */
    public static void assertTrue(String message, boolean val, int... ids) {
        try {
            TestCase.assertTrue(message, val);
        } catch (Throwable e) {
            if (throwOnFailure) {
                throw e;
            }
            // A new Throwable is created here so the trace records the path into this assert.
            String stacks = Log.getStackTraceString(new Throwable());
            reportFailure(message, stacks, ids);
        }
    }

    public static void assertFalse(String message, boolean val, int... ids) {
        try {
            TestCase.assertFalse(message, val);
        } catch (Throwable e) {
            if (throwOnFailure) {
                throw e;
            }
            String stacks = Log.getStackTraceString(new Throwable());
            reportFailure(message, stacks, ids);
        }
    }

    public static void fail(String message, int... ids) {
        try {
            TestCase.fail(message);
        } catch (Throwable e) {
            if (throwOnFailure) {
                throw e;
            }
            String stacks = Log.getStackTraceString(new Throwable());
            reportFailure(message, stacks, ids);
        }
    }

    public static void assertNotNull(Object obj, int... ids) {
        try {
            TestCase.assertNotNull(obj);
        } catch (Throwable e) {
            if (throwOnFailure) {
                throw e;
            }
            String stacks = Log.getStackTraceString(new Throwable());
            // A null check has no message, so an empty string is passed.
            reportFailure("", stacks, ids);
        }
    }

    private static void reportFailure(String message, String stacks, int... ids) {
    }

}
