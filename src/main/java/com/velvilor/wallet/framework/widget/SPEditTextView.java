/*
 * A titled input field built as a vertical SPLinearLayout. It inflates a layout with a title, a
 * content frame and a divider line, and an EditText inflated from a ViewStub. initAttributes runs
 * once at construction, and it must build the views before it applies the XML title, content or
 * hint, max length, input type, colors, content margin and line visibility to them. Text, hint,
 * appearance and enabled state are forwarded to the inner EditText. Text-change listeners are
 * wrapped in a watcher that holds only weak references.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.wallet.R;

import java.lang.ref.WeakReference;

public class SPEditTextView extends SPLinearLayout {
    /**
     * This shared empty array is used to strip all input filters.
     */
    private static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];

    private FrameLayout contentView;
    private TextView titleView;
    private View lineView;
    private EditText editText;


    public SPEditTextView(Context context) {
        this(context, null);
    }

    /**
     * Both XML constructors run initAttributes after super. The one-argument constructor reaches
     * it through this one with null attrs.
     */
    public SPEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SPEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initView(Context context, int mode) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wifipay_framework_edit_text_view,
                this, true);
        contentView = (FrameLayout) view.findViewById(R.id.wifipay_text_view_content);
        titleView = (TextView) view.findViewById(R.id.wifipay_text_view_title);
        lineView = view.findViewById(R.id.wifipay_text_line);

        // inflate replaces the stub with its layout and returns that layout's root, so the stub's
        // layout must have an EditText as its root.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.wifipay_view_stub_clear);
        editText = (EditText) viewStub.inflate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SPEditTextView);

        int mode = typedArray.getInt(R.styleable.SPEditTextView_wifipay_mode, 1);
        // Views must exist before the attribute steps below, because each step writes to them.
        initView(context, mode);

        CharSequence xt = typedArray.getText(R.styleable.SPEditTextView_wifipay_barTitle);
        titleView.setText(xt);
        int color = typedArray.getColor(R.styleable.SPEditTextView_wifipay_title_color, getResources().getColor(R.color.wifipay_color_353535));
        titleView.setTextColor(color);

        CharSequence content = typedArray.getText(R.styleable.SPEditTextView_wifipay_barContent);
        // Non-empty content text wins and no hint is set. Otherwise the android:hint attribute is
        // applied, possibly null.
        if (TextUtils.isEmpty(content)) {
            content = typedArray.getText(R.styleable.SPEditTextView_android_hint);
            setHint(content);
        } else {
            setText(content);
        }

        // The default -1 means no limit. For example, maxLength 6 installs LengthFilter(6), and 0
        // would block all typing.
        int maxLength = typedArray.getInt(R.styleable.SPEditTextView_android_maxLength, -1);
        if (maxLength >= 0) {
            InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(new InputFilter[]{inputFilter});
        } else {
            // This replaces any filters the stub's layout declared.
            editText.setFilters(EMPTY_FILTERS);
        }

        // Without the attribute, TYPE_NULL overrides whatever input type the stub's layout set.
        int inputType = typedArray.getInt(R.styleable.SPEditTextView_android_inputType, EditorInfo.TYPE_NULL);
        editText.setInputType(inputType);

        color = typedArray.getColor(R.styleable.SPEditTextView_wifipay_content_color, getResources().getColor(R.color.wifipay_color_353535));
        editText.setTextColor(color);

        // margin
        int leftMargin = typedArray.getDimensionPixelOffset(R.styleable.SPEditTextView_wifipay_content_margin_left, 0);
        // The margin is changed in place during construction, before the first layout pass, so
        // setLayoutParams is not called.
        LayoutParams flp = (LayoutParams) contentView.getLayoutParams();
        flp.leftMargin = leftMargin;

        boolean showLine = typedArray.getBoolean(R.styleable.SPEditTextView_wifipay_show_line, true);
        setLineShow(showLine);

        typedArray.recycle();
    }

    public void setLineShow(boolean visible) {
        if (visible) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner field follows the container's enabled state.
        editText.setEnabled(enabled);
    }

    /**
     * Returns a String copy of the current text.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int text) {
        editText.setText(text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setHint(int hint) {
        editText.setHint(hint);
    }

    public void setWPTextAppearance(int resId) {
        editText.setTextAppearance(getContext(), resId);
    }

    public EditText getEditText() {
        return editText;
    }


    /**
     * A null listener is ignored. Each call adds another watcher, and earlier ones stay attached.
     */
    public void setTextChangedListener(OnTextChangedListener listener) {
        if (listener != null) {
            editText.addTextChangedListener(new TextChangeWatcher(this, listener));
        }
    }

    public interface OnTextChangedListener {
        void onTextChanged2(SPEditTextView view, String text);
    }

    /**
     * Weak references stop the EditText from keeping the listener or this view alive. If nothing
     * else holds the listener, it can be collected, and callbacks then stop without error.
     */
    private static class TextChangeWatcher implements TextWatcher {
        private WeakReference<OnTextChangedListener> listenerRef;

        private WeakReference<SPEditTextView> viewRef;

        public TextChangeWatcher(SPEditTextView view, OnTextChangedListener listener) {
            this.viewRef = new WeakReference<SPEditTextView>(view);
            this.listenerRef = new WeakReference<OnTextChangedListener>(listener);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both references are checked, because either may have been collected. Callers get the
            // full text after each change.
            OnTextChangedListener listener = listenerRef.get();
            SPEditTextView view = viewRef.get();
            if (listener != null && view != null) {
                listener.onTextChanged2(view, editable.toString());
            }
        }
    }
}
