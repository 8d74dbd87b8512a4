/*
 * Exposes a single SQLite table named "apps" to other components as a content provider, addressed
 * either as the whole table ("apps") or as one row ("apps/<id>"). Each operation maps the URI to a
 * table or row through the shared static UriMatcher. It then works on the database from
 * DatabaseHelper's shared instance and notifies observers of the touched URI, so that cursors
 * returned by query, which register for that URI, can refresh. The matcher is registered for
 * AUTHORITY when the class loads, and again in onCreate for an authority built from
 * ProviderAppHelper's package name. applyBatch and bulkInsert wrap their work in one database
 * transaction.
 */
package com.cocos.game.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class AppProvider extends ContentProvider {
    public static final String PROVIDER = ".appProvider";
    private static final String TAG = AppProvider.class.getSimpleName();
    /**
     * Built when the class loads, from the package name of ProviderBaseHelper's application
     * context, so that helper must already hold a context before this class is first touched.
     */
    public static final String AUTHORITY = ProviderBaseHelper.getApplicationContext().getPackageName() + PROVIDER;
    /**
     * Shared by every method and instance; it maps each URI to TYPE_USERS_DIR or TYPE_USERS_ITEM,
     * and unregistered URIs map to NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int TYPE_USERS_DIR = 0x01;
    private static final int TYPE_USERS_ITEM = 0x02;

    static {
        // The "#" wildcard matches only a numeric segment, so "apps/7" is an item URI while
        // "apps/abc" matches nothing.
        uriMatcher.addURI(AUTHORITY, "apps", TYPE_USERS_DIR);
        uriMatcher.addURI(AUTHORITY, "apps" + "/#", TYPE_USERS_ITEM);
    }


    @Override
    public boolean onCreate() {
        // Adds the same two paths under a second authority before any call arrives; returning true
        // marks the provider as loaded.
        init();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case TYPE_USERS_ITEM:
                queryBuilder.setTables("apps");
                // For "apps/7" the path segments are ["apps", "7"], so index 1 is the row id; the
                // builder ANDs this clause with the caller's selection.
                queryBuilder.appendWhere("_id" + "='" + uri.getPathSegments().get(1) + "'");
                break;
            case TYPE_USERS_DIR:
                queryBuilder.setTables("apps");
                break;
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        // The group-by and having arguments are null, so rows come back ungrouped, in the caller's
        // sortOrder.
        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            // Registers the cursor for this URI, so the notifyChange calls in insert, update and
            // delete let it observe later changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Unknown URIs throw rather than return null.
        switch (uriMatcher.match(uri)) {
            case TYPE_USERS_DIR:
                return "vnd.android.cursor.dir/AppProvider.users";
            case TYPE_USERS_ITEM:
                return "vnd.android.cursor.item/AppProvider.users";
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case TYPE_USERS_DIR:
            case TYPE_USERS_ITEM:
                // An item URI also inserts into the table. The new id is appended to the table
                // URI, so "apps" with row 12 yields "apps/12".
                long rowId = db.insert("apps", null, values);
                // SQLiteDatabase.insert returns -1 when the row cannot be written, which lands in
                // the SQLException branch.
                if (rowId > 0) {
                    // path("apps") replaces the whole path, so an insert through "apps/5" still
                    // returns the table URI with the new id and not "apps/5".
                    Uri rowuri = ContentUris.withAppendedId(uri.buildUpon().path("apps").build(), rowId);
                    try {
                        if (getContext() != null) {
                            getContext().getContentResolver().notifyChange(rowuri, null);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    return rowuri;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case TYPE_USERS_DIR:
                count = db.delete("apps", selection, selectionArgs);
                break;
            case TYPE_USERS_ITEM:
                // The id from the URI is written straight into the clause, so selectionArgs bind
                // only the placeholders in the caller's own selection.
                StringBuilder whereClause = new StringBuilder();
                String user_id = uri.getPathSegments().get(1);
                whereClause.append("_id" + "=" + user_id);

                // Example: for "apps/7" with selection "removed=?", the final clause is "_id=7 and
                // (removed=?)".
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" and (").append(selection).append(")");
                }
                count = db.delete("apps", whereClause.toString(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        try {
            if (getContext() != null) {
                // The URI is notified even when no row matched and count is 0.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case TYPE_USERS_DIR:
                count = db.update("apps", values, selection, selectionArgs);
                break;
            case TYPE_USERS_ITEM:
                // Builds the same "_id=<id> and (selection)" clause as delete, so one row is
                // updated at most, and only if it also meets the selection.
                StringBuilder whereClause = new StringBuilder();
                String user_id = uri.getPathSegments().get(1);
                whereClause.append("_id" + "=" + user_id);

                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" and (").append(selection).append(")");
                }
                count = db.update("apps", values, whereClause.toString(), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        try {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return count;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Without a context no operation is applied and an empty result array is returned.
        if (null == getContext()) {
            return new ContentProviderResult[0];
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // super.applyBatch runs each operation through this provider's insert, update and delete
        // on the same thread and the same shared helper, so their writes join this transaction. If
        // any operation throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the whole batch.
        db.beginTransaction();
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] initialValues) {
        // An empty array returns 0 before the URI is checked, so even an item URI or an unknown
        // URI does not throw here.
        if (initialValues.length == 0) {
            return 0;
        }
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case TYPE_USERS_DIR:
                // With no context nothing is inserted and the method returns 0.
                if (getContext() == null) {
                    break;
                }
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    int size = initialValues.length;
                    for (ContentValues values : initialValues) {
                        String table = "apps";
                        long rowId = db.insert(table, null, values);
                        // A failed row is logged and skipped; the loop goes on and the transaction
                        // can still commit the other rows.
                        if (rowId < 0) {
                            Log.e(TAG, "bulkInsert, insert error row id -1:" + table + ", size:" + size);
                        } else {
                            // Writes the generated id back into the caller's own ContentValues
                            // object.
                            values.put("_id", rowId);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, "bulkInsert, Exception:" + e);
                    return 0;
                } finally {
                    db.endTransaction();
                }
                // On success, reports the number of values passed in, not the number of rows actually
                // inserted.
                count = initialValues.length;
                break;
            case TYPE_USERS_ITEM:
                // Rows get their ids from the database, so a URI that names an id is refused.
                throw new IllegalArgumentException("Invalid URI, cannot insert with ID: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return count;
    }

    private static void init() {
        // An empty package name leaves the matcher with only the AUTHORITY entries registered in
        // the static block.
        String packageName = ProviderAppHelper.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            String authority = packageName + PROVIDER;
            uriMatcher.addURI(authority, "apps", TYPE_USERS_DIR);
            uriMatcher.addURI(authority, "apps" + "/#", TYPE_USERS_ITEM);
        }
    }
}
