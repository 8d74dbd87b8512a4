/*
 * Shows one checkbox per game permission and keeps the game and the switches in step.
 * bindSettingHandle fills the list that onCreateView made, so it needs the view to exist first. A
 * user change goes to the handle. The game's answer comes back through onPermissionChanged, and a
 * guard flag stops that answer from being sent back. Destroying the page calls finish on the
 * handle.
 */
package com.qx.wuji.apps.core.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.games.action.permission.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

/** The game's permission settings: one switch a permission; a change goes to the game, leaving ends the settings. */
public class WujiSettingFragment extends BaseFragment {
    private LinearLayout list;
    private CocosGameHandle.GameAuthoritySettingHandle handle;
    private final Map<CocosGameHandle.Permission, CheckBox> switches = new HashMap<>();
    /**
     * True only while an answer from the game is being shown, so the change listener can ignore
     * it.
     */
    private boolean showingAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // A clickable list takes touches, so they do not reach the pages beneath this added
        // fragment.
        list.setClickable(true);
        return list;
    }

    public void bindSettingHandle(final CocosGameHandle.GameAuthoritySettingHandle handle, Map<CocosGameHandle.Permission, Boolean> permissions) {
        this.handle = handle;
        // One switch per map entry, in the map's iteration order.
        for (final Map.Entry<CocosGameHandle.Permission, Boolean> entry : permissions.entrySet()) {
            CheckBox item = new CheckBox(getActivity());
            item.setText(PermissionUtils.getPermissionLabel(entry.getKey()));
            item.setTextColor(Color.BLACK);
            item.setChecked(entry.getValue());
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Without this guard the game's answer would be sent back as a new change. For
                    // example, a user turns the camera on, the game answers off, and setting it
                    // off would send off again.
                    if (!showingAnswer) {
                        handle.changePermission(entry.getKey(), checked);
                    }
                }
            });
            switches.put(entry.getKey(), item);
            list.addView(item);
        }
    }

    /** The game's answer to a change: the switch shows whether the permission is on. */
    public void onPermissionChanged(CocosGameHandle.Permission permission, boolean on) {
        CheckBox item = switches.get(permission);
        // A permission with no switch is ignored.
        if (item != null) {
            showingAnswer = true;
            item.setChecked(on);
            showingAnswer = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handle is null when bindSettingHandle was never called.
        if (handle != null) {
            handle.finish();
        }
    }

    @Override
    protected void showRightMenu() {
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isNeedExit() {
        return false;
    }

    @Override
    public boolean isRequireLogin() {
        return false;
    }

    @Override
    protected void createMenu() {
    }
}
