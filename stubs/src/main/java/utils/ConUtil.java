package utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Megvii demo helper: the detector model is not shipped (empty), the device id is the
 * Android id.
 */
public class ConUtil {

    public static byte[] readModel(Context context) {
        return new byte[0];
    }

    public static String getUUIDString(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
