/*
 * Connects the game's settings requests to the app's settings fragment. onSettingDialogOpen pushes
 * the fragment tagged "setting" and gives it the game's settings handle and the current permission
 * map. onPermissionChanged later forwards each change to that fragment while it is on top. Both
 * look up the fragment manager through the current ActivityTracker, and when none is found they
 * show a failure toast if a tracker exists.
 */
package com.qx.wuji.games.action.permission;

import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.core.fragment.AppFragmentManager;
import com.qx.wuji.apps.core.fragment.BaseFragment;
import com.qx.wuji.apps.core.fragment.WujiSettingFragment;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.apps.runtime.ActivityTracker;

import java.util.Map;

public class SettingDialogListener implements CocosGameHandle.GameOpenSettingDialogListener {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 权限变化时通知顶部的设置页
     */
    @Override
    public void onPermissionChanged(CocosGameHandle.Permission permission, boolean b) {
        Log.d("AuthTag", "onPermissionChanged() called with: permission = [" + permission + "], b = [" + b + "]");
        // A missing tracker yields no manager; the toast after it is shown only when a tracker
        // exists.
        AppFragmentManager container = ActivityTracker.current() == null ? null
                : ActivityTracker.current().getActivity().getAppFragmentManager();
        if (container == null) {
            final ActivityTracker tracker = ActivityTracker.current();
            if (tracker != null) {
                ScreenUtils.makeText(tracker, R.string.wujiapps_open_fragment_failed_toast).show();
            }
            return;
        }
        BaseFragment fragment = container.getTopFragment();
        Log.d("AuthTag", "startSettingFragment: " + fragment.getTag() + " , fragment = [" + fragment + "]");

        // The change is dropped when another fragment is on top, e.g. after the user has left the
        // settings page.
        if (fragment instanceof WujiSettingFragment) {
            (((WujiSettingFragment) fragment)).onPermissionChanged(permission, b);
        }
    }

    /**
     * 场景：游戏打开设置页面
     */
    @Override
    public void onSettingDialogOpen(CocosGameHandle.GameAuthoritySettingHandle handle, Map<CocosGameHandle.Permission, Boolean> map) {
        Log.d("AuthTag", "onSettingDialogOpen() called with: gameAuthoritySettingHandle = [" + handle + "], map = [" + map + "]");
        openSettingFragment(handle, map);
    }

    /**
     * The handle and map reach the settings page only through bindSettingHandle, so the page can
     * answer the game once it has them.
     */
    private void openSettingFragment(CocosGameHandle.GameAuthoritySettingHandle handle, Map<CocosGameHandle.Permission, Boolean> map) {
        if (DEBUG) {
            Log.d("AuthTag", "startSettingFragment");
        }
        AppFragmentManager container = ActivityTracker.current() == null ? null
                : ActivityTracker.current().getActivity().getAppFragmentManager();
        if (container == null) {
            final ActivityTracker tracker = ActivityTracker.current();
            if (tracker != null) {
                ScreenUtils.makeText(tracker, R.string.wujiapps_open_fragment_failed_toast).show();
            }
            return;
        }

        String tag = "setting";
        // Pushes the page registered under "setting" with the manager's enter and exit animations;
        // no arguments are passed to it.
        container.createTransaction("navigateTo")
                .setCustomAnimations(AppFragmentManager.ANIM_ENTER, AppFragmentManager.ANIM_EXIT)
                .showFragment(tag, null)
                .commit();
        // Binding happens only when the fragment read back as top right after the commit is a
        // WujiSettingFragment; otherwise the handle is never bound.
        BaseFragment fragment = container.getTopFragment();
        Log.d("AuthTag", "startSettingFragment: " + fragment.getTag() + " , fragment = [" + fragment + "]");

        if (fragment instanceof WujiSettingFragment) {
            (((WujiSettingFragment) fragment)).bindSettingHandle(handle, map);
        }
    }

}
