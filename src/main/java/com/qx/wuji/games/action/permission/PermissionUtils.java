/*
 * Static helpers that translate between the game's permission enum, its game-level names such as
 * "location", and Android manifest permissions, and that read stored and live grant state.
 * getAuthStates turns an app row's stored flags into a name-to-boolean map, while hasPermissions
 * checks the live Android grants. The mappings do not mirror each other: toSystemPermission gives
 * LOGIN no system name and gives USER_INFO the game name itself, and toGameName recognizes only
 * four manifest permissions.
 */
package com.qx.wuji.games.action.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.content.ProviderAppHelper;
import com.cocos.game.content.model.AppRow;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.runtime.ActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    /**
     * Reads the row for userId and appId. A flag of 0 leaves the name out, 1 maps to true, and any
     * other value maps to false; e.g. authCamera 2 and authLocation 0 give {camera=false}.
     */
    public static Map<String, Boolean> getAuthStates(String userId, String appId) {
        Map<String, Boolean> authStates = new HashMap<>();
        AppRow appRowByUserIDAndAppID = ProviderAppHelper.getAppRowByUserIDAndAppID(userId, appId);
        if (appRowByUserIDAndAppID.authUserInfo != 0)
            authStates.put("userInfo", appRowByUserIDAndAppID.authUserInfo == 1);
        if (appRowByUserIDAndAppID.authLocation != 0)
            authStates.put("location", appRowByUserIDAndAppID.authLocation == 1);
        if (appRowByUserIDAndAppID.authRecord != 0)
            authStates.put("record", appRowByUserIDAndAppID.authRecord == 1);
        if (appRowByUserIDAndAppID.authWritePhotosAlbum != 0)
            authStates.put("writePhotosAlbum", appRowByUserIDAndAppID.authWritePhotosAlbum == 1);
        if (appRowByUserIDAndAppID.authCamera != 0)
            authStates.put("camera", appRowByUserIDAndAppID.authCamera == 1);
        if (appRowByUserIDAndAppID.authLogin != 0)
            authStates.put("login", appRowByUserIDAndAppID.authLogin == 1);
        return authStates;
    }


    /**
     * Inverse of the game-name mapping, where unknown names give null. A null argument throws
     * NullPointerException, because a String switch calls hashCode.
     */
    public static CocosGameHandle.Permission fromGameName(String gamePermission) {
        CocosGameHandle.Permission permission = null;
        switch (gamePermission) {
            case "userInfo":
                permission = CocosGameHandle.Permission.USER_INFO;
                break;
            case "location":
                permission = CocosGameHandle.Permission.LOCATION;
                break;
            case "record":
                permission = CocosGameHandle.Permission.RECORD;
                break;
            case "writePhotosAlbum":
                permission = CocosGameHandle.Permission.WRITE_PHOTOS_ALBUM;
                break;
            case "camera":
                permission = CocosGameHandle.Permission.CAMERA;
                break;
            case "login":
                permission = CocosGameHandle.Permission.LOGIN;
                break;
        }
        return permission;
    }

    /**
     * Returns null for LOGIN. USER_INFO returns the game name "userInfo" rather than a manifest
     * permission, and callers rely on hasPermissions recognizing it.
     */
    public static String toSystemPermission(CocosGameHandle.Permission permission) {
        String sys = null;
        switch (permission) {
            case USER_INFO:
                sys = "userInfo";
                break;
            case LOCATION:
                sys = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case RECORD:
                sys = Manifest.permission.RECORD_AUDIO;
                break;
            case WRITE_PHOTOS_ALBUM:
                sys = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case CAMERA:
                sys = Manifest.permission.CAMERA;
                break;
            case LOGIN:
                break;
        }
        return sys;
    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned. Otherwise each
     * name is checked in order and the scan stops at the first one not granted. Meeting "userInfo"
     * ends the scan with true at once, without checking the names after it.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1) String... perms) {   //可以用这样的方式判断是否需要申请授权
        // Always return true for SDK < M
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("AuthTag", "hasPermissions: API version < M, returning true by default");

            // pretend all needed permissions have been granted
            return true;
        }

        for (String perm : perms) {
            if (perm.equals("userInfo"))
                return true;
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);

            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops names that toGameName cannot map, so the result can be shorter than the input; the
     * remaining names keep their order.
     */
    public static String[] toGameNames(String[] systemPermissions) {
        List<String> gamePermission = new ArrayList<>();
        for (String systemPermission : systemPermissions) {
            String s = toGameName(systemPermission);
            if (s != null)
                gamePermission.add(s);
        }
        return gamePermission.toArray(new String[gamePermission.size()]);
    }

    /**
     * Only four manifest permissions are recognized; anything else, including "userInfo", gives
     * null. A null argument throws in the String switch.
     */
    public static String toGameName(String systemPermission) {
        String gPermission = null;
        switch (systemPermission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                gPermission = "location";
                break;
            case Manifest.permission.RECORD_AUDIO:
                gPermission = "record";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                gPermission = "writePhotosAlbum";
                break;
            case Manifest.permission.CAMERA:
                gPermission = "camera";
                break;
        }
        return gPermission;
    }

    /**
     * Looks up the localized label through the current ActivityTracker; LOGIN and any unlisted
     * constant get the empty string.
     */
    public static String getPermissionLabel(@NonNull CocosGameHandle.Permission permission) {
        ActivityTracker tracker = ActivityTracker.current();
        String label = "";
        switch (permission) {
            case USER_INFO:
                label = tracker.getString(R.string.perm_userinfo_label);
                break;
            case LOCATION:
                label = tracker.getString(R.string.perm_location_label);
                break;
            case RECORD:
                label = tracker.getString(R.string.perm_record_label);
                break;
            case WRITE_PHOTOS_ALBUM:
                label = tracker.getString(R.string.perm_album_label);
                break;
            case CAMERA:
                label = tracker.getString(R.string.perm_camera_label);
                break;
        }
        return label;
    }
}
