/*
 * Applies the Builder's options to a PopupWindow. It installs the content view from either a
 * supplied View or an inflated layout, sets the size, touch and focus behaviour, the animation and
 * the host window's alpha. Params.apply runs these steps in order when the popup is created. Any
 * alpha is therefore set on the host window at creation time, not when the popup is shown.
 */
package com.velvilor.wallet.home.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupController {
    /**
     * Read by CustomPopupWindow to report size and to pass to the view initializer.
     */
    View contentView;
    private PopupWindow popupWindow;
    private Context context;
    private View mView;
    private Window mWindow;
    private int layoutRes;

    PopupController(Context context, PopupWindow window) {
        this.context = context;
        this.popupWindow = window;
    }

    /**
     * popwindow contentView layoutRes
     */
    public void setView(int layoutRes) {
        mView = null;
        this.layoutRes = layoutRes;
        installContent();
    }

    /**
     * Popwindow contentView
     */
    public void setView(View view) {
        mView = view;
        layoutRes = 0;
        installContent();
    }

    private void installContent() {
        // A nonzero layout wins over a stored view. If neither is set, contentView keeps its
        // previous value.
        if (layoutRes != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        } else if (mView != null) {
            contentView = mView;
        }
        popupWindow.setContentView(contentView);
    }

    /**
     * popwindow width and height
     */
    private void updateSize(int weight, int height) {
        // A zero in either dimension makes both wrap their content. For example, a size of (300,
        // 0) gives a popup sized by its content.
        if (weight == 0 || height == 0) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(weight);
            popupWindow.setHeight(height);
        }
    }

    /**
     * set the alpha of the host activity window
     */
    void setWindowAlpha(float alpha) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mWindow = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.alpha = alpha;
        mWindow.setAttributes(params);
    }

    private void setAnimationStyle(int style) {
        popupWindow.setAnimationStyle(style);
    }

    private void setOutsideTouchable(boolean touchable) {
        // A background drawable is set along with outside touch, and focus follows the same flag,
        // so one value controls both.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(touchable);
    }

    static class Params {
        public Context mContext;
        public int layoutRes;
        public View mView;
        public int mWidth;
        public int mHeight;
        /**
         * Defaults to true, so outside taps and focus are on unless changed before apply.
         */
        public boolean outsideTouchable = true;

        public float alpha;
        public boolean hasAlpha;
        public int animationStyle;
        public boolean hasAnimationStyle;

        public Params(Context mContext) {
            this.mContext = mContext;
        }

        public void apply(PopupController controller) {
            // A supplied view takes priority over a layout resource. With neither, creation fails.
            if (mView != null) {
                controller.setView(mView);
            } else if (layoutRes != 0) {
                controller.setView(layoutRes);
            } else {
                throw new IllegalArgumentException("PopupView's contentView is null");
            }
            controller.updateSize(mWidth, mHeight);
            controller.setOutsideTouchable(outsideTouchable);
            if (hasAlpha) {
                controller.setWindowAlpha(alpha);
            }
            if (hasAnimationStyle) {
                controller.setAnimationStyle(animationStyle);
            }
        }
    }
}
