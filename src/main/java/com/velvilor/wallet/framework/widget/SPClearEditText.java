/*
 * An EditText that shows a clear icon at its end while it is enabled and holds text, and empties
 * itself when a touch is released over that icon. init keeps the XML start drawable and the clear
 * drawable, taken from the XML end slot or a default resource. updateDrawables then swaps the end
 * slot on focus changes, text edits and setEnabled. The focus listener also requires focus, while
 * the text watcher and setEnabled do not. dispatchTouchEvent hit-tests only while the end slot is
 * filled. By default, long presses are consumed.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velvilor.core.util.ScreenUtils;
import com.velvilor.wallet.R;

/**
 * 带有清除功能的EditTxet
 */

public class SPClearEditText extends EditText {
    /**
     * Bounds are set once in init, because setCompoundDrawables draws with the bounds a drawable
     * already has and would otherwise give it zero size.
     */
    private Drawable clearDrawable;
    private Drawable startDrawable;

    private final View.OnFocusChangeListener focusChangeListener
            = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focused) {
            // Losing focus hides the icon. A later text edit shows it again even without focus,
            // because the watcher below does not check focus.
            boolean showClear = focused && isEnabled() && getText().length() > 0;
            updateDrawables(true, showClear);
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean showClear = isEnabled() && s.length() > 0;
            updateDrawables(true, showClear);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private InputMethodManager inputMethodManager;

    /**
     * Returning true consumes the long press, so the text view's own long-press handling does not
     * run.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    public SPClearEditText(Context context) {
        this(context, null);
    }

    public SPClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SPClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputMethodManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        init(context);
        // Each new instance asks for focus as soon as it is built.
        requestFocus();
    }

    private void init(Context context) {
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();

        // Right padding falls back to the left padding, then to 20dp. For example, left 0 and
        // right 0 give right = dp2px(20); left 12 and right 0 give right = 12.
        rightPadding = rightPadding == 0 ? leftPadding : rightPadding;
        rightPadding = rightPadding == 0 ? ScreenUtils.dp2px(20f) : rightPadding;

        // getCompoundDrawables is ordered left, top, right, bottom, so slot 2 is the end icon set
        // in XML, if any.
        clearDrawable = getCompoundDrawableAt(2);
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.wifipay_framework_edit_clear);
        }

        clearDrawable.setBounds(0, 0,
                clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());

        startDrawable = getCompoundDrawableAt(0);
        if (startDrawable != null) {
            startDrawable.setBounds(0, 0,
                    startDrawable.getIntrinsicWidth(),
                    startDrawable.getIntrinsicHeight());
        }

        setCompoundDrawablePadding(ScreenUtils.dp2px(20f));
        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // The icon starts hidden, because there is no text yet.
        updateDrawables(true, false);

        setOnFocusChangeListener(focusChangeListener);

        addTextChangedListener(mTextWatcher);

        setOnLongClickListener(longClickListener);
    }

    /**
     * A listener returning false lets the long press fall through to the default handling.
     * clearLongClickListener removes the listener altogether.
     */
    public void disableLongClick(){
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    public void clearLongClickListener(){
        setOnLongClickListener(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The mask drops pointer-index bits, so only the primary pointer's release is checked.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // The current end slot is read, not the field, so the hit test applies only while the
            // icon is visible.
            Drawable clearDrawable = getCompoundDrawableAt(2);
            if (clearDrawable != null) {
                float touchX = event.getX();
                // The hit area is a strip at the right edge. For example, width 600, drawable
                // padding 20 and compound right padding 130 accept any x between 450 and 600.
                boolean touchable = (touchX < getWidth()) && (touchX > (getWidth() - getCompoundDrawablePadding() - getCompoundPaddingRight()));
                if (touchable) {
                    this.requestFocusFromTouch();
                    // Clearing fires the text watcher with length 0, which hides the icon again.
                    setText("");
                    if (!inputMethodManager.isActive()) {
                        inputMethodManager.showSoftInput(this,
                                InputMethodManager.SHOW_FORCED);
                    }
                    setPressed(false);
                    // Returning without calling super keeps the release from reaching the text
                    // view, so no click or cursor move follows the clear.
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The clear icon follows the enabled flag here, and is shown only while there is text.
        updateDrawables(true, enabled && getText().length() > 0);
    }

    /**
     * Top and bottom drawables are read back and kept. Passing showStart false removes the start
     * icon until a later call passes true.
     */
    public void updateDrawables(boolean showStart, boolean showClear) {
        Drawable drawableStart = null;
        Drawable drawableEnd = null;

        if (showStart) {
            drawableStart = startDrawable;
        }

        if (showClear) {
            drawableEnd = clearDrawable;
        }
        setCompoundDrawables(drawableStart,
                getCompoundDrawableAt(1),
                drawableEnd,
                getCompoundDrawableAt(3));
    }

    /**
     * Location 0 to 3 maps to left, top, right, bottom; anything else throws.
     */
    private Drawable getCompoundDrawableAt(int location) {
        if (location < 0 || location > 3) {
            throw new IllegalArgumentException("getCompoundDrawable() who invaild!");
        }
        return getCompoundDrawables()[location];
    }
}
