/*
 * An ImageView drawn in layers. First comes a white disc as wide as the view, then a chord-cut
 * segment in the fill color that grows from the bottom as pullScale rises, then the image. Nothing
 * at all is drawn while the view has no drawable. Geometry uses the width only, so the view is
 * expected to be square.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SPCustomView extends ImageView {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_INSIDE;

    private Paint circlePaint;
    private Paint mFillPaint;
    private RectF mRectF = new RectF();

    private float pullScale = 0;
    /**
     * This field is static, so the threshold is shared by every instance.
     */
    private static float pullThreshold = 0.5f;

    public SPCustomView(Context context) {
        super(context);
        init();
    }

    public SPCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(Color.WHITE);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
    }

    public void setFillColor(int color) {
        // Passing white is ignored, and the paint keeps its previous color.
        if (Color.WHITE != color) {
            this.mFillPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * The scale is clamped to 0..1, and the view redraws only when the value actually changes.
     */
    public void setPullScale(float pullScale) {
        if (pullScale < 0) {
            pullScale = 0;
        }

        if (pullScale > 1) {
            pullScale = 1;
        }

        if (this.pullScale != pullScale) {
            this.pullScale = pullScale;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The rect is a width-by-width square anchored at the top-left, matching the disc drawn in
        // onDraw.
        float leftOffset = getWidth() / 2f;
        float topOffset = getWidth() / 2f;
        mRectF.set(leftOffset - getWidth() / 2f, topOffset - getWidth() / 2f,
                leftOffset + getWidth() / 2f, topOffset + getWidth() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float halfWidth = getWidth() / 2f;
        canvas.drawCircle(halfWidth, halfWidth, getWidth() / 2f, circlePaint);
        // The value is asin(0.5 - pullScale) in degrees. pullScale 0 gives 30, so the arc starts
        // at 30° and sweeps 120°. 0.5 gives a 180° sweep, half the disc. 1 gives -30 and a 240°
        // sweep. Angles run clockwise from 3 o'clock, so the segment is centered on the bottom.
        float value = (float) (Math.asin(pullThreshold -
                pullScale) * 180 / Math.PI);
        float startValue = value;
        float endValue = 90 - value;
        // With useCenter false and a FILL paint, the region filled is the segment between the arc
        // and its chord.
        canvas.drawArc(mRectF, startValue, endValue * 2, false, mFillPaint);
        // The image is drawn last, on top of the disc and the fill.
        super.onDraw(canvas);
    }
}
