package com.velvilor.core.util;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/** Masks and checks names, phone numbers, accounts and id numbers shown in the wallet. */
public final class StringMasker {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{2}[\\d*]{4}\\d{4}$");
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /** Keeps the first 3 and last 4 characters of an account; a shorter text keeps only its first character. */
    public static String mask(String text) {
        return mask(text, 3, 4);
    }

    public static String mask(String text, int keepHead, int keepTail) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.length() <= keepHead + keepTail) {
            keepHead = 1;
            keepTail = 0;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, keepHead));
        for (int i = keepHead; i < text.length() - keepTail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - keepTail)).toString();
    }

    /** "13812345678" becomes "138****5678". */
    public static String maskMobile(String mobile) {
        if (TextUtils.isEmpty(mobile) || mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Whether a login name is a mobile number, shown in groups of 3-4-4. */
    public static boolean needsFormatting(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /** "138****5678" becomes "138 **** 5678". */
    public static String format(String number) {
        if (!needsFormatting(number)) {
            return number;
        }
        return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isMasked(String text) {
        return text != null && text.contains("*");
    }

    /** A payee name that cannot be shown: blank, masked already, or holding digits. */
    public static boolean isInvalidName(String name) {
        return isBlank(name) || isMasked(name) || name.matches(".*\\d.*");
    }

    /** 15 digits, or 17 digits and a check character that matches the weighted sum. */
    public static boolean isValidIdCard(CharSequence text) {
        if (text == null) {
            return false;
        }
        String id = text.toString().toUpperCase();
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECKS.charAt(sum % 11) == id.charAt(17);
    }

    /** Letters and digits, e.g. a request nonce or a one-time key. */
    public static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
