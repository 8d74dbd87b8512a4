/*
 * Packs a pay result code, message and string map into a Bundle under fixed keys, logs all three,
 * and hands the bundle to the pay entry activity. The map is cast to Serializable, so callers must
 * pass a serializable implementation such as HashMap, or null.
 */
package com.velvilor.wallet.pay.pay.util;

import android.content.Context;
import android.os.Bundle;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import java.io.Serializable;
import java.util.Map;

public class PayResultSender {

    public static void sendResult(Context context, int resultCode, String resultMessage, Map<String, String> stringMap) {
        Bundle b = new Bundle();
        b.putInt("sp_pay_result_code_key", resultCode);
        b.putString("sp_pay_result_message_key", resultMessage);
        b.putSerializable("sp_pay_result_ext_key", (Serializable) stringMap);
        Logger2.info(String.format("SP_CALLBACK code:%s message:%s ext:%s", resultCode, resultMessage, stringMap));
        SPPayEntryActivity.startPayEntry(context, b);
    }
}
