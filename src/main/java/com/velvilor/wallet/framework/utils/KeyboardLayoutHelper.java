/*
 * Coordinates a custom on-screen keyboard with a scroll view and an optional spacer panel. When
 * the keyboard reports itself visible, the panel gets the requested height and the scroll view
 * scrolls to that offset after 300 ms. When the keyboard goes away, the view scrolls back to the
 * top at once and the panel shrinks to zero after the same delay. A single shared collapse handler
 * lets a new show cancel a pending collapse.
 */
package com.velvilor.wallet.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velvilor.core.util.ScreenUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;

public class KeyboardLayoutHelper {
    private int keyboardHeight;
    private final int delayMillis = 300;
    private Context mContext;
    private Handler collapseHandler;

    public KeyboardLayoutHelper(Context context) {
        // Only the application context is kept, so the helper holds no reference to an Activity
        // passed in.
        mContext = context.getApplicationContext();
    }

    public void smoothScrollDelayed(final ScrollView scrollView, final int height) {
        // Creates a new Handler on each call, bound to the calling thread's looper; a later hide
        // does not cancel these delayed scrolls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, height);
            }
        }, delayMillis);
    }

    public int getKeyboardHeight() {
        // Returns 1000 px until computeKeyboardHeight has run.
        if (keyboardHeight == 0) {
            // 尚未计算时使用较大的默认值
            keyboardHeight = 1000;
        }
        return keyboardHeight;
    }

    public void computeKeyboardHeight(int borderWidth) {
        // The height is 37% of the display height plus a dimension resource plus the border; on a
        // 2000 px display that is 740 + the dimension + the border.
        keyboardHeight = (int) (ScreenUtils.getDisplayHeight(mContext) * 0.37F)
                + mContext.getResources().getDimensionPixelOffset(R.dimen.wifipay_xxh_space_98px) + borderWidth;
    }

    public void resetKeyboardHeight() {
        computeKeyboardHeight(10);
    }

    public void setViewHeight(View element, int height) {
        // Replaces the view's layout params wholesale with LinearLayout ones, so any previous
        // margins are dropped.
        element.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void bindKeyboard(final SPVirtualKeyboardView keyboardView, final ScrollView scrollView, final int height) {
        bindKeyboardWithPanel(keyboardView, scrollView, height, null);
    }

    public void bindKeyboardWithPanel(final SPVirtualKeyboardView keyboardView, final ScrollView scrollView, final int height, final View panel) {
        keyboardView.setListener(new SPVirtualKeyboardView.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    if (collapseHandler != null) {
                        // Cancels a collapse still pending from a quick hide, so the panel is not
                        // zeroed after it regains its height.
                        collapseHandler.removeCallbacksAndMessages(null);
                    }
                    if(panel != null){
                        setViewHeight(panel, height);
                    }
                    smoothScrollDelayed(scrollView, height);
                } else if(visibility == View.GONE) {
                    scrollView.smoothScrollTo(0, 0);
                    if (panel != null) {
                        collapseView(panel);
                    }
                }
            }
        });
    }
    private void collapseView(final View view) {
        if (collapseHandler == null) {
            collapseHandler = new Handler();
        }
        collapseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewHeight(view, 0);
            }
        }, delayMillis);
    }
}
