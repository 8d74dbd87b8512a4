package com.pelrevan.ad;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qx.wuji.ad.banner.AdLoadListener;
import com.qx.wuji.ad.banner.BannerParams;
import com.qx.wuji.apps.layout.model.bounds.LayoutBounds;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.view.FloatViewManager;

/**
 * Stand-in for the banner ad SDK's core: it is loaded as soon as it is made, and shows a plain banner ("AD") in
 * the game's float container at the given place and size. Showing fails with 3010004 when no game is on screen.
 */
public class BannerAdCore {
    private final BannerParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdLoadListener listener;
    private TextView banner;

    public BannerAdCore(String adId, BannerParams params, GameAd.AdLifecycle owner) {
        this.params = params;
        handler.post(() -> {
            if (listener != null) {
                listener.onLoadSuccess();
            }
        });
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void show() {
        handler.post(() -> {
            if (banner == null) {
                banner = new TextView(AppPathManager.getContext());
                banner.setText("AD");
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
            }
            boolean shown = FloatViewManager.containsFloatView(banner)
                    || FloatViewManager.addFloatView(banner, new LayoutBounds(params.left, params.top, params.width, params.height));
            if (listener != null) {
                if (shown) {
                    listener.onShowSuccess();
                } else {
                    listener.onShowFail("3010004");
                }
            }
        });
    }

    public void hide() {
        handler.post(() -> FloatViewManager.removeFloatView(banner));
    }

    public void destroy() {
        hide();
        listener = null;
    }
}
