/*
 * Reads and writes per-user game rows (user id, app id, removed flag, play count, auth flags,
 * extend/reserve text, last play time) through the ContentResolver at App.CONTENT_URI, using the
 * Context from ProviderBaseHelper. Writes mostly follow an update-then-insert pattern:
 * updateAppRow sets only the non-null fields on the row matched by user and app id, and
 * insertAppRow runs when nothing was updated. getAppRow builds its WHERE clause from whichever
 * fields of a sample row are set and returns the first match. Removal is done either by deleting
 * the row or, in a batch, by setting removed to 1.
 */
package com.cocos.game.content;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.content.model.AppRow;
import com.cocos.game.content.table.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProviderAppHelper {
    private static final String TAG = ProviderAppHelper.class.getSimpleName();
    /**
     * Baseline compared with the row counts from update and delete; it is static but not final, so
     * every method shares whatever value it holds.
     */
    private static int COUNT_ZERO = 0;
    /**
     * Written by setPackageName and read by getPackageName; the last call wins for the whole
     * process.
     */
    private static String _package_name = null;

    public ProviderAppHelper() {
    }

    /**
     * Returns true whether the row was updated or inserted. If extra is null or empty,
     * updateAppRow has nothing to write and returns false, so an insert holding only the two ids
     * is attempted.
     */
    public static boolean updateExtra(String userId, String appId, String extra) {
        AppRow row = new AppRow();
        row.userID = userId;
        row.appID = appId;
        row.extend = extra;
        UpdateOrInsertAppRow(row);
        return true;
    }

    /**
     * Passing isRemoved=false to the update clears the removed flag on an existing row, so a row
     * marked gone by batchUpdateGameRemoved becomes visible to getAppidListByUserID again. An
     * insert runs only when no row matched.
     */
    public static void insertAppIDAndUserID(String userId, String appId) {
        AppRow searchRow = new AppRow();
        searchRow.userID = userId;
        searchRow.appID = appId;
        searchRow.isRemoved = false;
        boolean isUpdate = updateAppRow(searchRow);
        if (!isUpdate) {
            AppRow insertRow = new AppRow();
            insertRow.userID = userId;
            insertRow.appID = appId;
            insertRow.isRemoved = false;
            insertAppRow(insertRow);
        }

    }

    /**
     * The stored count is read first and then written as count+1; for example, a row with played=4
     * is updated to 5. When no row exists, the update affects zero rows and a new row is inserted
     * with played=1 and the two ids. Because the search row leaves isRemoved unset, a removed row
     * is counted too.
     */
    public static void setAppIdPlayIncreaseBySelf(String userId, String appId) {
        Context myContext = ProviderBaseHelper.getApplicationContext();
        String selection = String.format("%s = ? and %s = ? ", new Object[]{"user_id", "app_id"});
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(appId)};
        AppRow appRow = new AppRow();
        appRow.userID = userId;
        appRow.appID = appId;
        int played = 0;
        AppRow row = getAppRow(appRow);
        if (row != null) {
            played = row.played;
        }

        ContentValues values = new ContentValues();
        values.put("played", Integer.valueOf(played + 1));
        int count = myContext.getContentResolver().update(getContentUri(), values, selection, selectionArgs);
        if (count == COUNT_ZERO) {
            values.put("user_id", userId);
            values.put("app_id", appId);
            myContext.getContentResolver().insert(getContentUri(), values);
        }

    }

    /**
     * A null or empty id is rejected here, since getAppRow skips an empty id and would find
     * another user's row.
     */
    public static void insertOrUpdateExtraAndPlay(String userId, String appId, String extra) {
        // A found row has every column filled from the cursor, so the write-back below keeps its
        // other columns and changes only played, extend and play_at_time.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(appId)) {
            AppRow searchRow = new AppRow();
            searchRow.userID = userId;
            searchRow.appID = appId;
            AppRow row = getAppRow(searchRow);
            if (row == null) {
                row = new AppRow();
                row.userID = userId;
                row.appID = appId;
                row.played = Integer.valueOf(1);
            } else {
                // Adds one to the stored count, e.g. 2 becomes 3; a new row starts at 1.
                row.played = Integer.valueOf(row.played.intValue() + 1);
            }

            // An empty extra is skipped by updateAppRow, so the stored extend text is kept rather
            // than cleared.
            row.extend = extra;
            // Stored in seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
            row.playAtTime = Long.valueOf(System.currentTimeMillis() / 1000L);
            UpdateOrInsertAppRow(row);
        } else {
            Log.d(TAG, "insertOrUpdateExtraAndPlay userID or appID is null");
        }

    }

    /**
     * Deletes the row outright, unlike batchUpdateGameRemoved, which only flags it. Returns true
     * when at least one row matched both ids.
     */
    public static boolean removeAppRow(String userId, String appId) {
        ContentResolver resolver = ProviderBaseHelper.getApplicationContext().getContentResolver();
        String selection = String.format("%s = ? and %s = ? ", new Object[]{"user_id", "app_id"});
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(appId)};
        int removeGames = resolver.delete(getContentUri(), selection, selectionArgs);
        return removeGames > COUNT_ZERO;
    }

    /**
     * Acts as query-by-example: each non-null field of appRow becomes an AND clause; empty ids add
     * nothing. Returns null when nothing matches or the query throws, since the exception is only
     * logged.
     */
    private static AppRow getAppRow(AppRow appRow) {
        AppRow row = null;
        ContentResolver resolver = ProviderBaseHelper.getApplicationContext().getContentResolver();
        // The always-true " 1 = 1 " start lets every later clause begin with "and", whichever
        // fields are set.
        String selection = " 1 = 1 ";
        List<String> selectionArgs = new ArrayList<>();
        if (!TextUtils.isEmpty(appRow.userID)) {
            // With userID "u1" and appID "a1" and nothing else set, the result is " 1 = 1  and
            // user_id = ?  and  app_id = ? " with args [u1, a1].
            selection = " 1 = 1 " + String.format(" and  %s = ? ", new Object[]{"user_id"});
            selectionArgs.add(appRow.userID);
        }

        if (!TextUtils.isEmpty(appRow.appID)) {
            selection = selection + String.format(" and  %s = ? ", new Object[]{"app_id"});
            selectionArgs.add(appRow.appID);
        }

        if (appRow.isRemoved != null) {
            selection = selection + String.format(" and  %s = ? ", new Object[]{"removed"});
            // The boolean is bound as "1" or "0" to match how insertAppRow and updateAppRow store
            // it.
            selectionArgs.add(String.valueOf(appRow.isRemoved.booleanValue() ? 1 : 0));
        }

        if (appRow.played != null) {
            // Integer fields are written into the SQL with %d instead of being bound as ?
            // arguments; text fields below use ? arguments.
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"played", appRow.played});
        }

        if (appRow.authLocation != null) {
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"auth_location", appRow.authLocation});
        }

        if (appRow.authUserInfo != null) {
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"auth_user_info", appRow.authUserInfo});
        }

        if (appRow.authRecord != null) {
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"auth_record", appRow.authRecord});
        }

        if (appRow.authCamera != null) {
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"auth_camera", appRow.authCamera});
        }

        if (appRow.authLogin != null) {
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"auth_login", appRow.authLogin});
        }

        if (appRow.authWritePhotosAlbum != null) {
            selection = selection + String.format(Locale.getDefault(), " and  %s = %d ", new Object[]{"auth_write_photos_album", appRow.authWritePhotosAlbum});
        }

        if (appRow.extend != null) {
            selection = selection + String.format(" and  %s = ? ", new Object[]{"extend"});
            selectionArgs.add(appRow.extend);
        }

        if (appRow.reserve != null) {
            selection = selection + String.format(" and  %s = ? ", new Object[]{"reserve"});
            selectionArgs.add(appRow.reserve);
        }

        Cursor cursor = null;

        try {
            String[] columns = new String[]{"user_id", "app_id", "removed", "played", "auth_location", "extend", "reserve", "play_at_time", "auth_user_info", "auth_record", "auth_write_photos_album", "auth_camera", "auth_login"};
            cursor = resolver.query(getContentUri(), columns, selection, selectionArgs.toArray(new String[0]), null);
            // Only the first matching row is read; any further matches are ignored. Column indexes
            // follow the columns array.
            if (cursor != null && cursor.moveToFirst()) {
                row = new AppRow();
                row.userID = cursor.getString(0);
                row.appID = cursor.getString(1);
                row.isRemoved = cursor.getInt(2) == 1;
                row.played = Integer.valueOf(cursor.getInt(3));
                row.authLocation = Integer.valueOf(cursor.getInt(4));
                row.extend = cursor.getString(5);
                row.reserve = cursor.getString(6);
                row.playAtTime = Long.valueOf(cursor.getLong(7));
                row.authUserInfo = Integer.valueOf(cursor.getInt(8));
                row.authRecord = Integer.valueOf(cursor.getInt(9));
                row.authWritePhotosAlbum = Integer.valueOf(cursor.getInt(10));
                row.authCamera = Integer.valueOf(cursor.getInt(11));
                row.authLogin = Integer.valueOf(cursor.getInt(12));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppRow, Exception:" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return row;
    }

    /**
     * Returns true only when at least one row changed. It also returns false when both ids are set
     * but no field is present to write, which makes UpdateOrInsertAppRow insert instead.
     */
    public static boolean updateAppRow(AppRow appInfo) {
        boolean result = false;
        ContentResolver resolver = ProviderBaseHelper.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        String selection = String.format("%s = ? and %s = ? ", new Object[]{"user_id", "app_id"});
        // Built before the id check; String.valueOf would turn a null id into "null", but the
        // check below stops that case from reaching the resolver.
        String[] selectionArgs = new String[]{String.valueOf(appInfo.userID), String.valueOf(appInfo.appID)};
        if (!TextUtils.isEmpty(appInfo.userID) && !TextUtils.isEmpty(appInfo.appID)) {
            if (appInfo.isRemoved != null) {
                values.put("removed", Integer.valueOf(appInfo.isRemoved.booleanValue() ? 1 : 0));
            }

            if (appInfo.played != null) {
                values.put("played", appInfo.played);
            }

            if (appInfo.authLocation != null) {
                values.put("auth_location", appInfo.authLocation);
            }

            if (appInfo.authUserInfo != null) {
                values.put("auth_user_info", appInfo.authUserInfo);
            }

            if (appInfo.authRecord != null) {
                values.put("auth_record", appInfo.authRecord);
            }

            if (appInfo.authWritePhotosAlbum != null) {
                values.put("auth_write_photos_album", appInfo.authWritePhotosAlbum);
            }

            if (appInfo.authCamera != null) {
                values.put("auth_camera", appInfo.authCamera);
            }

            if (appInfo.authLogin != null) {
                values.put("auth_login", appInfo.authLogin);
            }

            // extend and reserve are written only when non-empty, so an empty string can never
            // clear a stored value.
            if (!TextUtils.isEmpty(appInfo.extend)) {
                values.put("extend", appInfo.extend);
            }

            if (!TextUtils.isEmpty(appInfo.reserve)) {
                values.put("reserve", appInfo.reserve);
            }

            if (appInfo.playAtTime != null) {
                values.put("play_at_time", Long.valueOf(appInfo.playAtTime.longValue()));
            }

            // ContentResolver.update needs at least one value, so the call is skipped when no
            // field was set.
            if (values.size() != 0) {
                int count = resolver.update(getContentUri(), values, selection, selectionArgs);
                result = count > COUNT_ZERO;
            }

            return result;
        } else {
            Log.e(TAG, "updateAppRow row.userID or row.appID is empty.");
            return false;
        }
    }

    /**
     * Writes the ids plus whichever optional fields are set; columns left out take the provider's
     * defaults. Returns true once insert is called; the returned Uri is not checked.
     */
    public static boolean insertAppRow(AppRow _appRow) {
        ContentResolver resolver = ProviderBaseHelper.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(_appRow.userID) && !TextUtils.isEmpty(_appRow.appID)) {
            if (_appRow.isRemoved != null) {
                values.put("removed", Integer.valueOf(_appRow.isRemoved.booleanValue() ? 1 : 0));
            }

            if (_appRow.played != null) {
                values.put("played", _appRow.played);
            }

            if (_appRow.authLocation != null) {
                values.put("auth_location", _appRow.authLocation);
            }

            if (_appRow.authUserInfo != null) {
                values.put("auth_user_info", _appRow.authUserInfo);
            }

            if (_appRow.authRecord != null) {
                values.put("auth_record", _appRow.authRecord);
            }

            if (_appRow.authWritePhotosAlbum != null) {
                values.put("auth_write_photos_album", _appRow.authWritePhotosAlbum);
            }

            if (_appRow.authCamera != null) {
                values.put("auth_camera", _appRow.authCamera);
            }

            if (_appRow.authLogin != null) {
                values.put("auth_login", _appRow.authLogin);
            }

            if (!TextUtils.isEmpty(_appRow.extend)) {
                values.put("extend", _appRow.extend);
            }

            if (!TextUtils.isEmpty(_appRow.reserve)) {
                values.put("reserve", _appRow.reserve);
            }

            if (_appRow.playAtTime != null) {
                values.put("play_at_time", _appRow.playAtTime);
            }

            values.put("user_id", _appRow.userID);
            values.put("app_id", _appRow.appID);
            resolver.insert(getContentUri(), values);
            return true;
        } else {
            Log.e(TAG, "insertAppRow row.userID or row.appID is empty.");
            return false;
        }
    }

    /**
     * Returns true for an update and false when it falls back to an insert; false does not mean
     * the write failed.
     */
    public static boolean UpdateOrInsertAppRow(AppRow row) {
        boolean isUpdate = updateAppRow(row);
        if (!isUpdate) {
            insertAppRow(row);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lists only rows that are not flagged removed. Returned rows carry the app id, counts, flags
     * and text fields, but userID, isRemoved and playAtTime stay unset. Unlike getAppRow, a query
     * failure is rethrown as IllegalStateException.
     */
    public static List<AppRow> getAppidListByUserID(String userId) {
        List<AppRow> result = new ArrayList<>();
        ContentResolver resolver = ProviderBaseHelper.getApplicationContext().getContentResolver();
        String selection = String.format("%s = ? and %s = 0 ", new Object[]{"user_id", "removed"});
        String[] selectionArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;

        try {
            String[] columns = new String[]{"app_id", "played", "auth_location", "auth_user_info", "extend", "reserve", "auth_write_photos_album", "auth_record", "auth_camera", "auth_login"};
            cursor = resolver.query(getContentUri(), columns, selection, selectionArgs, null);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    AppRow row = new AppRow();
                    row.appID = cursor.getString(0);
                    row.played = Integer.valueOf(cursor.getInt(1));
                    row.authLocation = Integer.valueOf(cursor.getInt(2));
                    row.authUserInfo = Integer.valueOf(cursor.getInt(3));
                    row.extend = cursor.getString(4);
                    row.reserve = cursor.getString(5);
                    row.authWritePhotosAlbum = Integer.valueOf(cursor.getInt(6));
                    row.authRecord = Integer.valueOf(cursor.getInt(7));
                    row.authCamera = Integer.valueOf(cursor.getInt(8));
                    row.authLogin = Integer.valueOf(cursor.getInt(9));
                    result.add(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("getAppidByUserid Exception:" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return result;
    }

    /**
     * Builds one update per row, setting removed to 1 on the row matching its user and app id, and
     * applies them all in a single applyBatch call. Yield is allowed between operations. Remote
     * and apply failures are printed, not thrown, so a caller cannot tell whether the flags were
     * written.
     */
    public static void batchUpdateGameRemoved(List<AppRow> goneApp) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Iterator<AppRow> iterator = goneApp.iterator();

        while(iterator.hasNext()) {
            AppRow row = iterator.next();
            String selection = String.format("%s = ? and %s = ? ", new Object[]{"user_id", "app_id"});
            String[] selectionArgs = new String[]{String.valueOf(row.userID), String.valueOf(row.appID)};
            operations.add(ContentProviderOperation.newUpdate(getContentUri()).withValue("removed", Integer.valueOf(1)).withSelection(selection, selectionArgs).withYieldAllowed(true).build());
        }

        Context context = ProviderBaseHelper.getApplicationContext();

        try {
            context.getContentResolver().applyBatch(AppProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts the rows for appId that are not flagged removed, across all users. Returns 0 for an
     * empty appId, when there is no result, or when the query throws.
     */
    public static int getPeopleCount(String appId) {
        int peopleCount = 0;
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "getPeopleCountByNoSelf userID or appID is empty.");
        } else {
            String[] columns = new String[]{"count(1)"};
            String selection = " 1 = 1 " + String.format(" and  %s = ? ", new Object[]{"app_id"});
            String[] selectionArgs = new String[]{appId};
            // Locale.US keeps the inlined 0 in ASCII digits whatever the device locale is.
            selection = selection + String.format(Locale.US, " and  %s = %d ", new Object[]{"removed", Integer.valueOf(0)});
            Cursor cursor = null;

            try {
                cursor = ProviderBaseHelper.getApplicationContext().getContentResolver().query(getContentUri(), columns, selection, selectionArgs, null);
                peopleCount = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } catch (Exception e) {
                Log.e(TAG, "getPeopleCountByNoSelf e:" + e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }
        }

        return peopleCount;
    }

    /**
     * isRemoved is left unset, so a row flagged removed is still returned.
     */
    public static AppRow getAppRowByUserIDAndAppID(String userId, String appId) {
        AppRow appRow = new AppRow();
        appRow.userID = userId;
        appRow.appID = appId;
        return getAppRow(appRow);
    }

    private static Uri getContentUri() {
        return App.CONTENT_URI;
    }

    public static void setPackageName(String package_name) {
        _package_name = package_name;
    }

    static String getPackageName() {
        return _package_name;
    }
}
