/*
 * Stores and reads per-app permission decisions for one user through ProviderAppHelper rows. Each
 * of six named permissions maps to an AppRow field coded 1 for granted, 2 for denied and 0 for no
 * decision, as getAllPermission reads them. updatePermission writes a freshly built row from both
 * lists, while the two getters look up the stored row by user and app id.
 */
package com.cocos.game;

import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.content.ProviderAppHelper;
import com.cocos.game.content.model.AppRow;

import java.util.HashMap;
import java.util.Map;

public class GamePermissionManager implements GameHandleInternal.CorePermissionListener {
    private final static String TAG = GamePermissionManager.class.getSimpleName();
    private String userID;
    GamePermissionManager(String userID) {
        this.userID = userID;
    }

    /**
     * Sets the field of each recognized name to authValue; unknown names are ignored, and a null
     * or empty array leaves the row unchanged.
     */
    private AppRow setAuthorization(AppRow appRow, String[] pers, int authValue){
        if (pers == null || pers.length == 0) {
            return appRow;
        }

        for (String per: pers) {
            switch (per) {
                case "userInfo":
                    appRow.authUserInfo = authValue;
                    break;
                case "location":
                    appRow.authLocation = authValue;
                    break;
                case "record":
                    appRow.authRecord = authValue;
                    break;
                case "writePhotosAlbum":
                    appRow.authWritePhotosAlbum = authValue;
                    break;
                case "camera":
                    appRow.authCamera = authValue;
                    break;
                case "login":
                    appRow.authLogin = authValue;
                    break;
            }
        }
        return appRow;
    }

    @Override
    public void updatePermission(String appID, String[] grantedPers, String[] deniedPers) {
        if (TextUtils.isEmpty(appID)) {
            Log.e(TAG, "updatePermission appID is empty");
            return;
        }
        // At least one list must be non-empty; otherwise nothing is written.
        if ((grantedPers == null || grantedPers.length == 0)
                && (deniedPers == null || deniedPers.length == 0)) {
            Log.e(TAG, "updatePermission grantedPers and deniedPers empty");
            return;
        }
        // A new row is built rather than the stored one read, so permissions named in neither list
        // carry AppRow's own initial values into UpdateOrInsertAppRow.
        AppRow appRow = new AppRow();
        appRow.userID = userID;
        appRow.appID = appID;
        appRow = setAuthorization(appRow, grantedPers, 1);
        // Denied is applied after granted, so a name in both lists ends as 2.
        appRow = setAuthorization(appRow, deniedPers, 2);
        ProviderAppHelper.UpdateOrInsertAppRow(appRow);
    }

    @Override
    public int getSinglePermission(String appID, String per) throws IllegalStateException{
        int result = -1;
        // Returns -1 when no row exists for this user and app, and the stored code otherwise.
        AppRow appRow = ProviderAppHelper.getAppRowByUserIDAndAppID(userID, appID);
        if (null == appRow) {
            return result;
        }
        // The first switch maps the name to an index, leaving -1 for an unknown name, which the
        // second switch's default turns into an IllegalStateException; "camera", for example,
        // becomes 4 and then appRow.authCamera.
        switch(per) {
            case "userInfo":
                result = 0;
                break;
            case "location":
                result = 1;
                break;
            case "record":
                result = 2;
                break;
            case "writePhotosAlbum":
                result = 3;
                break;
            case "camera":
                result = 4;
                break;
            case "login":
                result = 5;
                break;
        }
        switch(result) {
            case 0:
                result = appRow.authUserInfo;
                break;
            case 1:
                result = appRow.authLocation;
                break;
            case 2:
                result = appRow.authRecord;
                break;
            case 3:
                result = appRow.authWritePhotosAlbum;
                break;
            case 4:
                result = appRow.authCamera;
                break;
            case 5:
                result = appRow.authLogin;
                break;
            default:
                throw new IllegalStateException("getSinglePermission per param is error data");
        }
        return result;
    }

    @Override
    public Map<String, Boolean> getAllPermission(String appID) {
        // Permissions with code 0 are left out; the rest map to true for 1 and false for any other
        // code, and a missing row gives an empty map.
        Map<String, Boolean> result = new HashMap<>();
        AppRow appRow = ProviderAppHelper.getAppRowByUserIDAndAppID(userID, appID);
        if (appRow == null) {
            return result;
        }

        if (appRow.authUserInfo != 0) {
            result.put("userInfo", appRow.authUserInfo == 1);
        }

        if (appRow.authLocation != 0) {
            result.put("location", appRow.authLocation == 1);
        }

        if (appRow.authRecord != 0) {
            result.put("record", appRow.authRecord == 1);
        }

        if (appRow.authWritePhotosAlbum != 0) {
            result.put("writePhotosAlbum", appRow.authWritePhotosAlbum == 1);
        }

        if (appRow.authCamera != 0) {
            result.put("camera", appRow.authCamera == 1);
        }

        if (appRow.authLogin != 0) {
            result.put("login", appRow.authLogin == 1);
        }
        return result;
    }
}
