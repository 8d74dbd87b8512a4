/*
 * Persists home-page ad data in two places: serialized objects, Base64-encoded into a private
 * SharedPreferences file, and save times kept as strings in the global store under the key plus a
 * timestamp suffix. Callers pair saveObject with saveTimestamp under the same key, then call
 * isExpired or isNotShownToday on that key to decide whether the stored object is still usable.
 * The object and its time are written separately, so only the shared key ties them together.
 */
package com.velvilor.wallet.home.advert.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.velvilor.wallet.bizbase.store.StoreFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * advertising cache: serialized objects and their save times
 */
public class AdvertCache {

    /**
     * save object
     */
    public static void saveObject(Context context, String key, Object entity) {
        // Uses Java serialization, so a non-Serializable entity throws NotSerializableException,
        // an IOException that is printed here, and nothing is stored; apply() writes the
        // preferences asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY_FILENAME, Context.MODE_PRIVATE).edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(entity);
            editor.putString(key, new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)));
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Read object
     */
    public static Object loadObject(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_FILENAME, Context.MODE_PRIVATE);

        // Reading an absent or foreign entry raises IOException or ClassNotFoundException, which
        // is swallowed, and null is returned instead of throwing.
        String imageBase64 = sharedPreferences.getString(key, "");

        ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(imageBase64.getBytes(), Base64.DEFAULT));

        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

            return objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException exception) {
            return null;
        }
    }

    /**
     * Save cache time
     */
    public static void saveTimestamp(String key, long seconds) {
        // Callers pass System.currentTimeMillis(), so the value is in milliseconds despite the
        // parameter name, and isExpired and isSameDay read it as milliseconds.
        String realKey = key + KEY_SUFFIX_TIMESTAMP;
        StoreFactory.globalStore().set(realKey, String.valueOf(seconds));
    }

    /**
     * Read cache time
     */
    public static String getTimestamp(String key) {
        String realKey = key + KEY_SUFFIX_TIMESTAMP;
        String lastSeconds = StoreFactory.globalStore().get(realKey);

        return lastSeconds;
    }

    /**
     * clear cache time
     */
    public static void clearTimestamp(String key) {
        String realKey = key + KEY_SUFFIX_TIMESTAMP;
        // Storing an empty value makes isExpired report expired and isNotShownToday report true
        // for this key.
        StoreFactory.globalStore().set(realKey, "");
    }

    /**
     * Whether the cache has expired
     */
    public static boolean isExpired(String key, long interval) {
        String lastSeconds = getTimestamp(key);
        if (TextUtils.isEmpty(lastSeconds)) {
            return true; // If the cache time is empty, it will be invalid
        }

        // Math.abs also counts a saved time in the future by its distance. Example: with a time
        // saved at T and an interval of 3600000 ms, now at T + 3000000 gives a diff of 3000000, so
        // it is not expired; at T + 3600000 it is expired.
        long diff = Math.abs(System.currentTimeMillis() - Long.valueOf(lastSeconds));

        return diff >= interval;
    }

    /**
     * Whether the content has never been displayed today
     */
    public static boolean isNotShownToday(String key) {
        String lastSeconds = getTimestamp(key);
        if (TextUtils.isEmpty(lastSeconds)) {
            return true; // If the cache is empty
        }

        return !isSameDay(lastSeconds);
    }

    /**
     * Compares era, year and day of year in the device's default time zone. Any exception, such as
     * a non-numeric saved value, yields false, so the caller treats the content as not shown
     * today.
     */
    private static boolean isSameDay(String lastSeconds) {
        try {
            Calendar calendarNow = Calendar.getInstance();
            Date nowDate = new Date(System.currentTimeMillis());
            calendarNow.setTime(nowDate);
            Calendar calendarLast = Calendar.getInstance();
            Date lastDate = new Date(Long.valueOf(lastSeconds));
            calendarLast.setTime(lastDate);
            if (calendarLast.get(Calendar.ERA) == calendarNow.get(Calendar.ERA) &&
                    calendarLast.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR) &&
                    calendarLast.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * These are compile-time constants, so the compiler inlines KEY_SUFFIX_EXTEND even though it
     * is used before its declaration, and every key and the preferences file name share that
     * suffix.
     */
    private static final String KEY_FILENAME = "advert_cache" + AdvertCache.KEY_SUFFIX_EXTEND;
    private static final String KEY_SUFFIX_TIMESTAMP = "_timestamp";
    public static final String KEY_SUFFIX_EXTEND = "5.0.3";
    public static final String KEY_SWITCH = "advert_switch" + KEY_SUFFIX_EXTEND;//ad switch
    public static final String KEY_DETAIL = "advert_detail" + KEY_SUFFIX_EXTEND;//ad content
    public static final String KEY_SHOW = "advert_show" + KEY_SUFFIX_EXTEND;//ad show count and date
}
