package com.velvilor.wallet.ksface.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the frame of the detected face over the camera preview (mirrored for the front camera); nothing while
 * no face is known.
 */
public class FaceMask extends View {
    private final Paint paint = new Paint();
    private RectF faceRect;
    private boolean frontal;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF00BFFF);
    }

    public void setFrontal(boolean frontal) {
        this.frontal = frontal;
    }

    /** The face as fractions (0..1) of the preview; null clears it. */
    public void setFaceInfo(RectF faceRect) {
        this.faceRect = faceRect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (faceRect != null) {
            float left = frontal ? 1 - faceRect.right : faceRect.left;
            float right = frontal ? 1 - faceRect.left : faceRect.right;
            canvas.drawRect(left * getWidth(), faceRect.top * getHeight(), right * getWidth(),
                    faceRect.bottom * getHeight(), paint);
        }
    }
}
