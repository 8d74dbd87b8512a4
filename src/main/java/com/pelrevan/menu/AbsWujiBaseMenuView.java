/*
 * Base menu frame that inflates a layout holding a background panel, a divider and a cancel
 * button, then places a subclass's content above the bottom bar by giving the content a bottom
 * margin equal to that bar's height. The background panel's height is kept at content height plus
 * the bar height, set either in addContent when the content already has a height or later through
 * setBodyHeight. Subclasses report isPagingEnabled, which MenuAnimators reads to choose animation
 * durations.
 */
package com.pelrevan.menu;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class AbsWujiBaseMenuView extends FrameLayout {
    protected Context mContext;
    private View backgroundView;
    private View mContentView;
    private View divider;
    private TextView cancelButton;
    /**
     * Divider height plus cancel button height in pixels, each truncated to int separately, so 1.5
     * and 48.0 give 1 + 48 = 49.
     */
    private final int bottomBarHeight;

    public AbsWujiBaseMenuView(@NonNull Context context) {
        this(context, null);
    }

    public AbsWujiBaseMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWujiBaseMenuView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = inflate(context, R.layout.wujiapp_menu_base_view_layout, this);
        backgroundView = view.findViewById(R.id.background);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        divider = view.findViewById(R.id.divider);

        final Resources resources = context.getResources();
        int dividerHeight = (int) resources.getDimension(R.dimen.wujiapp_menu_divider_height);
        bottomBarHeight = dividerHeight + (int) resources.getDimension(R.dimen.wujiapp_menu_cancel_btn_height);
    }

    View getBgView() {
        return backgroundView;
    }

    /**
     * Null content is ignored and params is left untouched; otherwise params is changed in place.
     * An unmeasured view reports height 0, so the background keeps its old height and
     * setBodyHeight must size it later.
     */
    protected void addContent(View contentView, FrameLayout.LayoutParams params) {
        if (contentView != null) {
            int height = contentView.getHeight();
            if (height != 0) {
                backgroundView.getLayoutParams().height = height + bottomBarHeight;
            }

            mContentView = contentView;
            params.bottomMargin = bottomBarHeight;
            addView(mContentView, params);
        }
    }

    /**
     * Changing the layout params height does not relayout by itself, so requestLayout is needed
     * for the new height to appear.
     */
    protected void setBodyHeight(int height) {
        backgroundView.getLayoutParams().height = height + bottomBarHeight;
        backgroundView.requestLayout();
    }

    public abstract boolean isPagingEnabled();

    protected void setClickListener(OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }


    View getContentView() {
        return mContentView;
    }

    /**
     * Only NORMAL restyles the views; any other mode keeps the current colors. Alpha is reset to 1
     * so earlier fades do not linger.
     */
    protected void setMode(WujiAppMenuMode mode) {
        Resources resources = getResources();

        switch (mode) {
            case NORMAL:
                backgroundView.setBackground(resources.getDrawable(R.drawable.wuji_common_menu_content_bg));
                divider.setBackgroundColor(resources.getColor(R.color.wujiapp_menu_split_line_day));
                cancelButton.setBackgroundColor(resources.getColor(R.color.wujiapp_menu_cancel_text_color_bg));
                cancelButton.setTextColor(resources.getColorStateList(R.color.wujiapp_menu_cancel_text_color_day));

                divider.setAlpha(1.0f);
                cancelButton.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }
}
