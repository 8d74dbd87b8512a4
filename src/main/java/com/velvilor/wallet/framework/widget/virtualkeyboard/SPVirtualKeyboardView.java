package com.velvilor.wallet.framework.widget.virtualkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Number keyboard drawn inside the page instead of the system one: digits, a key for the decimal point or the X of
 * an ID number as the flag asks, delete, and a done key that hides it. It types into the edit text attached last.
 */
public class SPVirtualKeyboardView extends LinearLayout {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private static final String DELETE = "⌫";
    private KeyboardVisibilityListener listener;
    private EditText editText;
    private SPVirtualKeyBoardFlag flag;
    private TextView extraKey;

    public SPVirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#D2D5DB"));
        TextView done = addKey(addRow(), "完成", 3);
        done.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE}};
        for (String[] keys : rows) {
            LinearLayout row = addRow();
            for (String key : keys) {
                TextView view = addKey(row, key, 1);
                if (key.isEmpty()) {
                    extraKey = view;
                }
            }
        }
        super.setVisibility(GONE);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addKey(LinearLayout row, String label, float weight) {
        final TextView key = new TextView(getContext());
        key.setText(label);
        key.setTextSize(22);
        key.setTextColor(Color.parseColor("#353535"));
        key.setGravity(Gravity.CENTER);
        key.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        params.setMargins(1, 1, 1, 1);
        row.addView(key, params);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(key.getText().toString());
            }
        });
        return key;
    }

    private void onKey(String key) {
        if ("完成".equals(key)) {
            hideKeyboard();
        } else if (editText != null && !key.isEmpty()) {
            Editable text = editText.getText();
            int start = Math.max(0, editText.getSelectionStart());
            if (DELETE.equals(key)) {
                if (start > 0) {
                    text.delete(start - 1, start);
                }
            } else if (!".".equals(key) || text.toString().indexOf('.') < 0) {
                text.insert(start, key);
            }
        }
    }

    public void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    /**
     * The system keyboard stays hidden when the edit text gets focus.
     */
    public void setNotUseSystemKeyBoard(EditText edit) {
        edit.setShowSoftInputOnFocus(false);
    }

    /**
     * An edit text typed with the system keyboard: focusing it hides this one.
     */
    public void setEditTextHide(EditText edit) {
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * The keyboard shows for the edit text whenever it gets focus or is tapped.
     */
    public void bindEditText(final EditText edit, final SPVirtualKeyBoardFlag keyFlag) {
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    attachEditText(edit, keyFlag);
                }
            }
        });
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attachEditText(edit, keyFlag);
            }
        });
    }

    /**
     * Types into the edit text from now on and shows the keyboard.
     */
    public void attachEditText(EditText edit, SPVirtualKeyBoardFlag keyFlag) {
        editText = edit;
        flag = keyFlag;
        extraKey.setText(flag == SPVirtualKeyBoardFlag.DECIMAL ? "." : flag == SPVirtualKeyBoardFlag.ID ? "X" : "");
        setVisibility(VISIBLE);
    }

    public void hideKeyboard() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * Detaches the edit text and hides the keyboard.
     */
    public void resetState() {
        editText = null;
        hideKeyboard();
    }
}
