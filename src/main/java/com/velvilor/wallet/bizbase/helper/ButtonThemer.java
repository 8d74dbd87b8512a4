/*
 * Applies the current SPTheme from AppInfo to buttons, text views and icons; each method does
 * nothing, or returns null, when no theme is set. Theme colours are strings passed to
 * Color.parseColor, which throws IllegalArgumentException on a malformed value.
 */
package com.velvilor.wallet.bizbase.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvilor.core.app.AppContext;
import com.velvilor.wallet.bizbase.bean.SPTheme;
import com.velvilor.wallet.bizbase.other.AppInfo;

public class ButtonThemer {


    /**
     * 给按钮加主题，包含背景和字体
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyButtonTheme(final Button button) {
        final SPTheme theme = AppInfo.getTheme();
        if (theme != null) {
            // StateListDrawable uses the first state set that matches. Enabled-and-pressed must
            // therefore come before enabled alone, and the empty set goes last to catch the
            // disabled case.
            StateListDrawable state = new StateListDrawable();
            Drawable enableAndNoPress = createButtonDrawable(theme.getButton_clickable(), theme.getButtonStroke_clickable());
            Drawable enableAndPress = createButtonDrawable(theme.getButton_clickDown(), theme.getButtonStroke_clickDown());
            Drawable notEnable = createButtonDrawable(theme.getButton_cantClick(), theme.getButtonStroke_cantClick());
            state.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, enableAndPress);
            state.addState(new int[]{android.R.attr.state_enabled}, enableAndNoPress);
            state.addState(new int[]{}, notEnable);

            button.setBackgroundDrawable(state);

            // The background follows state on its own, but the text colour is switched here by
            // hand. This listener replaces any touch listener the button already had.
            button.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        button.setTextColor(Color.parseColor(theme.getButtonText_clickDown()));
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        button.setTextColor(Color.parseColor(theme.getButtonText_clickable()));
                    }

                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        button.setTextColor(Color.parseColor(theme.getButtonText_clickable()));
                    }
                    // Returning false leaves the event unconsumed, so the normal press and click
                    // handling still runs.
                    return false;
                }

            });
        }

    }

    public static void applyTextColor(final TextView view) {
        final SPTheme theme = AppInfo.getTheme();
        if (theme != null) {
            // The enabled state is read once, so the colour does not follow later setEnabled
            // calls.
            if (view.isEnabled()) {
                view.setTextColor(Color.parseColor(theme.getButtonText_clickable()));
            } else {
                view.setTextColor(Color.parseColor(theme.getButtonText_cantClick()));

            }
        }

    }

    /**
     * 返回主题色的icon
     */
    public static Bitmap getThemedIcon(int id) {
        SPTheme theme = AppInfo.getTheme();
        if (theme != null) {
            // decodeResource returns null when the id does not decode to an image, and the method
            // then returns null.
            Bitmap bmpold = BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), id);
            if (bmpold != null) {
                Bitmap bmpnew = Bitmap.createBitmap(bmpold.getWidth(), bmpold.getHeight(), bmpold.getConfig());
                Canvas gCanvas = new Canvas(bmpnew);
                Paint gPaint = new Paint();
                // SRC_IN keeps each source pixel's alpha and replaces its colour with the theme
                // icon colour, so the icon keeps its shape in one flat colour.
                gPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(theme.getIconColor()), PorterDuff.Mode.SRC_IN));
                gCanvas.drawBitmap(bmpold, 0, 0, gPaint);
                return bmpnew;
            }
        }
        return null;
    }

    /**
     * 动态创建Button在不同状态下的drawable
     */
    private static Drawable createButtonDrawable(String colorStr, String strokeColorStr) {
        int color = Color.parseColor(colorStr);
        int strokeColor = Color.parseColor(strokeColorStr);
        GradientDrawable drawableNoPressed = new GradientDrawable();
        drawableNoPressed.setColor(color);
        // The radius of 10 and the stroke width of 3 are raw pixels, not scaled for screen
        // density.
        int radius = 10;
        drawableNoPressed.setCornerRadius(radius);
        drawableNoPressed.setStroke(3, strokeColor);
        return drawableNoPressed;
    }
}
