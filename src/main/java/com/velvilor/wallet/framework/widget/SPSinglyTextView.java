/*
 * Reveals the text the view holds at construction one character at a time, then clears it and
 * starts again. A background thread sleeps mDuration and posts a message on each tick. The
 * Handler, created on the thread that ran the constructor, appends the next character of fullText
 * or restarts at index zero. mThread is also the stop signal: the loop runs only while mThread is
 * that thread, and detaching clears the field and interrupts the sleep.
 */
package com.velvilor.wallet.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows its text one character per tick, starting over after the last character.
 */
public class SPSinglyTextView extends TextView {
    private String fullText;
    private Handler mHandler;
    private long mDuration = 500L;
    /**
     * Index of the next character to show. It is not reset on detach, so a view that is attached
     * again carries on from where it stopped.
     */
    private int mIndex = 0;
    private final int startFlag = 1;
    private volatile Thread mThread;

    public SPSinglyTextView(Context context) {
        super(context);
        init();
        start();
    }

    public SPSinglyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        start();
    }

    public SPSinglyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        start();
    }

    private void init() {
        // Only the text present when the constructor runs is animated. A later setText is not
        // copied into fullText, and the next tick appends its character to whatever text is then
        // shown.
        fullText = getText().toString();
        setText("");
        mHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == startFlag && mIndex < fullText.length()) {
                    setText(getText().toString() + fullText.charAt(mIndex));
                    mIndex++;
                } else if (fullText.length() <= mIndex) {
                    mIndex = 0;
                    setText("");
                    mHandler.sendEmptyMessage(startFlag);
                }
            }
        };
    }

    /**
     * Read before every sleep, so a new value takes effect from the next tick.
     */
    public void setDuration(long fullDuration) {
        mDuration = fullDuration;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already started a thread, so the first attach does nothing. Only an
        // attach after onDetachedFromWindow starts a new one.
        if (mThread == null) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Thread thread = mThread;
        // Clearing the field first makes the loop condition false, and the interrupt wakes the
        // sleep so that run returns at once.
        mThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        mHandler.removeMessages(startFlag);
        super.onDetachedFromWindow();
    }

    private void start() {
        mThread = new Thread() {
            @Override
            public void run() {
                while (mThread == this) {
                    try {
                        Thread.sleep(mDuration);
                        mHandler.sendEmptyMessage(startFlag);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mThread.start();
    }
}
