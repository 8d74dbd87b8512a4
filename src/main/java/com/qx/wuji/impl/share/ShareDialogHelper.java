/*
 * Shows the share sheet and maps its outcomes onto a SocialShareService callback.
 */
package com.qx.wuji.impl.share;

import android.content.Context;

import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.apps.runtime.interfaces.SocialShareService;
import com.qx.wuji.demo.test.R;

public class ShareDialogHelper {
    public static void showShareMenu(final Context context, final SocialShareService.Callback callback) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setCancelListener(new ShareDialog.CancelListener() {
            @Override
            public void onCancel() {
                // The callback is dereferenced when the user acts, so it must not be null.
                callback.onCancel();
            }
        });
        dialog.setShareListener(new ShareAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Every target, whatever its id, shows the same toast text and then reports
                // failure; the id is not used.
                ScreenUtils.makeText(context, R.string.share_fun_not_implement).showToast();
                callback.onFail();
            }
        });
        dialog.show();
    }
}
