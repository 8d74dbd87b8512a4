/*
 * Records a game's permission choice for the current user and app, reconciles it with the Android
 * runtime permission, and reports the outcome to a listener. changePermission writes the choice
 * under its game-level name, then applyPermissionChange maps the enum to a system permission. When
 * none maps, or the choice is a revocation, the listener is told at once. Otherwise the live grant
 * is checked and, if missing, requested through the host. The request result is split into granted
 * and denied lists, and a denial the system will no longer prompt for leads to a dialog offering
 * the app's settings screen.
 */
package com.qx.wuji.games.action.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.content.ProviderAppHelper;
import com.cocos.game.content.model.AppRow;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.framework.PermissionHost;
import com.qx.wuji.apps.permission.callback.RequestPermissionsCallback;
import com.qx.wuji.apps.runtime.WujiRuntime;
import com.qx.wuji.apps.res.widget.dialog.WujiDialog;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.util.PermissionSettingUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * Receives the final state reported for a game permission; the boolean is true only when it is
     * reported as granted.
     */
    public interface PermissionListener {
        void onPermissionChanged(CocosGameHandle.Permission permission, boolean b);
    }

    /**
     * Set to the system permission of the latest request, just before the host is asked.
     */
    private String pendingPermission;
    private PermissionListener listener;
    /**
     * Issues runtime permission requests and hands their results to a callback.
     */
    private final PermissionHost host;

    public PermissionRequester(PermissionHost host, PermissionListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * Stores the choice under the game-level name (e.g. CAMERA becomes "camera", written as 1 when
     * authorized and 2 when not) and then applies it. The app key comes from the current
     * ActivityTracker, and updatePermission logs and writes nothing when that key is empty.
     */
    public void changePermission(CocosGameHandle.Permission permission, boolean needsAuthorize) {
        String gamePermissionName = getPermissionName(permission);
        String gameName = ActivityTracker.current().getAppKey();
        if (needsAuthorize)
            updatePermission(gameName, new String[]{gamePermissionName}, null);
        else
            updatePermission(gameName, null, new String[]{gamePermissionName});
        // Runs after the store write, so the listener hears only once the row has been updated.
        applyPermissionChange(permission, needsAuthorize);
    }


    /**
     * LOGIN maps to no system permission, so it is reported straight back with the requested
     * value. USER_INFO maps to "userInfo", which hasPermissions treats as held, so authorizing it
     * reports true without a prompt.
     */
    private void applyPermissionChange(CocosGameHandle.Permission permission, boolean authorize) {
        String systemPermission = PermissionUtils.toSystemPermission(permission);
        if (systemPermission == null) {
            notifyPermissionChanged(permission, authorize);
            return;
        }
        if (authorize) {
            // Flag 1 marks granted and 2 denied, the same codes getAuthStates reads back.
            saveAuthState(systemPermission, 1);
            // Already held on the device, so no prompt is needed.
            if (PermissionUtils.hasPermissions(ActivityTracker.current(), systemPermission))
                notifyPermissionChanged(permission, true);
            else
                requestSystemPermission(systemPermission, permission);
        } else {
            // Revoking only updates the stored state; the Android grant itself is left as it is.
            saveAuthState(systemPermission, 2);
            notifyPermissionChanged(permission, false);
        }
    }

    private void notifyPermissionChanged(CocosGameHandle.Permission permission, boolean authorize) {
        // A null listener simply means results are dropped.
        if (listener != null)
            listener.onPermissionChanged(permission, authorize);
    }


    /**
     * 申请系统权限
     */
    private void requestSystemPermission(String systemPermission, final CocosGameHandle.Permission permission) {
        // Rechecks the live grant; if it is held, true is reported without prompting.
        if (PermissionUtils.hasPermissions(ActivityTracker.current(), systemPermission))
            notifyPermissionChanged(permission, true);
        else {
            pendingPermission = systemPermission;
            // Uses a fixed request code. The callback captures the game enum so the result is
            // reported against it, whatever names come back from the system.
            host.requestPermissions(1233, new String[]{systemPermission}, new RequestPermissionsCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode,
                                                       @NonNull String[] permissions,
                                                       @NonNull int[] grantResults) {
                    onRequestResult(requestCode, permissions, grantResults, permission);
                }
            });
        }
    }

    /**
     * Pairs permissions[i] with grantResults[i], so both arrays must have the same length.
     * Example: [CAMERA] with [DENIED] gives denied=[CAMERA]. No denial plus at least one grant
     * reports true. Empty arrays report nothing. A denial that can still be asked again reports
     * false, and any other denial shows the settings dialog.
     */
    private void onRequestResult(int requestCode, @NonNull String[] permissions,
                                 @NonNull int[] grantResults, final CocosGameHandle.Permission permission) {
        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(perm);
            } else {
                deniedPermissions.add(perm);
            }
        }
        String[] granGamePermissions = PermissionUtils.toGameNames(grantedPermissions.toArray(new String[grantedPermissions.size()]));

        if (deniedPermissions.isEmpty()) {
            if (!grantedPermissions.isEmpty())
                notifyPermissionChanged(permission, true);
        } else {
            String[] denGamePermissions = PermissionUtils.toGameNames(deniedPermissions.toArray(new String[deniedPermissions.size()]));
            // shouldShowRequestPermissionRationale returning false right after a denial means the
            // system will not prompt again, so only the settings screen can grant it.
            boolean hasPermanentlyDenied = hasPermanentlyDenied(deniedPermissions);
            if (!hasPermanentlyDenied) {
                // Plain denial: the user can be asked again later, so only false is reported.
                notifyPermissionChanged(permission, false);
            } else {
                // The dialog is not cancelable, so the user must press one of the two buttons, and
                // both report false.
                final Activity activity = ActivityTracker.current().getActivity();
                new WujiDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.game_dlg_auth_title))
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyPermissionChanged(permission, false);
                                    }
                                })
                        .setMessage(activity.getString(R.string.game_dlg_auth))
                        .setPositiveButton(activity.getString(R.string.game_dlg_positive_hint),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        PermissionSettingUtils.openPermissionSettings(activity);
                                        // The permission is still denied when settings open, so
                                        // it is reported as not granted.
                                        notifyPermissionChanged(permission, false);
                                    }
                                })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * True as soon as any denied permission gets no rationale; an empty list gives false.
     */
    private boolean hasPermanentlyDenied(@NonNull List<String> deniedPermissions) {
        boolean hasPermanentlyDenied = false;
        for (String perm : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    ActivityTracker.current().getActivity(), perm)) {
                hasPermanentlyDenied = true;
                break;
            }
        }
        return hasPermanentlyDenied;
    }

    /**
     * Any auth value other than 1 takes the denied path.
     */
    private void saveAuthState(@NonNull String systemPermission, int auth) {
        String gameName = ActivityTracker.current().getAppKey();
        if (1 == auth) {
            updatePermission(gameName, new String[]{systemPermission}, null);
        } else {
            updatePermission(gameName, null, new String[]{systemPermission});
        }

    }


    /**
     * Builds an AppRow for the current user and appID, sets the column of each listed name to 1
     * for gran and 2 for den, and upserts it. Grants are applied before denials, so a name in both
     * arrays ends up as 2. It logs and returns early when appID is empty or when both arrays are
     * null or empty.
     */
    public void updatePermission(String appID, String[] gran, String[] den) {
        if (TextUtils.isEmpty(appID)) {
            Log.e("AuthTag", "updatePermission appID is empty");
            return;
        }

        if ((gran == null || gran.length == 0) && (den == null || den.length == 0)) {
            Log.e("AuthTag", "updatePermission grantedPers and deniedPers empty");
            return;
        }

        String userID = WujiRuntime.getAccountProvider().getUserId(ActivityTracker.current());
        AppRow param = new AppRow();
        param.userID = userID;
        param.appID = appID;

        // Order matters: den runs second and overwrites any column also set by gran.
        param = applyAuthFlags(param, gran, 1);
        param = applyAuthFlags(param, den, 2);

        ProviderAppHelper.UpdateOrInsertAppRow(param);
    }

    /**
     * Mutates and returns the same param. Names that match no case are ignored, and unnamed
     * columns keep whatever param already held.
     */
    private AppRow applyAuthFlags(AppRow param, String[] perms, int flag) {
        if (perms == null || perms.length == 0) {
            return param;
        }
        for (String p : perms) {
            switch (p) {
                case "userInfo":
                    param.authUserInfo = flag;
                    break;
                case "location":
                    param.authLocation = flag;
                    break;
                case "record":
                    param.authRecord = flag;
                    break;
                case "writePhotosAlbum":
                    param.authWritePhotosAlbum = flag;
                    break;
                case "camera":
                    param.authCamera = flag;
                    break;
                case "login":
                    param.authLogin = flag;
                    break;
            }
        }
        return param;
    }


    /**
     * Maps the enum to the game-level name used as the store key; a constant outside these six
     * yields null.
     */
    private String getPermissionName(CocosGameHandle.Permission gameHandlePermission) {
        String permission = null;
        switch (gameHandlePermission) {
            case USER_INFO:
                permission = "userInfo";
                break;
            case LOCATION:
                permission = "location";
                break;
            case RECORD:
                permission = "record";
                break;
            case WRITE_PHOTOS_ALBUM:
                permission = "writePhotosAlbum";
                break;
            case CAMERA:
                permission = "camera";
                break;
            case LOGIN:
                permission = "login";
                break;
        }
        return permission;
    }
}
