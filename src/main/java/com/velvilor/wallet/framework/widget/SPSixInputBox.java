/*
 * Draws a row of passwordLength equal cells, each holding a mask image that is hidden until a
 * character is counted. Each cell's mask is shown or hidden as the count changes. The attributes
 * are read first because they size imageViews and pick the backgrounds, and then initViews builds
 * one FrameLayout per cell with thin spacer views between them. The view keeps only a count,
 * currentLength: append shows the next mask, delete hides the last one, and clearAll hides them
 * all. Touches are passed to an OnBoxClickListener.
 */
package com.velvilor.wallet.framework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.velvilor.wallet.R;

public class SPSixInputBox extends LinearLayout implements View.OnTouchListener {
    private static final int defaultMaskRes = R.drawable.wifipay_password_input_mask;
    private static final int defaultBoxBgRes = R.drawable.wifipay_password_input_box_bg;
    private static final int leftCornerRes = R.drawable.wifipay_pw_left_corner_a5a5a5;
    private static final int rightCornerRes = R.drawable.wifipay_pw_right_corner_a5a5a5;

    private int passwordLength = 6;
    /**
     * Number of visible masks, kept between 0 and passwordLength. The masks at indexes 0 to
     * currentLength-1 are the visible ones.
     */
    private int currentLength = 0;

    private Drawable maskDrawable;
    private Drawable boxBackground;

    private int spacingColor;
    private int horizontalSpacing;

    private ImageView[] imageViews;

    private OnBoxClickListener listener;

    private Drawable leftCornerDrawable;
    private Drawable rightCornerDrawable;
    private boolean cornersEnabled;

    public SPSixInputBox(final Context context) {
        this(context, null);
    }

    public SPSixInputBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SPSixInputBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
        initViews(context);
    }

    private void initAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        // The two-argument constructor passes defStyle 0. The TypedArray is recycled at the end of
        // this method.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SPSixInputBox, defStyle, 0);
        passwordLength = typedArray.getInt(R.styleable.SPSixInputBox_wifipay_passwordLength, 6);
        maskDrawable = typedArray.getDrawable(R.styleable.SPSixInputBox_wifipay_passwordMask);
        if (maskDrawable == null) {
            maskDrawable = context.getResources().getDrawable(defaultMaskRes);
        }
        boxBackground = typedArray.getDrawable(R.styleable.SPSixInputBox_wifipay_passwordBackground);
        if (boxBackground == null) {
            boxBackground = context.getResources().getDrawable(defaultBoxBgRes);
        }
        spacingColor = typedArray.getColor(R.styleable.SPSixInputBox_wifipay_spacingColor, 0x0);
        // With no attribute, spacers are 1 pixel wide and colored 0x0, which is fully transparent.
        horizontalSpacing = typedArray.getDimensionPixelOffset(R.styleable.SPSixInputBox_wifipay_horizontalSpacing, 1);
        // Allocated here and filled by initViews, so this method must run before initViews.
        this.imageViews = new ImageView[passwordLength];
        currentLength = 0;
        cornersEnabled = typedArray.getBoolean(R.styleable.SPSixInputBox_wifipay_corners, false);
        // The corner drawables are loaded only when wifipay_corners is true, so they stay null
        // otherwise.
        if (cornersEnabled) {
            leftCornerDrawable = context.getResources().getDrawable(leftCornerRes);
            rightCornerDrawable = context.getResources().getDrawable(rightCornerRes);
        }
        typedArray.recycle();
    }

    private void initViews(final Context context) {
        this.setOnTouchListener(this);
        for (int i = 0; i < passwordLength; i++) {
            FrameLayout layout = new FrameLayout(context);
            // With passwordLength 1 the single cell matches this first branch, so it gets only the
            // left corner.
            if (cornersEnabled && i == 0 && leftCornerDrawable != null) {
                layout.setBackgroundDrawable(leftCornerDrawable);
            } else if (cornersEnabled && i == passwordLength - 1 && rightCornerDrawable != null) {
                layout.setBackgroundDrawable(rightCornerDrawable);
            } else {
                // The same boxBackground Drawable object is set on every cell that gets no corner.
                layout.setBackgroundDrawable(boxBackground);
            }
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(maskDrawable);
            imageView.setVisibility(INVISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            layout.addView(imageView, lp);
            // Zero width with weight 1 splits the width left after the spacers equally. Example:
            // with 6 cells, 5 one-pixel spacers and 605 px, each cell gets (605-5)/6 = 100 px.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(layout, layoutParams);
            imageViews[i] = imageView;

            // Spacers go only between cells, so there are passwordLength-1 of them.
            if (i < passwordLength - 1) {
                View spacingView = new View(context);
                spacingView.setBackgroundColor(spacingColor);
                LayoutParams spacingLayoutParams = new LayoutParams(horizontalSpacing, LayoutParams.MATCH_PARENT);
                addView(spacingView, spacingLayoutParams);
            }
        }
    }

    public void setListener(OnBoxClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fires on every touch event (down, each move, up), so one tap calls onBoxClick several
        // times. setListener must be called before the first touch because the listener is called
        // directly. Returning true consumes the events.
        listener.onBoxClick();
        return true;
    }

    /**
     * Delete decrements first and hides that index. Append shows the current index and then
     * increments. Example: with currentLength 2, append shows imageViews[2] and makes it 3, and a
     * following delete hides imageViews[2] again.
     */
    private void updateDisplay(boolean delete) {
        ImageView imageView = null;
        if (delete) {
            if (currentLength > 0) {
                imageView = imageViews[--currentLength];
            }
        } else {
            if (currentLength < passwordLength) {
                imageView = imageViews[currentLength++];
            }
        }
        if (imageView != null) {
            imageView.setVisibility(delete ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Returns false and changes nothing when no mask is shown.
     */
    public boolean delete() {
        if (currentLength > 0) {
            updateDisplay(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides only the first currentLength masks, since the rest are already hidden. It always
     * returns false.
     */
    public boolean clearAll() {
        for (int i = 0; i < currentLength; i++) {
            ImageView view = imageViews[i];
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }
        }
        currentLength = 0;
        return false;
    }

    /**
     * Returns false once full, for example on a seventh call with passwordLength 6.
     */
    public boolean append() {
        if (currentLength < passwordLength) {
            updateDisplay(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The box stores no characters, only this count, so the caller must keep the typed value
     * itself.
     */
    public int getCurrentLength() {
        return currentLength;
    }

    public interface OnBoxClickListener {
        void onBoxClick();
    }
}
