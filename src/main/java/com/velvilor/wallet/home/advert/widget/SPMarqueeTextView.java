/*
 * Draws its own text instead of the normal TextView rendering and, in marquee mode, slides it
 * leftward 3px per frame. prepare must run before scrolling starts, because it captures the paint,
 * the text and the positions. Text set after prepare is not seen until prepare runs again. While
 * scrolling, each draw calls invalidate to request the next frame. When scrolling stops nothing is
 * drawn. onClick toggles scrolling when the view is used as its own click listener.
 */
package com.velvilor.wallet.home.advert.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;

public class SPMarqueeTextView extends TextView implements View.OnClickListener {

    public static final String TAG = SPMarqueeTextView.class.getSimpleName();

    private boolean marqueen;
    private float textWidth = 0, viewWidth = 0;
    private float scrollX = 0, textY = 0;
    private float loopStartX = 0, loopEndX = 0;
    public boolean scrolling = false;
    private Paint paint = null;
    private String text = "";

    public SPMarqueeTextView(Context context) {
        this(context, null);
    }

    public SPMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public void prepare(WindowManager windowManager) {

        paint = getPaint();
        paint.setColor(getCurrentTextColor());

        text = getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = getWidth();

        // Fall back to the display width when the view is not laid out yet
        if (viewWidth == 0) {
            if (windowManager != null) {
                viewWidth = windowManager.getDefaultDisplay().getWidth();
            }
        }

        // With viewWidth 1000 and textWidth 200, drawing starts at 1200-200 = 1000 (the right
        // edge). It resets once scrollX passes 1400, when x is below -200 and the text is fully
        // off the left side.
        scrollX = textWidth;
        loopStartX = viewWidth + textWidth;
        loopEndX = viewWidth + textWidth * 2;

        // The baseline is approximated as the text size plus the top padding.
        textY = getTextSize() + getPaddingTop();
    }

    public void startScroll(boolean marqueen) {
        this.marqueen = marqueen;
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (scrolling) {
            if (!marqueen) {
                // In non-marquee mode the text is drawn fixed at the left edge.
                canvas.drawText(text, 0, textY, paint);
            } else {
                // Move the text 3px per frame and wrap around once it has scrolled out
                canvas.drawText(text, loopStartX - scrollX, textY, paint);
                scrollX += 3;
                if (scrollX > loopEndX) {
                    scrollX = textWidth;
                }
            }

            // Requesting another frame on every draw keeps the animation running until stopScroll
            // clears the flag.
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (scrolling) {
            stopScroll();
        } else {
            // Restarting reuses the last marquee mode.
            startScroll(this.marqueen);
        }
    }
}
