package com.qx.wuji.apps.provider.share;

import android.content.Context;

import com.qx.wuji.apps.runtime.interfaces.SocialShareService;

import org.json.JSONObject;

/**
 * The host's share menu as the games call it: the menu has no success answer, so a cancel and a
 * failure are both reported as a failed share.
 */
public class ShareHandler {
    private final SocialShareService service;

    public ShareHandler(SocialShareService service) {
        this.service = service;
    }

    public void share(Context context, JSONObject params, final ShareCallback callback) {
        service.share(context, params, new SocialShareService.Callback() {
            @Override
            public void onCancel() {
                callback.onShareFail();
            }

            @Override
            public void onFail() {
                callback.onShareFail();
            }
        });
    }

    public interface ShareCallback {
        void onShareSuccess();

        void onShareFail();
    }
}
