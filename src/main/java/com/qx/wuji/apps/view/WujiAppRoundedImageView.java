/*
 * ImageView that passes each non-null image through RoundedDrawable, and optionally its
 * background, with a corner radius, border width and border colour. The radius defaults to 20, the
 * width to 2 and the colour to black, whether the view is built in code or XML leaves them unset.
 * The view keeps its own scale type and pushes it into the wrapped drawables. The base ImageView
 * is told FIT_XY for every type except MATRIX. Setters change the stored value and any wrapped
 * drawable in place, and the background is rounded only while roundBackground is on.
 */
package com.qx.wuji.apps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.ui.RoundedDrawable;

/**
 * 圆角裁剪ImageView
 */
public class WujiAppRoundedImageView extends ImageView {
    private int cornerRadius;
    private int mBorderWidth;
    private int borderColor;

    /**
     * Indexed by the android:scaleType value from XML, so the order must follow that attribute's
     * enum: 0 is MATRIX, 6 is CENTER_CROP.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    /**
     * The image as last wrapped, kept so radius, border and scale changes can be pushed into it.
     */
    private Drawable mDrawable;
    /**
     * Holds either the wrapped or the raw background, depending on roundBackground when it was
     * set; this is what the view displays.
     */
    private Drawable mBackgroundDrawable;

    /**
     * Off by default. While off, backgrounds are stored unwrapped and the radius, border and
     * colour setters leave them alone.
     */
    private boolean roundBackground;
    /**
     * Stays null until setScaleType runs, for example with the one-argument constructor, so
     * getScaleType can return null.
     */
    private ScaleType scaleType;

    public WujiAppRoundedImageView(Context context) {
        super(context);
        cornerRadius = 20;
        mBorderWidth = 2;
        borderColor = Color.BLACK;
    }

    public WujiAppRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WujiAppRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        int index = typedArray.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        }

        // Unset attributes read as -1, and negative results fall back to 20 and 2. An XML radius
        // of 8dp on a density-3 screen becomes 24.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

        if (cornerRadius < 0) {
            cornerRadius = 20;
        }
        if (mBorderWidth < 0) {
            mBorderWidth = 2;
        }

        borderColor = typedArray.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
        roundBackground = typedArray.getBoolean(R.styleable.RoundedImageView_round_background, false);
        typedArray.recycle();

        // A source image from XML was wrapped by the super constructor before these values were read.
        if (mDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) mDrawable).setCornerRadius(cornerRadius);
            ((RoundedDrawable) mDrawable).setBorderWidth(mBorderWidth);
            ((RoundedDrawable) mDrawable).setBorderColor(borderColor);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }

        // Setting the same type again changes nothing and skips the relayout.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX reaches the base ImageView as FIT_XY, which stretches the
            // drawable to the view bounds; the chosen type is kept only in this.scaleType and the
            // RoundedDrawables. CENTER_CROP gives base FIT_XY, while MATRIX passes through
            // unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            if (mDrawable instanceof RoundedDrawable && ((RoundedDrawable) mDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) mDrawable).setScaleType(scaleType);
            }

            if (mBackgroundDrawable instanceof RoundedDrawable && ((RoundedDrawable) mBackgroundDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) mBackgroundDrawable).setScaleType(scaleType);
            }

            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // The wrapper takes the scale type, radius and border current at set time. Later
            // setter calls update it in place only when it is a RoundedDrawable.
            mDrawable = RoundedDrawable.fromDrawable(drawable, scaleType, cornerRadius, mBorderWidth, borderColor);
        } else {
            mDrawable = null;
        }
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            mDrawable = new RoundedDrawable(bm, cornerRadius, mBorderWidth, borderColor);
            // The scale type is applied only once one has been set, because it may still be null
            // here.
            if (scaleType != null) {
                ((RoundedDrawable) mDrawable).setScaleType(scaleType);
            }
        } else {
            mDrawable = null;
        }

        // Both paths call super.setImageDrawable rather than this class's override, so an already
        // wrapped image is not wrapped a second time.
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so both entry points follow the same wrapping rule.
        setBackgroundDrawable(background);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // A background is wrapped only when rounding is on and it is non-null; otherwise it is
        // kept exactly as given.
        if (roundBackground && background != null) {
            this.mBackgroundDrawable = RoundedDrawable.fromDrawable(background, scaleType, cornerRadius, mBorderWidth, borderColor);
        } else {
            this.mBackgroundDrawable = background;
        }

        super.setBackgroundDrawable(this.mBackgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int radius) {
        if (cornerRadius != radius) {
            cornerRadius = radius;
            if (mDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) mDrawable).setCornerRadius(radius);
            }

            // The background follows the new radius only while rounding is on.
            if (roundBackground && mBackgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) mBackgroundDrawable).setCornerRadius(radius);
            }
        }
    }

    public int getBorder() {
        return mBorderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        if (borderColor != color) {
            borderColor = color;

            if (mDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) mDrawable).setBorderColor(color);
            }

            if (roundBackground && mBackgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) mBackgroundDrawable).setBorderColor(color);
            }

            // The colour is visible only when a border is drawn, so a width of 0 or less skips the
            // redraw.
            if (mBorderWidth > 0) {
                invalidate();
            }
        }
    }

    public void setBorderWidth(int width) {
        if (mBorderWidth != width) {
            mBorderWidth = width;

            if (mDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) mDrawable).setBorderWidth(width);
            }

            if (roundBackground && mBackgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) mBackgroundDrawable).setBorderWidth(width);
            }

            // Unlike the colour setter, this redraws on every change, including a change to 0.
            invalidate();
        }
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground != roundBackground) {
            this.roundBackground = roundBackground;
            // Turning rounding on applies all current values to a background that is already
            // wrapped, or wraps a plain one through setBackgroundDrawable; a null background stays
            // null.
            if (roundBackground) {
                if (mBackgroundDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) mBackgroundDrawable).setScaleType(this.scaleType);
                    ((RoundedDrawable) mBackgroundDrawable).setCornerRadius(this.cornerRadius);
                    ((RoundedDrawable) mBackgroundDrawable).setBorderWidth(mBorderWidth);
                    ((RoundedDrawable) mBackgroundDrawable).setBorderColor(borderColor);
                } else {
                    setBackgroundDrawable(mBackgroundDrawable);
                }
            } else {
                // Turning rounding off keeps the wrapper but sets its border width and radius to
                // 0, so a radius of 20 becomes 0. Turning it on again restores the stored values
                // through the branch above.
                if (mBackgroundDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) mBackgroundDrawable).setBorderWidth(0);
                    ((RoundedDrawable) mBackgroundDrawable).setCornerRadius(0);
                }
            }
            invalidate();
        }
    }

}
