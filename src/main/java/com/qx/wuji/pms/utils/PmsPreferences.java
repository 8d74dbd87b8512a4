/*
 * Opens the private "wuji_pms" preferences file, where AdResultHandler keeps each type's last
 * answer.
 */
package com.qx.wuji.pms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qx.wuji.ApplicationHolder;

public class PmsPreferences {

    /**
     * Reopens the file on each call, so it needs ApplicationHolder's context to be set before the
     * first use.
     */
    public static SharedPreferences get() {
        return ApplicationHolder.getContext().getSharedPreferences("wuji_pms", Context.MODE_PRIVATE);
    }
}
