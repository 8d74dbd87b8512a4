/*
 * Draws its image clipped to a circle centred in the view, with an optional ring border. Each
 * image setter turns its input into a Bitmap and calls setup. setup builds a BitmapShader,
 * computes the ring and image radii from the view size, and runs updateShaderMatrix to scale and
 * centre the bitmap. onSizeChanged reruns setup because every radius depends on the size, and
 * onDraw only paints one or two circles. setup can be reached from the superclass constructor
 * before this class's fields are ready, so isInitialized and m_ready defer it until init runs.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvilor.wallet.R;

public class SPCircularImage extends ImageView {

    /**
     * The only scale type this view accepts; the matrix below always crops and centres.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = 0xFF000000;

    private final RectF drawableRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Matrix mShaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;

    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int m_bitmapHeight;

    private float circleRadius;
    private float borderRadius;

    private ColorFilter m_colorfilter;

    /**
     * m_ready, isInitialized and mBitmap have no initializers, so values written while the
     * ImageView constructor calls the overridden setters survive. The Paint fields are only
     * created after that constructor returns.
     */
    private boolean m_ready;
    private boolean isInitialized;
    /**
     * When true, the image fills the full view under the ring instead of being inset by the border
     * width.
     */
    private boolean borderOverlay;

    public SPCircularImage(Context context) {
        super(context);
        init();
    }

    /**
     * Reads border width, colour and overlay from the WPCircleImageView styleable, with defaults
     * of 0, opaque black and false. A width of 0 draws no ring.
     */
    public SPCircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WPCircleImageView, defStyle, 0);

        mBorderWidth = a.getDimensionPixelSize(R.styleable.WPCircleImageView_wifipay_border_width, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(R.styleable.WPCircleImageView_wifipay_border_color, DEFAULT_BORDER_COLOR);
        borderOverlay = a.getBoolean(R.styleable.WPCircleImageView_wifipay_border_overlay, false);

        a.recycle();
        init();
    }

    public SPCircularImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Calls the superclass setScaleType, bypassing the override, then replays a setup that was
     * requested before construction finished.
     */
    private void init() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        isInitialized = true;

        if (m_ready) {
            setup();
            m_ready = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    /**
     * Any other scale type throws; CENTER_CROP is accepted and changes nothing.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format(
                    "ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * Only false is accepted; true throws.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException(
                    "adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }
        // The shader paint fills the circle with the positioned bitmap, and the ring is drawn on
        // top of it afterwards.
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, circleRadius, this.imagePaint);
        if (mBorderWidth != 0) {
            canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, borderRadius, this.borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Only the paint changes; no radius depends on the colour, so setup is not needed.
     */
    public void setBorderColor(int color) {
        if (color == borderColor) {
            return;
        }

        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each image setter stores the bitmap and rebuilds, because the shader is bound to one
        // specific bitmap.
        this.mBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.mBitmap = toBitmap(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resourceId) {
        super.setImageResource(resourceId);
        this.mBitmap = toBitmap(getDrawable());
        setup();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.mBitmap = toBitmap(getDrawable());
        setup();
    }

    /**
     * Filters are compared by identity and applied only to the image paint, so the border keeps
     * its colour.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == this.m_colorfilter) {
            return;
        }

        this.m_colorfilter = cf;
        imagePaint.setColorFilter(this.m_colorfilter);
        invalidate();
    }

    /**
     * A BitmapDrawable's bitmap is reused directly. Colour drawables and drawables without an
     * intrinsic size are rendered into a 2x2 bitmap, which the matrix later scales up. Any other
     * drawable is rendered at its intrinsic size. On OutOfMemoryError this returns null, which
     * makes setup stop early.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable)
                    .getBitmap();
            return bitmap;
        }

        Bitmap bitmap2;
        try {
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap2 = Bitmap.createBitmap(2, 2, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap2 = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap2);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = bitmap2;
            return bitmap;
        } catch (OutOfMemoryError localException) {
            return bitmap;
        }
    }

    private void setup() {
        if (!isInitialized) {
            m_ready = true;
            return;
        }

        // Without a bitmap, the previous shader and radii, if any, are kept.
        if (mBitmap == null) {
            return;
        }

        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(mBitmapShader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(mBorderWidth);

        m_bitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        viewRect.set(0.0F, 0.0F, getWidth(), getHeight());

        // The stroke is centered on this radius. For a 100x100 view with width 4, the radius is 48
        // and the ring spans 46 to 50.
        borderRadius = Math.min((viewRect.height() - mBorderWidth) / 2.0F,
                (viewRect.width() - mBorderWidth) / 2.0F);

        // Without overlay, the image area is inset by the full border width on each side. A
        // 100x100 view with width 4 gives a 92x92 area and radius 46, the inner edge of the ring.
        // With overlay the radius is 50 and the ring covers the image's edge.
        drawableRect.set(viewRect);
        if (!borderOverlay) {
            drawableRect.inset(mBorderWidth, mBorderWidth);
        }
        circleRadius = Math.min(drawableRect.height() / 2F, drawableRect.width() / 2F);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Scales the bitmap to cover drawableRect and centres the overflow. A bitmap wider in
     * proportion than the area is matched to its height. For example, 200x100 into 92x92 gives
     * scale 0.92, width 184 and dx = (92 - 184) / 2 = -46, so 46 pixels are cropped on each side.
     * Otherwise the width is matched and dy centres it vertically.
     */
    private void updateShaderMatrix() {
        mShaderMatrix.set(null);
        float scale;
        float dx;
        float dy;

        if (mBitmapWidth * drawableRect.height() > drawableRect.width()
                * m_bitmapHeight) {
            scale = drawableRect.height() / m_bitmapHeight;
            dx = (drawableRect.width() - mBitmapWidth * scale) * 0.5F;
            dy = 0;
        } else {
            scale = drawableRect.width() / mBitmapWidth;
            dx = 0;
            dy = (drawableRect.height() - m_bitmapHeight * scale) * 0.5F;
        }

        mShaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
        // drawableRect.left and top move the image into the inset area.
        mShaderMatrix.postTranslate((int) (dx + 0.5F) + drawableRect.left,
                (int) (dy + 0.5F) + drawableRect.top);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }
}
