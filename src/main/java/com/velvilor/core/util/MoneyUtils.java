/*
 * Converts money strings between yuan and fen (hundredths): rounding to a fixed scale, turning a
 * yuan string into a whole fen count, and writing a fen value as yuan with two decimals. yuanToFen
 * and formatAmount log failures and return an empty string, while formatScale lets a parse error
 * through.
 */
package com.velvilor.core.util;

import com.velvilor.core.assertion.Logger2;

import java.math.BigDecimal;

public final class MoneyUtils {

    public static String toTwoDecimals(String code) {
        return formatScale(2, code);
    }

    public  static String formatScale(int signScale, String code ) {
        // Rounds half up: "2.345" at scale 2 gives "2.35"; toPlainString keeps exponent notation
        // out of the result.
        BigDecimal bd = new BigDecimal(code);
        return bd.setScale(signScale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 格式转换 格式中不含小数点“.”
     *
     * @param strMoney:金额元
     */
    public static String yuanToFen(String strMoney) {
        try {
            // "￥1,234.5" becomes "1234.5" before the dot is located.
            String tempStr = strMoney.replaceAll("\\$|\\￥|\\,", ""); // 去掉元前面的符号和逗号（,）

            int idx = tempStr.indexOf(".");
            int length = tempStr.length();
            long fen;
            // Chosen by how many characters follow the dot: two or more keep exactly two without
            // rounding ("12.349" gives 1234), one pads a zero ("12.5" gives 1250), none pads two
            // ("12." gives 1200); with no dot, "12" also gives 1200.
            if (idx == -1) {
                fen = Long.parseLong(tempStr + "00");
            } else if (length - idx >= 3) {
                fen = Long.parseLong(tempStr.substring(0, idx + 3).replace(".", ""));
            } else if (length - idx == 2) {

                fen = Long.parseLong(tempStr.substring(0, idx + 2).replace(".", "") + "0");
            } else {

                fen = Long.parseLong(tempStr.substring(0, idx + 1).replace(".", "") + "00");
            }
            return Long.toString(fen);
        } catch (Exception e) {
            Logger2.e("Exception",e);
        }
        return "";

    }

    /**
     * Treats the input as a fen count and puts a decimal point before its last two digits; null,
     * blank or "null" give "0.00".
     */
    public static String formatAmount(Object obj) {

        String resut;
        try {
            if (obj == null) {
                resut = "0.00";
            } else {
                // 格式化
                String bac = obj.toString();
                // 处理
                StringBuilder builder = new StringBuilder();
                if (bac == null || "".equals(bac.trim()) || "null".equalsIgnoreCase(bac)) {
                    builder.append("0.00");
                } else {
                    // An all-zero input such as "000" strips to empty and so gives "0.00".
                    bac = stripLeadingZeros(bac);

                    if (bac == null || "".equals(bac.trim()) || "null".equalsIgnoreCase(bac)) {
                        builder.append("0.00");
                    } else {
                        int len = bac.length();
                        // The length counts the sign: "-5" gives "-0.05", "-45" gives "-0.45",
                        // "-1234" gives "-12.34".
                        if (bac.indexOf("-") >= 0) {// 负数
                            if (len == 2) {
                                builder.append("-0.0").append(bac.substring(1));
                            } else if (len == 3) {
                                builder.append("-0.").append(bac.substring(1));

                            } else {

                                builder.append(bac.substring(0, len - 2)).append(".").append(bac.substring(len - 2));

                            }
                        } else {// 正数
                            // "5" gives "0.05", "45" gives "0.45", "12345" gives "123.45".
                            if (len == 1) {
                                builder.append("0.0").append(bac);
                            } else if (len == 2) {
                                builder.append("0.").append(bac);
                            } else {

                                builder.append(bac.substring(0, len - 2)).append(".").append(bac.substring(len - 2));

                            }

                        }

                    }
                }
                resut = builder.toString();
            }

        } catch (Exception e) {
            Logger2.e("Exception",e);
            return "";
        }
        return resut;

    }

    /**
     * 去掉＂0＂前缀
     */
    private static String stripLeadingZeros(String num) {
        // Returns the text from the first non-'0' character; null, blank, "null" or all zeros give
        // an empty string.
        String ret = "";
        try {
            if (num == null || "".equals(num.trim()) || "null".equalsIgnoreCase(num.trim())) {

                ret = "";
            } else {

                for (int i = 0; i < num.length(); i++) {
                    if (num.charAt(i) != '0') {
                        ret = num.substring(i);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }
}
