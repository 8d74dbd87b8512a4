/*
 * Pins the money, date, signing-parameter and soft-assert helpers to fixed inputs and outputs.
 */
package com.velvilor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvilor.core.assertion.Asserts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void moneyHelpersConvertBetweenFenAndYuan() {
        // Amounts are in fen: 12345 gives "123.45", the string "005" is 5 fen giving "0.05", -50
        // gives "-0.50", and null gives "0.00".
        assertEquals("123.45", MoneyUtils.formatAmount(12345));
        assertEquals("0.05", MoneyUtils.formatAmount("005"));
        assertEquals("-0.50", MoneyUtils.formatAmount(-50));
        assertEquals("0.00", MoneyUtils.formatAmount(null));
        // The currency sign and grouping comma are stripped, so 1,234.5 yuan becomes 123450 fen.
        assertEquals("123450", MoneyUtils.yuanToFen("￥1,234.5"));
        // The test expects a half at the third decimal to round up, so 1.005 becomes 1.01.
        assertEquals("1.01", MoneyUtils.toTwoDecimals("1.005"));
    }

    @Test
    public void dateHelpersTakeSecondsOrMillis() {
        // Fixes the default zone so the expected strings do not depend on the machine. The zone
        // stays set for the rest of the JVM run.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // formatDateTime takes seconds; formatDateTimeMillis takes milliseconds and appends them
        // after a colon.
        assertEquals("2017-07-14 10:40:00", DateUtils.formatDateTime(1500000000L));
        assertEquals("2017-07-14 10:40:00:123", DateUtils.formatDateTimeMillis(1500000000123L));
        assertTrue(DateUtils.isSameTime("2020-01-01", "2020-01-01", "yyyy-MM-dd"));
        // An unparsable date yields false instead of an exception.
        assertFalse(DateUtils.isSameTime("2020-01-01", "bad", "yyyy-MM-dd"));
    }

    @Test
    public void signingParamsAreSortedAndQueriesEncoded() {
        Map<String, Object> params = new HashMap<>();
        params.put("nonceStr", "n1");
        params.put("apiVersion", "v2");
        params.put("amount", 100);
        // Keys come out in alphabetical order whatever the HashMap order, and the number 100 is
        // rendered as text.
        assertEquals("amount=100&apiVersion=v2&nonceStr=n1", ParamUtils.joinSorted(params, "=", "&"));
        Map<String, Object> query = new HashMap<>();
        query.put("q", "a b&c");
        // Form encoding: the space becomes + and & becomes %26.
        assertEquals("q=a+b%26c", ParamUtils.toQueryString(query));
    }

    @Test
    public void failedSoftAssertThrowsOnlyWhenSetToThrow() {
        // In non-throwing mode a failed assertTrue returns quietly.
        Asserts.setThrowOnFailure(false);
        Asserts.assertTrue("soft", false);
        Asserts.setThrowOnFailure(true);
        try {
            Asserts.assertTrue("hard", false);
            fail();
        } catch (AssertionError expected) {
        } finally {
            // Restores non-throwing mode even when the expected error escapes, so later tests are
            // unaffected.
            Asserts.setThrowOnFailure(false);
        }
    }
}
