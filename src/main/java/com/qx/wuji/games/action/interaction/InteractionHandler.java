/*
 * Implements the game's interaction callbacks with platform dialogs and sharing. Modals are built
 * with CustomDialog, action sheets are delegated to ActionSheetHelper, and sharing goes through
 * the ShareHandler from AppPathManager. The favorite and add-to-desktop guides are answered with
 * failure. Every method answers the game only through the supplied handle.
 */
package com.qx.wuji.games.action.interaction;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.provider.share.ShareHandler;
import com.qx.wuji.apps.res.widget.dialog.CustomDialog;
import com.qx.wuji.apps.view.style.DialogStyle;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import org.json.JSONObject;

public class InteractionHandler implements CocosGameHandle.GameWujiInteractionListener {


    /**
     * 显示模态框
     */
    @Override
    public void showModal(final CocosGameHandle.GameWujiInteractionHandle handle, String title, String content, boolean showCancel, String cancelText, String cancelColor, String confirmText, String confirmColor) {
        // Empty or null confirm text falls back to "确定"; the cancel text below falls back to "取消"
        // in the same way.
        String confirmBtnText = "确定";
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtnText = confirmText;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(GameCoreRuntime.getInstance().getActivity());
        builder.setTitle(title).setMessage(content).setStyle(new DialogStyle()).setRoundedCorners(false);
        // The cancel button and its modalClickCancel callback are added only when showCancel is
        // true; the confirm button is always added.
        if (showCancel) {
            // The caller's color string is passed along with a resource color.
            builder.setNegativeTextColor(cancelColor, R.color.wujiapps_modal_cancel_color);
            String cancelTextStr;
            if (!TextUtils.isEmpty(cancelText)) {
                cancelTextStr = cancelText;
            } else {
                cancelTextStr = "取消";
            }
            builder.setNegativeButton(cancelTextStr, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handle.modalClickCancel();
                }

            });
        }
        builder.setPositiveTextColor(confirmColor, R.color.wujiapps_modal_confirm_color);
        builder.setPositiveButton(confirmBtnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handle.modalClickSuccess();
            }
        });
        builder.show();
    }


    /**
     * 显示收藏小程序提示框
     */
    @Override
    public void showFavoriteGuide(final CocosGameHandle.GameWujiInteractionHandle handle, String bar, String desc) {
        // Always reports failure; no guide is shown.
        handle.showshowFavoriteGuideFail();
    }


    /**
     * 显示添加到桌面的提示框
     */

    @Override
    public void showAddToDesktopGuide(final CocosGameHandle.GameWujiInteractionHandle handle, String bar, String desc) {
        // Always fails with code "-1".
        handle.showAddToDesktopGuideFail("-1", "not support in this version");
    }


    /**
     * 显示操作菜单
     *
     */

    @Override
    public void showActionSheet(final CocosGameHandle.GameWujiInteractionHandle handle, String params) {
        ActionSheetHelper.showActionSheet(handle, params);
    }


    /**
     * 分享接口
     */
    @Override
    public void share(final CocosGameHandle.GameWujiInteractionHandle handle, String title, String content, String imageUrl, String type, String link) {
        try {
            // Only title, content and imageUrl are put into the share payload.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("imageUrl", imageUrl);
            AppPathManager.getShareHandler().share(GameCoreRuntime.getInstance().getActivity(), jsonObject, new ShareHandler.ShareCallback() {
                @Override
                public void onShareSuccess() {
                    handle.shareSuccess();
                }

                @Override
                public void onShareFail() {
                    handle.shareFail("-1", "share fail");
                }
            });
        } catch (Exception e) {
            // Any exception while building the payload or starting the share produces the same
            // failure as an unsuccessful share.
            handle.shareFail("-1", "share fail");
        }
    }

}
