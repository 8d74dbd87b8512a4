package com.velvilor.wallet.framework.widget.datepicker;

import android.view.Gravity;

import com.velvilor.wallet.R;

/**
 * The alert view's enter and exit animations: a sheet at the bottom slides, a centred alert fades.
 */
public class AnimationResolver {
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        if (gravity == Gravity.BOTTOM) {
            return isInAnimation ? R.anim.wifipay_slide_in_bottom : R.anim.wifipay_slide_out_bottom;
        }
        return isInAnimation ? R.anim.wifipay_fade_in_center : R.anim.wifipay_fade_out_center;
    }
}
