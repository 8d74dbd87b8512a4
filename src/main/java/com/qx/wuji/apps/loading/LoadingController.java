package com.qx.wuji.apps.loading;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.qx.wuji.apps.WujiAppActivity;

/**
 * Turns the loading image of the activity's loading view while the app loads.
 */
public class LoadingController {
    private ImageView loadingImage;

    public void init(WujiAppActivity activity) {
        loadingImage = activity.getLoadingView().getLoadingImage();
        if (loadingImage != null) {
            RotateAnimation rotation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(1000L);
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(rotation);
        }
    }

    /** The mini-app loading screen has one look, so the type changes nothing on it. */
    public void setLoadingType(WujiAppActivity activity, int type) {
    }

    public void release() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage = null;
        }
    }
}
