/*
 * Temporarily disables clicks on a view and restores them 500 ms later by posting itself to that
 * same view. The view is held weakly, so if it has been collected both steps do nothing.
 */
package com.velvilor.wallet.framework.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public class ClickAnimator implements Runnable {
    private WeakReference<View> mViewRef;

    /**
     * 初始化 ClickAnimator
     *
     * @param view need to block clicks view
     */
    ClickAnimator(View view) {
        mViewRef = new WeakReference<View>(view);
    }

    @Override
    public void run() {
        View tv = mViewRef.get();
        if (tv != null) {
            tv.setClickable(true);
        }

    }


    /**
     * 短暂禁止点击，500 毫秒后恢复
     */
    void blockClicksBriefly() {
        View tv = mViewRef.get();
        if (tv != null) {
            tv.setClickable(false);
            tv.postDelayed(this, 500);
        }
    }
}
