/*
 * Logs the share request's fields and opens the share menu, whose choices end in the callback.
 */
package com.qx.wuji.impl.share;

import android.content.Context;
import android.util.Log;

import com.qx.wuji.apps.runtime.interfaces.SocialShareService;

import org.json.JSONObject;

public class SocialShareImpl implements SocialShareService {
    @Override
    public void share(Context context, JSONObject params, SocialShareService.Callback callback) {
        // Either value being null ends the call silently: no menu and no callback.
        if (params == null || callback == null) {
            return;
        }
        // optString yields an empty string for a missing key, so absent fields log as blank.
        Log.i("WujiAppSocialShareImpl", "标题：" + params.optString("title") + "，内容：" + params.optString("content") + "，图标地址：" + params.optString("imageUrl") + "，页面Path：" + params.optString("path") + "，回链：" + params.optString("linkUrl"));
        ShareDialogHelper.showShareMenu(context, callback);
    }
}
