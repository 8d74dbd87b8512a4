/*
 * Maps PackageInfo2 records to and from provider rows. The shared DownloadTask columns come from
 * BaseMapper, and three extra columns hold the independent flag, the package name and the app id.
 * toPackageInfo2 maps the first row only, while toList maps every usable row.
 */
package com.qx.wuji.pms.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.qx.wuji.pms.model.PackageInfo2;

import java.util.ArrayList;
import java.util.List;

public class PackageInfo2Mapper extends BaseMapper<PackageInfo2> {


    @Override
    public ContentValues toContentValues(PackageInfo2 model) {
        return toValues(model);
    }

    @Override
    public Object toObject(Cursor cursor) throws SQLException {
        return toPackageInfo2(cursor);
    }


    /**
     * Returns null for a null or empty cursor, or when the first row has an empty b_id.
     */
    public PackageInfo2 toPackageInfo2(Cursor cursor) {
        PackageInfo2 packageInfo = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    packageInfo = readPackageInfo2(cursor);
                }
            }
        }
        return packageInfo;
    }

    /**
     * Rows that readPackageInfo2 rejects are left out. A null or empty cursor gives an empty list.
     */
    @Override
    public List<PackageInfo2> toList(Cursor cursor) {
        List<PackageInfo2> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        PackageInfo2 info = readPackageInfo2(cursor);
                        if (info != null) {
                            list.add(info);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        return list;
    }

    public ContentValues toValues(PackageInfo2 info) {
        ContentValues values = super.buildValues(info);
        // The boolean is stored as 1 or 0, and readPackageInfo2 treats only 1 as true.
        values.put("ind", info.independent ? 1 : 0);
        values.put("s_p_n", info.pkgName);
        values.put("app_id", info.appId);
        return values;
    }

    private PackageInfo2 readPackageInfo2(Cursor cursor) {
        PackageInfo2 packageInfo = null;
        if (cursor != null) {
            int idx_independent = cursor.getColumnIndex("ind");
            int idx_sub_pkg_name = cursor.getColumnIndex("s_p_n");
            int idx_app_id = cursor.getColumnIndex("app_id");

            packageInfo = new PackageInfo2();
            // The extra columns are read only after the shared columns pass. A row with an empty
            // b_id returns null instead of a half-filled object.
            if (fillDownloadTask(cursor, packageInfo)) {
                packageInfo.independent = cursor.getInt(idx_independent) == 1;
                packageInfo.pkgName = cursor.getString(idx_sub_pkg_name);
                packageInfo.appId = cursor.getString(idx_app_id);
            } else {
                packageInfo = null;
            }
        }
        return packageInfo;
    }
}
