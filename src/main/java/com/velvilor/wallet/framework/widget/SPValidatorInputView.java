/*
 * Draws its own input box: a rounded white panel split into inputCount cells by vertical lines,
 * with each typed character centered in its own cell. onDraw does not call super.onDraw, so the
 * usual EditText drawing is replaced by the code here. onTextChanged stores the current text and
 * length and then invalidates, and onDraw draws from those stored values. The XML attributes set
 * the colors, radius, cell count and paint widths, and the paints are configured once in the
 * two-argument constructor.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;
import com.velvilor.wallet.R;

public class SPValidatorInputView extends EditText {
    private int borderColor = Color.LTGRAY;
    private float borderWidth = 0;
    private float borderRadius = 0;

    private int inputCount = 6;
    private int inputColor = Color.LTGRAY;
    private float inputWidth = 8;
    private float inputRadius = 0;

    private Paint inputPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int textLength;
    private String text;

    /**
     * Skips all the setup in the other constructor. The sizes stay in unconverted units and the
     * paints keep only the settings from their initializers.
     */
    public SPValidatorInputView(Context context) {
        super(context, null);
    }

    public SPValidatorInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The default sizes are converted from sp to pixels and truncated; the cell count is a
        // count and stays as it is. Any XML attribute read below replaces the default.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, borderWidth, metrics);
        borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, borderRadius, metrics);
        inputWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, inputWidth, metrics);
        inputRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, inputRadius, metrics);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SPValidatorInputView, 0, 0);
        borderColor = typedArray.getColor(R.styleable.SPValidatorInputView_wifipay_pivBorderColor, borderColor);
        borderWidth = typedArray.getDimension(R.styleable.SPValidatorInputView_wifipay_pivBorderWidth, borderWidth);
        borderRadius = typedArray.getDimension(R.styleable.SPValidatorInputView_wifipay_pivBorderRadius, borderRadius);
        // Must be at least 1, because onDraw divides the width by it.
        inputCount = typedArray.getInt(R.styleable.SPValidatorInputView_wifipay_pivInputLength, inputCount);
        inputColor = typedArray.getColor(R.styleable.SPValidatorInputView_wifipay_pivInputColor, inputColor);
        inputWidth = typedArray.getDimension(R.styleable.SPValidatorInputView_wifipay_pivInputWidth, inputWidth);
        inputRadius = typedArray.getDimension(R.styleable.SPValidatorInputView_wifipay_pivInputRadius, inputRadius);
        typedArray.recycle();

        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        inputPaint.setStrokeWidth(inputWidth);
        inputPaint.setStyle(Paint.Style.FILL);
        inputPaint.setColor(inputColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        //---------绘制边框-------------//
        RectF border = new RectF(0, 0, width, height);
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(border, borderRadius, borderRadius, borderPaint);
        //---------绘制边框内填充色-------------//
        RectF fill = new RectF(border.left + 0, border.top + 0,
                border.right - 0, border.bottom - 0);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(fill, borderRadius, borderRadius, borderPaint);
        //---------绘制分割线-------------//
        borderPaint.setColor(borderColor);
        // Divider lines are 3 pixels wide whatever wifipay_pivBorderWidth is.
        borderPaint.setStrokeWidth(3);
        for (int i = 1; i < inputCount; i++) {
            // Integer arithmetic. Example: width 605 with 6 cells puts lines at 100, 201, 302, 403
            // and 504.
            float startX = width * i / inputCount;
            canvas.drawLine(startX, 0, startX, height, borderPaint);
        }
        //----------绘制输入的文字--------------//
        float baseY = height / 2;
        // Half a cell width, truncated: 605/6 = 100, then 100/2 = 50.
        float baseX = width / inputCount / 2;

        String onceText;
        char[] textData = text.toCharArray();
        for (int i = 0; i < textLength; i++) {
            inputPaint.setTextSize(getTextSize());
            inputPaint.setAntiAlias(true);
            inputPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = inputPaint.getFontMetrics();
            //文字的基线:middle + (文字内容的高度/2) - 文字内容的下降的距离
            float textY = height - (height - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.bottom;
            // Cell i is centered at its left line plus baseX: with 605 px, 50 for i 0 and 150 for
            // i 1. Nothing caps the length, so with 6 cells a seventh character lands at 605+50
            // and is not visible.
            float centerX = width * i / inputCount + baseX;
            onceText = String.valueOf(textData[i]);
            canvas.drawText(onceText, centerX, textY, inputPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // These stored values are all that onDraw uses, and invalidate schedules the redraw.
        textLength = text.toString().length();
        this.text = text.toString();
        invalidate();
    }
}
