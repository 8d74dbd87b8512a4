/*
 * Draws a bitmap clipped to a rounded rectangle, with an optional border stroked inside its edge.
 * A BitmapShader paints the bitmap. updateShader turns the bounds and scale type into the shader's
 * matrix and into drawableRect, the visible area, and it runs on every bounds change and every
 * scale-type change. draw only fills drawableRect with that shader and strokes the border. Changes
 * to the corner radius, border or alpha therefore just invalidate.
 */
package com.qx.wuji.apps.res.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap inside a rounded rectangle with an optional border, placed in its bounds by its
 * scale type (the image view that shows it fills its bounds and leaves the scaling to it).
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap's own size placed at the origin; every mapping in updateShader starts from this
     * rectangle.
     */
    private final RectF bitmapRect;
    /**
     * Where the bitmap lands inside the bounds, after clipping. draw fills only this area.
     */
    private final RectF drawableRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private float cornerRadius;
    private int borderWidth;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap, int cornerRadius, int borderWidth, int borderColor) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CLAMP would repeat the edge pixels outside the bitmap. That never shows, because drawing
        // is limited to drawableRect, which lies inside the mapped bitmap.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Wraps any drawable that can be drawn into a bitmap; one without a size is returned as it is.
     */
    public static Drawable fromDrawable(Drawable drawable, ScaleType scaleType, int cornerRadius, int borderWidth, int borderColor) {
        Bitmap bitmap;
        if (drawable instanceof RoundedDrawable) {
            // A drawable that is already rounded is wrapped again from its bitmap, so the new
            // radius, border and scale type replace the old ones.
            bitmap = ((RoundedDrawable) drawable).bitmap;
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Any other drawable is rendered once, at its intrinsic size. Later changes to the
            // source drawable do not show up.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            // There is no size to render at, as with a color drawable whose intrinsic size is -1,
            // so the drawable is returned unrounded.
            return drawable;
        }
        RoundedDrawable rounded = new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColor);
        // A null scale type keeps the FIT_CENTER default.
        if (scaleType != null) {
            rounded.setScaleType(scaleType);
        }
        return rounded;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        // Recomputes against the current bounds, so the new scale type shows without waiting for a
        // bounds change.
        updateShader(getBounds());
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShader(bounds);
    }

    /** Places the bitmap in the bounds by the scale type and clips the drawn area to it. */
    private void updateShader(Rect bounds) {
        RectF dst = new RectF(bounds);
        float scaleX = dst.width() / bitmapRect.width();
        float scaleY = dst.height() / bitmapRect.height();
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
                // Take a 100x50 bitmap in 200x200 bounds: scaleX is 2 and scaleY is 4. CENTER uses
                // 1. CENTER_CROP uses 4, which fills the bounds and crops the sides. CENTER_INSIDE
                // uses min(1, 2) = 1, so it never enlarges the bitmap.
                float scale = scaleType == ScaleType.CENTER ? 1f
                        : scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY)
                        : Math.min(1f, Math.min(scaleX, scaleY));
                shaderMatrix.setScale(scale, scale);
                // Centers the scaled bitmap. For the CENTER_CROP case above, a 400x200 image at
                // scale 4 gets offsets of -100 and 0 from the bounds' corner.
                shaderMatrix.postTranslate(dst.left + (dst.width() - bitmapRect.width() * scale) / 2f,
                        dst.top + (dst.height() - bitmapRect.height() * scale) / 2f);
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                shaderMatrix.setRectToRect(bitmapRect, dst, Matrix.ScaleToFit.FILL);
                break;
            default:
                // FIT_CENTER and the remaining type, MATRIX, both center the whole bitmap scaled
                // to fit.
                shaderMatrix.setRectToRect(bitmapRect, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
        // The mapped bitmap can be larger than the bounds, as with CENTER_CROP or with CENTER and
        // a big bitmap. Intersecting keeps only the visible part. When there is no overlap,
        // intersect leaves the rectangle unchanged, so it is emptied explicitly and nothing is
        // drawn.
        shaderMatrix.mapRect(drawableRect, bitmapRect);
        if (!drawableRect.intersect(dst)) {
            drawableRect.setEmpty();
        }
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
        if (borderWidth > 0) {
            RectF borderRect = new RectF(drawableRect);
            // A stroke is centered on its path, so insetting by half the border width keeps the
            // whole border inside drawableRect.
            borderRect.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the rounded corners and any alpha leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
