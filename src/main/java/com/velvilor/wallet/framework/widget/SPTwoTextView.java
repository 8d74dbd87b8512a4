/*
 * Two-line row: a title line and a content line, with an optional divider, inflated into this
 * layout. Every constructor path reaches initAttributes, and it inflates the views before applying
 * the XML values. The title is set only from XML. The public setters and getters act only on the
 * content line, and getTextView exposes that line for anything else.
 */
package com.velvilor.wallet.framework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velvilor.wallet.R;

public class SPTwoTextView extends SPLinearLayout {
    private TextView titleView;
    private TextView contentView;
    private View lineView;

    public SPTwoTextView(Context context) {
        this(context, null);
    }

    public SPTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttributes calls initView before reading attributes, so the child views exist when
        // the values are applied.
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SPTwoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this layout itself. The local contentView
        // therefore shadows the field, which is why the field is written as this.contentView.
        View contentView = inflater.inflate(R.layout.wifipay_framework_two_text_view, this, true);
        lineView = findViewById(R.id.wifpay_two_text_line);
        titleView = (TextView) contentView.findViewById(R.id.wifipay_bar_title);
        this.contentView = (TextView) contentView.findViewById(R.id.wifipay_bar_content);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SPTwoTextView);
        CharSequence title = typedArray.getText(R.styleable.SPTwoTextView_wifipay_barTitle);
        titleView.setText(title);
        // The title defaults to START gravity and the 353535 color resource. The content line
        // defaults to END gravity and black.
        titleView.setGravity(typedArray.getInt(R.styleable.SPTwoTextView_wifipay_barTitle_gravity, Gravity.START));
        titleView.setTextColor(typedArray.getColor(R.styleable.SPTwoTextView_wifipay_titleColor, getResources().getColor(R.color.wifipay_color_353535)));

        CharSequence content = typedArray.getText(R.styleable.SPTwoTextView_wifipay_barContent);
        // The XML hint is used only when there is no wifipay_barContent. Its color always comes
        // from the d9d9d9 resource and has no attribute.
        if (TextUtils.isEmpty(content)) {
            contentView.setHint(typedArray.getText(R.styleable.SPTwoTextView_android_hint));
            contentView.setHintTextColor(getResources().getColor(R.color.wifipay_color_d9d9d9));
        } else {
            this.contentView.setText(content);
        }
        this.contentView.setTextColor(typedArray.getColor(R.styleable.SPTwoTextView_wifipay_contentColor, Color.BLACK));
        this.contentView.setGravity(typedArray.getInt(R.styleable.SPTwoTextView_wifipay_barContent_gravity, Gravity.END));
        // GONE removes the divider from layout entirely. It shows only when wifipay_line is true.
        lineView.setVisibility(typedArray.getBoolean(R.styleable.SPTwoTextView_wifipay_line, false) ? VISIBLE : GONE);
        typedArray.recycle();
    }

    /**
     * Changes only the content line. Clearing it with an empty value brings the hint back.
     */
    public void setText(CharSequence content) {
        contentView.setText(content);
    }

    public void setText(int res) {
        this.contentView.setText(res);
    }

    public void setTextSize(float size) {
        contentView.setTextSize(size);
    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * Returns a String copy of the content line, never the title.
     */
    public String getText() {
        return contentView.getText().toString();
    }

    public TextView getTextView() {
        return contentView;
    }

    public void setHint(CharSequence hintVal) {
        contentView.setHint(hintVal);
    }
}
