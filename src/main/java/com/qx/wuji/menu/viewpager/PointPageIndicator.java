/*
 * Draws a row of page dots centered in the view, one drawable per page, using the selected
 * drawable at the current position. Callers set count, spacing, drawables and position through
 * chained setters. onDraw lays the dots out left to right, starting from a margin that centers the
 * row.
 */
package com.qx.wuji.menu.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The page indecator view, use tiny point as the icon.
 */
public class PointPageIndicator extends View {

    /**
     * Bounds come from intrinsic sizes only for a BitmapDrawable. Other drawables keep these empty
     * rects and draw at zero size unless the bounds are set elsewhere.
     */
    protected Drawable normalDrawable    = null;
    protected Drawable selectedDrawable  = null;
    protected Rect    normalBounds    = new Rect();
    protected Rect    selectedBounds  = new Rect();
    private   int     spacing         = 0;
    private   int     mPosition       = 0;
    private int count   = 0;

    public PointPageIndicator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

    }

    public PointPageIndicator setCount(int sum) {
        // Redraws only when the count actually changes.
        if (count != sum) {
            this.count = sum;
            invalidate();
        }
        return this;
    }

    public PointPageIndicator setSpacing(int paddingsize) {
        // Does not redraw. The new spacing appears at the next draw.
        this.spacing = paddingsize;
        return this;
    }

    /**
    * Set current position. Must call this whenever position of present dot
    * changed.
    */
    public PointPageIndicator setCurrentPosition(int position) {
        // Any int is stored. A position outside 0..count-1 makes every dot draw as regular.
        this.mPosition = position;
        invalidate();
        return this;
    }

    public PointPageIndicator setDrawableResources(int regular_ResId,
                                                   int selected_ResId) {
        Resources res = getResources();
        return setDrawables(res.getDrawable(regular_ResId), res.getDrawable(selected_ResId));
    }

    /**
     * The use of drawables can be bitmap, color and xml-defined drawables.
     */
    public PointPageIndicator setDrawables(Drawable regular, Drawable selected) {
        this.normalDrawable = regular;
        this.selectedDrawable = selected;
    	/* Default bounds values */
        if (regular instanceof BitmapDrawable)
            normalBounds.set(0, 0, regular.getIntrinsicWidth(),
                    regular.getIntrinsicHeight());

        if (selected instanceof BitmapDrawable)
            selectedBounds.set(0, 0, selected.getIntrinsicWidth(),
                    selected.getIntrinsicHeight());
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative count draws nothing.
        if (count <= 0) {
            return;
        }
        int sum = count;
        int padding = spacing;
        int height = getHeight();
        int width = getWidth();
        int position = mPosition;
        Rect normal_bounds = normalBounds;
        Rect selected_bounds = selectedBounds;
        Drawable regular = normalDrawable;
        Drawable selected = selectedDrawable;

        // The row width assumes one selected dot, count-1 regular dots and spacing between
        // neighbours. For example, width 100, 3 dots, spacing 4, regular width 6 and selected
        // width 10 give 2*4 + 2*6 + 10 = 30, so the margin is (100 - 30) / 2 = 35.
        int margin = width
                - ((sum - 1) * padding
                    + (sum - 1) * normal_bounds.width() + selected_bounds
                        .width());
        margin /= 2;
        int left = margin;

        for (int i = 0; i < sum; i++) {
            if (i == position) {
                if (selected != null) {
                    // Each dot is centered vertically. offsetTo moves the shared bounds rect, so
                    // its size is reused for every dot of that kind.
                    selected_bounds.offsetTo(left,
                            (height - selected_bounds.height()) / 2);
                    selected.setBounds(selected_bounds);
                    selected.draw(canvas);
                }
                // The cursor advances even when a drawable is null, which leaves that slot empty.
                left += selected_bounds.width() + padding;

            } else {
                if (regular != null) {
                    normal_bounds.offsetTo(left,
                            (height - normal_bounds.height()) / 2);
                    regular.setBounds(normal_bounds);
                    regular.draw(canvas);
                }
                left += normal_bounds.width() + padding;

            }

        }
    }

}
