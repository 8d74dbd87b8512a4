/*
 * Draws a divider drawable between the rows or columns of a RecyclerView and reserves room for it.
 * getItemOffsets adds the divider's height below each item, or its width to the right in
 * horizontal mode, and onDraw paints the drawable into exactly that gap. Each divider follows its
 * child's translation, so it moves with item animations. With includeLastDivider false, the item
 * at the last adapter position gets neither an offset nor a divider. Without a drawable, items get
 * zero offsets and nothing is drawn.
 */
package com.qx.wuji.games.action.newpay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class PayDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Theme attribute read in the constructor to get the default divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * One Rect reused for every child's bounds while drawing.
     */
    private final Rect mBounds = new Rect();
    private boolean includeLastDivider;
    private Drawable mDivider;
    private int mOrientation;

    public PayDividerDecoration(Context context, int orientation, boolean includeLastDivider) {
        this.includeLastDivider = includeLastDivider;
        TypedArray attributes = context.obtainStyledAttributes(ATTRS);
        mDivider = attributes.getDrawable(0);
        if (mDivider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");
        }

        // A TypedArray must be recycled once its values have been read.
        attributes.recycle();
        this.setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Accepts only 0 and 1, the values of RecyclerView.HORIZONTAL and VERTICAL; any other
        // value throws IllegalArgumentException.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        } else {
            this.mOrientation = orientation;
        }
    }

    public void setDrawable(@NonNull Drawable drawable) {
        // The annotation alone does not stop a null at run time, so a null is checked for and
        // rejected here.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        } else {
            this.mDivider = drawable;
        }
    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn until a layout manager is attached and a drawable exists.
        if (parent.getLayoutManager() != null && this.mDivider != null) {
            if (this.mOrientation == RecyclerView.VERTICAL) {
                this.drawVertical(c, parent, state);
            } else {
                this.drawHorizontal(c, parent, state);
            }

        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        int left;
        int right;
        // With clipToPadding, dividers span only the padded width and the canvas is clipped to the
        // padded area; otherwise they run the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        int childCount = parent.getChildCount();
        // This is the index of the last adapter item. With 4 items it is 3, so items 0 to 2 get
        // dividers and item 3 does not, unless includeLastDivider is set.
        int adapterItemCount = state.getItemCount() - 1;

        for (int index = 0; index < childCount; ++index) {
            View child = parent.getChildAt(index);
            int adapterPosition = parent.getChildAdapterPosition(child);
            if (this.includeLastDivider || adapterPosition < adapterItemCount) {
                parent.getDecoratedBoundsWithMargins(child, this.mBounds);
                // The divider's bottom edge sits on the item's decorated bottom, shifted by
                // translationY. Its top is one intrinsic height above, which is the space
                // getItemOffsets reserved.
                int bottom = this.mBounds.bottom + Math.round(child.getTranslationY());
                int top = bottom - this.mDivider.getIntrinsicHeight();
                this.mDivider.setBounds(left, top, right, bottom);
                this.mDivider.draw(canvas);
            }
        }

        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        int top;
        int bottom;
        // Same padding rule as the vertical case, applied to height instead of width.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        int childCount = parent.getChildCount();
        int adapterItemCount = state.getItemCount() - 1;

        for (int index = 0; index < childCount; ++index) {
            View child = parent.getChildAt(index);
            int adapterPosition = parent.getChildAdapterPosition(child);
            if (this.includeLastDivider || adapterPosition < adapterItemCount) {
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, this.mBounds);
                // The divider's right edge sits on the item's decorated right plus translationX,
                // filling the width that getItemOffsets reserved.
                int right = this.mBounds.right + Math.round(child.getTranslationX());
                int left = right - this.mDivider.getIntrinsicWidth();
                this.mDivider.setBounds(left, top, right, bottom);
                this.mDivider.draw(canvas);
            }
        }

        canvas.restore();
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterItemCount;
        int adapterPosition;
        // Without a drawable no space is reserved, which matches onDraw drawing nothing.
        if (this.mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (this.mOrientation == RecyclerView.VERTICAL) {
            adapterItemCount = state.getItemCount() - 1;
            adapterPosition = parent.getChildAdapterPosition(view);
            if (this.includeLastDivider || adapterPosition < adapterItemCount) {
                outRect.set(0, 0, 0, this.mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, 0, 0);
            }

        } else {
            adapterItemCount = state.getItemCount() - 1;
            adapterPosition = parent.getChildAdapterPosition(view);
            if (this.includeLastDivider || adapterPosition < adapterItemCount) {
                outRect.set(0, 0, this.mDivider.getIntrinsicWidth(), 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
