/*
 * Converts app records between PMSAppInfo objects and the provider's column layout. toValues
 * writes every field under a short column name, and readAppInfo reads the same names back from the
 * cursor's current row. The two lists must stay in step, because a field handled by only one of
 * them does not survive being written and read back. toAppInfo maps only the first row of a
 * cursor, while toList maps every row.
 */
package com.qx.wuji.pms.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.qx.wuji.pms.model.PMSAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered in MapperRegistry for PMSAppInfo.class, so every app-record read and write in
 * ProviderPmsDatabase passes through this class.
 */
public class AppInfoMapper extends BaseMapper<PMSAppInfo> {

    @Override
    public ContentValues toContentValues(PMSAppInfo model) {
        return toValues(model);
    }

    @Override
    public Object toObject(Cursor cursor) throws SQLException {
        return toAppInfo(cursor);
    }

    /**
     * Returns null for a null or empty cursor. Otherwise it moves to the first row and reads it,
     * ignoring any further rows, which is why queryAppInfo sorts by version code first.
     */
    public PMSAppInfo toAppInfo(Cursor cursor) {
        PMSAppInfo appInfo = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    appInfo = readAppInfo(cursor);
                }
            }
        }
        return appInfo;
    }

    /**
     * Walks the cursor from the first row to the last. readAppInfo returns an object for every
     * row, so the list holds exactly one entry per row, and a null or empty cursor yields an empty
     * list.
     */
    @Override
    public List<PMSAppInfo> toList(Cursor cursor) {
        List<PMSAppInfo> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(readAppInfo(cursor));
                    } while (cursor.moveToNext());
                }
            }
        }
        return list;
    }

    /**
     * A null appInfo gives an empty ContentValues instead of an exception, so an insert built from
     * it carries no columns.
     */
    public ContentValues toValues(PMSAppInfo appInfo) throws IllegalArgumentException {
        ContentValues values = new ContentValues();

        if (appInfo != null) {
            // p_id holds appId, the key that getAppInfo, updateErrCode and deleteAppInfo match on.
            values.put("p_id", appInfo.appId);
            values.put("p_k", appInfo.appKey);
            values.put("p_sn", appInfo.appSign);
            values.put("v_c", appInfo.versionCode);
            values.put("v_n", appInfo.versionName);
            values.put("desc", appInfo.description);
            values.put("p_st", appInfo.appStatus);
            values.put("st_det", appInfo.statusDetail);
            values.put("st_desc", appInfo.statusDesc);
            values.put("res_dt", appInfo.resumeDate);
            values.put("ic_url", appInfo.iconUrl);
            values.put("p_n", appInfo.appName);
            values.put("svc_cate", appInfo.serviceCategory);
            values.put("subj_info", appInfo.subjectInfo);
            values.put("_t", appInfo.type);
            values.put("pkg_sz", appInfo.pkgSize);
            // pendingErrCode is stored in err_cd, the same column that updateErrCode later
            // overwrites in place.
            values.put("err_cd", appInfo.pendingErrCode);
            values.put("app_cate", appInfo.appCategory);
            values.put("ori", appInfo.orientation);
            values.put("mx_ag", appInfo.maxAge);
            values.put("c_tm", appInfo.createTime);
            values.put("wb_dm", appInfo.webViewDomains);
            values.put("wb_act", appInfo.webAction);
            values.put("dm", appInfo.domains);
            values.put("sv_ext", appInfo.serverExt);
        }

        return values;
    }

    /**
     * Reads the cursor's current row without moving the cursor, so callers must position it first.
     */
    private PMSAppInfo readAppInfo(Cursor cursor) {
        PMSAppInfo appInfo = null;
        if (cursor != null) {
            // getColumnIndex returns -1 when the cursor has no such column. These names mirror the
            // keys written by toValues.
            int idx_app_id = cursor.getColumnIndex("p_id");
            int idx_app_key = cursor.getColumnIndex("p_k");
            int idx_app_sign = cursor.getColumnIndex("p_sn");
            int idx_version_code = cursor.getColumnIndex("v_c");
            int idx_version_name = cursor.getColumnIndex("v_n");
            int idx_app_description = cursor.getColumnIndex("desc");
            int idx_app_status = cursor.getColumnIndex("p_st");
            int idx_status_detail = cursor.getColumnIndex("st_det");
            int idx_status_desc = cursor.getColumnIndex("st_desc");
            int idx_resume_date = cursor.getColumnIndex("res_dt");
            int idx_icon_url = cursor.getColumnIndex("ic_url");
            int idx_app_name = cursor.getColumnIndex("p_n");
            int idx_srv_category = cursor.getColumnIndex("svc_cate");
            int idx_subject_info = cursor.getColumnIndex("subj_info");
            int idx_type = cursor.getColumnIndex("_t");
            int idx_pkg_size = cursor.getColumnIndex("pkg_sz");
            int idx_pending_err_code = cursor.getColumnIndex("err_cd");
            int idx_app_category = cursor.getColumnIndex("app_cate");
            int idx_orientation = cursor.getColumnIndex("ori");
            int idx_max_age = cursor.getColumnIndex("mx_ag");
            int idx_create_time = cursor.getColumnIndex("c_tm");
            int idx_web_view_domains = cursor.getColumnIndex("wb_dm");
            int idx_web_action = cursor.getColumnIndex("wb_act");
            int idx_domains = cursor.getColumnIndex("dm");
            int idx_server_ext = cursor.getColumnIndex("sv_ext");

            appInfo = new PMSAppInfo();
            appInfo.appId = cursor.getString(idx_app_id);
            appInfo.appKey = cursor.getString(idx_app_key);
            // The getter chosen for each column fixes the Java type: appSign, pkgSize, maxAge and
            // createTime are read as long, and the status, type, category and orientation codes
            // are read as int.
            appInfo.appSign = cursor.getLong(idx_app_sign);
            appInfo.versionCode = cursor.getInt(idx_version_code);
            appInfo.versionName = cursor.getString(idx_version_name);
            appInfo.description = cursor.getString(idx_app_description);
            appInfo.appStatus = cursor.getInt(idx_app_status);
            appInfo.statusDetail = cursor.getString(idx_status_detail);
            appInfo.statusDesc = cursor.getString(idx_status_desc);
            appInfo.resumeDate = cursor.getString(idx_resume_date);
            appInfo.iconUrl = cursor.getString(idx_icon_url);
            appInfo.appName = cursor.getString(idx_app_name);
            appInfo.serviceCategory = cursor.getString(idx_srv_category);
            appInfo.subjectInfo = cursor.getString(idx_subject_info);
            appInfo.type = cursor.getInt(idx_type);
            appInfo.pkgSize = cursor.getLong(idx_pkg_size);
            appInfo.pendingErrCode = cursor.getInt(idx_pending_err_code);
            appInfo.appCategory = cursor.getInt(idx_app_category);
            appInfo.orientation = cursor.getInt(idx_orientation);
            appInfo.maxAge = cursor.getLong(idx_max_age);
            appInfo.createTime = cursor.getLong(idx_create_time);
            appInfo.webViewDomains = cursor.getString(idx_web_view_domains);
            appInfo.webAction = cursor.getString(idx_web_action);
            appInfo.domains = cursor.getString(idx_domains);
            appInfo.serverExt = cursor.getString(idx_server_ext);
        }
        return appInfo;
    }
}
