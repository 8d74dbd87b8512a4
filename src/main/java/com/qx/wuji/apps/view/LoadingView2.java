/*
 * Contract for a loading screen: showing it, exposing its view and image, setting its icon and
 * loading type, and releasing it.
 */
package com.qx.wuji.apps.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public interface LoadingView2 {
    ImageView getLoadingImage();

    View getLoadingView();

    void showLoading(boolean skipTopPadding, boolean isGameApp);

    void setLoadingType(int type);

    void release();

    void setIcon(Bitmap icon);

    /** The app runs: the loading screen leaves. */
    void stopLoading(int reason);
}
