/*
 * Computes a whole-year age from the eight characters at positions 6 to 13 of an 18-character ID
 * number, read as year, month and day, returning -1 when the input is empty, has another length,
 * fails to parse, or gives a birth moment later than now.
 */
package com.velvilor.wallet.bindcard.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 证件号码
 *
 */
public class IdCardUtils {

    /**
     * 根据18位身份证号计算周岁年龄，无法计算时返回-1
     */
    public static int getAge(String idCardNo) {
        int res = -1;
        if (!TextUtils.isEmpty(idCardNo) && idCardNo.length() == 18) {
            String birthday = idCardNo.substring(6, 14);
            // SimpleDateFormat is lenient by default, so out-of-range month or day digits roll
            // over into a later date instead of throwing ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                Date birthDate = sdf.parse(birthday);
                Calendar cal = Calendar.getInstance();
                // A birth moment after the current time skips the calculation and leaves the
                // result at -1.
                if (cal.getTimeInMillis() - birthDate.getTime() >= 0) {

                    int yearNow = cal.get(Calendar.YEAR);
                    int monthNow = cal.get(Calendar.MONTH);
                    int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
                    // The current year, month and day must be read before this line, because the
                    // same Calendar is reused for the birth date.
                    cal.setTime(birthDate);

                    int yearBirth = cal.get(Calendar.YEAR);
                    int monthBirth = cal.get(Calendar.MONTH);
                    int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

                    res = yearNow - yearBirth;
                    if ((monthNow < monthBirth) || (monthNow == monthBirth && dayOfMonthNow < dayOfMonthBirth)) {
                        res--;
                    }
                    // 满80周岁且已过生日当天时按81岁计
                    if (res == 80 && ((monthNow > monthBirth) || (monthNow == monthBirth && dayOfMonthNow > dayOfMonthBirth))) {
                        // For example, a year difference of 80 with the birthday in an earlier
                        // month survives the check above as 80 and becomes 81 here, while on the
                        // birthday itself it stays 80.
                        res++;
                    }
                }

            } catch (ParseException e) {
                return res;
            }
        }
        return res;
    }
}
