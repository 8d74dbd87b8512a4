package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvilor.wallet.R;

public class SPLetterSpacingTextView extends TextView {
    private float letterSpacing = 0f;
    /**
     * Holds the text without spacing; getText returns this, not the spaced string on screen.
     */
    private CharSequence text = "";

    public SPLetterSpacingTextView(Context context) {
        super(context);
    }

    public SPLetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SPLetterSpacingTextView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public float getSpacing() {
        return letterSpacing;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SPLetterSpacingTextView);
        // A missing attribute yields null, and applySpacing then leaves the displayed text
        // unchanged.
        text = typedArray.getString(R.styleable.SPLetterSpacingTextView_wifipay_text);
        setSpacing(typedArray.getFloat(R.styleable.SPLetterSpacingTextView_wifipay_textSpacing, 0f));
        typedArray.recycle();
    }

    /**
     * Sets the spacing between letters and re-applies it to the text.
     *
     * @param newSpacing spacing factor
     */
    public void setSpacing(float newSpacing) {
        this.letterSpacing = newSpacing;
        applySpacing();
    }

    /**
     * This is sets the text displayed in this view with the spacing between
     * letters that was specified in setSpacing(float) method.
     *
     * @param text sequence of characters to be displayed
     * @param type {@link TextView.BufferType} fot this TextView instance
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    private void applySpacing() {
        if (this == null || this.text == null)
            return;

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            builder.append(text.charAt(index));
            if (index + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // The spaces sit at odd indices. The scale is (spacing + 1) / 10, so spacing 0 gives
            // 0.1 of the space width and spacing 9 gives full width.
            for (int index = 1; index < builder.toString().length(); index += 2) {

                // Scale each inserted space to set the gap between letters.
                finalText.setSpan(
                        new ScaleXSpan((letterSpacing + 1) / 10), index,
                        index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calls super so that this.text keeps the unspaced value and the override is not
        // re-entered.
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
