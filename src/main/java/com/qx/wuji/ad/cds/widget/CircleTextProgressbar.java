/*
 * Draws a full outline circle and a progress arc around the TextView's own text, starting at the
 * top. The setters store colors, stroke width and direction and then redraw. updateProgress clamps
 * and stores the fraction that the arc shows.
 */
package com.qx.wuji.ad.cds.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The countdown ring: its text (the seconds left) inside an outline and an arc of the time played. */
public class CircleTextProgressbar extends TextView {
    public enum ProgressType {
        COUNT, COUNT_BACK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int outLineColor;
    private int progressColor;
    private int lineWidth = 2;
    private ProgressType type = ProgressType.COUNT;
    private long timeMillis;
    private int max = 100;
    private int progress;

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        lineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType type) {
        this.type = type;
        invalidate();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void updateProgress(int max, int current) {
        // max is kept at 1 or more so onDraw never divides by zero, and progress is clamped to
        // 0..max. For example, updateProgress(0, 5) stores max 1 and progress 1.
        this.max = Math.max(max, 1);
        this.progress = Math.max(0, Math.min(current, this.max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width, because a stroke is centered on its path;
        // this keeps the ring inside the view.
        float inset = lineWidth / 2f;
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(outLineColor);
        canvas.drawOval(arc, paint);
        // Float maths: progress 25 of 100 sweeps 90 degrees.
        float sweep = 360f * progress / max;
        paint.setColor(progressColor);
        // A start angle of -90 is the top. COUNT draws the played part clockwise. COUNT_BACK draws
        // sweep - 360, a negative sweep that covers the rest counterclockwise; at 25 of 100 that
        // is -270 degrees.
        canvas.drawArc(arc, -90, type == ProgressType.COUNT ? sweep : sweep - 360, false, paint);
        // The text is drawn last, on top of the ring.
        super.onDraw(canvas);
    }
}
