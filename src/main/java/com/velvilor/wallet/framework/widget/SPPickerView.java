/*
 * Vertical wheel picker that draws a list of strings centred on one selected entry, shrinking and
 * fading the other rows by their distance from the middle. A drag in onTouchEvent adds to
 * scrollOffset, and each time the offset passes half a row it steps the selection: in loop mode it
 * rotates the list itself, otherwise it moves selectedIndex. On release a Timer ticks every 10 ms
 * and posts to scrollHandler, which eases scrollOffset back to zero and then reports the centred
 * item to the listener. Sizes come from onMeasure, so nothing is drawn before the first measure.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvilor.wallet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SPPickerView extends View {
    private int viewWidth;
    private int viewHeight;
    /**
     * Non-null only while a settle animation runs; a new touch or reaching rest cancels it and
     * clears it.
     */
    private ScrollTask scrollTask;
    private Timer scrollTimer;
    /**
     * Held by reference, so loop-mode rotation reorders the caller's list in place, and that list
     * must allow remove and add.
     */
    private List<String> items;
    private int selectedIndex;

    private Paint mPaint;
    private Paint otherPaint;

    private OnSelectListener listener;

    /**
     * Defaults to true; only the two-argument constructor can override it from XML.
     */
    private boolean isLoop = true;

    /**
     * These starting sizes are replaced in onMeasure before anything is drawn.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private int unselectedColor = 0x333333;
    private int secondaryColor = 0x666666;

    private float lastTouchY;
    /**
     * Vertical shift in pixels applied to every row, positive when dragged down; stepping keeps it
     * within about half a row, except at the ends in non-loop mode.
     */
    private float scrollOffset = 0f;
    /**
     * Set by onMeasure; onDraw skips drawing until it is true.
     */
    private boolean measured = false;
    private int counter = 0;

    public SPPickerView(Context context) {
        super(context);
        init();
    }

    public SPPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the isLoop attribute; the one-argument constructor keeps the
        // default of true.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wifipay_framework_wheel_pickerview);
        isLoop = typedArray.getBoolean(R.styleable.wifipay_framework_wheel_pickerview_isLoop, isLoop);
        typedArray.recycle();
        init();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(items.get(selectedIndex));
        }
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts a quarter of the way in, e.g. 12 items select index 3, with no rotation even in
        // loop mode; an empty list would make the first draw fail on items.get.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    public void setSelected(int selected) {
        this.selectedIndex = selected;
        // In loop mode the chosen item is rotated to index size/2, e.g. with 10 items and selected
        // 7 the distance is -2, so two moveFirstToEnd calls shift it from 7 to 5 and selectedIndex
        // follows to 5; without looping only the index is set, so it must already be valid.
        if (isLoop) {
            int distance = items.size() / 2 - this.selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveFirstToEnd();
                    this.selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveLastToFront();
                    this.selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String selected) {
        // Selects the first entry equal to the text; if nothing matches, the selection stays as it
        // was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    private void moveFirstToEnd() {
        // Does nothing when not looping, so the drag code can call it either way and rely on the
        // selectedIndex change instead.
        if (isLoop) {
            String first = items.get(0);
            items.remove(0);
            items.add(first);
        }
    }

    private void moveLastToFront() {
        if (isLoop) {
            String last = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, last);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Text scales with height: a 700 px view gives 100 px for the centre row and about 45.5 px
        // minimum, making the row pitch minTextSize*2.8 about 127 px.
        maxTextSize = viewHeight / 7f;
        minTextSize = maxTextSize / 2.2f;
        measured = true;
        invalidate();
    }

    private void init() {
        scrollTimer = new Timer();
        items = new ArrayList<String>();

        //绘制中间选中的字
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(getResources().getColor(R.color.wifipay_color_1298FF));

        //绘制两侧的字
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(unselectedColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        // Rows reach minimum size and alpha once they are a quarter of the view height from the
        // centre.
        float factor = viewHeight / 4f;
        float scale = computeScale(factor, scrollOffset);
        // In the 700 px example with no drag the scale is 1, so the centre text is 100 px at alpha
        // 255.
        float newSize = (maxTextSize - minTextSize)
                * scale + minTextSize;
        mPaint.setTextSize(newSize);
        mPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Font top is negative and bottom positive, so subtracting their mean puts the glyphs'
        // vertical centre on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, mPaint);

        // Every item above and below is drawn, not only the visible ones; distant rows are drawn
        // at minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int rowNumber, int type) {
        // The row's y works out to centre + type*pitch*row + scrollOffset, so all rows move with
        // the drag by the same amount.
        float offset = (minTextSize * 2.8f * rowNumber + type * scrollOffset);
        // For 700 px, row 1 and no drag: offset 127.3 gives (127.3/175)^2 of about 0.53, so scale
        // is about 0.47, size about 71 px and alpha about 183; row 2 at 254.5 px clamps to 0.
        float scale = computeScale(viewHeight / 4f, offset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) (((maxAlpha - minAlpha) * scale + minAlpha)));
        float y = (float) (viewHeight / 2.0 + type * offset);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * rowNumber), (float) (viewWidth / 2.0),
                baseline, otherPaint);
    }

    private float computeScale(float factor, float x) {
        // Parabolic falloff: 1 at the centre and 0 at distance factor, clamped so farther rows
        // never go negative.
        float y = (float) (1.0 - Math.pow((x / factor), 2));
        return y < 0 ? 0 : y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger movement since the last event; every exit from this case updates
                // lastTouchY.
                scrollOffset += event.getY() - lastTouchY;
                // Dragged down past half a row, the item above becomes centred, and subtracting
                // one pitch keeps its position on screen, e.g. offset 70 with pitch 127.3 becomes
                // about -57.
                if (scrollOffset > minTextSize * 2.8f / 2f) {
                    // At the top without looping no step is taken, so the offset keeps following
                    // the finger and is eased back on release.
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    if (!isLoop) {
                        // Non-loop mode moves the index; loop mode keeps the index and rotates the
                        // last item to the front, which puts the former upper neighbour at
                        // selectedIndex.
                        selectedIndex--;
                    }
                    moveLastToFront();
                    scrollOffset -= minTextSize * 2.8f;
                } else if (scrollOffset < -minTextSize * 2.8f / 2f) {
                    // Bottom item reached when not looping: the offset still follows the finger,
                    // but no step happens.
                    if (!isLoop && selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    if (!isLoop) {
                        selectedIndex++;
                    }
                    moveFirstToEnd();
                    scrollOffset += minTextSize * 2.8f;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                handleUp(event);
                break;
        }
        // Consumes the whole gesture so MOVE and UP events keep arriving.
        return true;
    }

    private void handleDown(MotionEvent event) {
        // A touch during a settle stops it where it is; the current offset is kept and the drag
        // continues from it.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void handleUp(MotionEvent event) {
        // A release with no offset starts no settle and sends no selection callback.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(scrollHandler);
        // The task runs on the Timer's thread every 10 ms and only posts a message, so all state
        // changes happen in scrollHandler.
        scrollTimer.schedule(scrollTask, 0, 10);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the view.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Moves 10 px toward zero per tick, e.g. 35 goes to 25, 15 and 5, then snaps to 0 on
            // the fourth tick, about 40 ms.
            if (Math.abs(scrollOffset) < 10) {
                scrollOffset = 0;
                // Messages queued before cancelling can still arrive, and this null check keeps
                // the callback to one per settle.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 10;
            }
            invalidate();
        }

    };

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private boolean canScroll = true;

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops the event before onTouchEvent, so the picker ignores touches while
        // disabled.
        if (!canScroll) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public void setIsLoop(boolean isLoop) {
        // Applies from the next drag; the current order and index are not adjusted.
        this.isLoop = isLoop;
    }

    public interface OnSelectListener {
        void onItemSelected(String selected);
    }

}
