/*
 * Keeps a submit button enabled only while every registered field has non-blank text meeting its
 * tag's minimum length and the optional check box is ticked. Fields register this object as their
 * text listener and the check box reports toggles to it; both routes run one validation pass. That
 * pass also shows each field's companion view while that field is blank. State is recomputed only
 * on a change, so the button keeps its existing state until the first edit or toggle.
 */
package com.velvilor.wallet.framework.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.framework.widget.SPCheckBox;

import java.util.HashMap;

public class ButtonStateWatcher implements TextWatcher, SPCheckBox.CheckListener {
    private final Button submitButton;
    /**
     * Maps each watched field to an optional companion view; a null value means the field has
     * none.
     */
    private HashMap<TextView, View> fieldViews = new HashMap<>();
    private SPCheckBox checkBox;

    public ButtonStateWatcher(Button submitButton) {
        this.submitButton = submitButton;
    }

    public void addField(EditText field) {
        addField(field, null);
    }

    public void addField(EditText field, View view) {
        if (field == null) {
            return;
        }

        field.addTextChangedListener(this);
        // Adding the same field again keeps one map entry but attaches this watcher to the field a
        // second time.
        fieldViews.put(field, view);
    }

    public void setCheckBox(SPCheckBox checkBox) {
        if (checkBox == null) {
            return;
        }

        checkBox.setListener(this);
        this.checkBox = checkBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        validate();
    }

    @Override
    public void onCheckToggled(boolean isChecked) {
        validate();
    }

    private void validate() {
        boolean isValid = true;
        for (TextView field : fieldViews.keySet()) {
            View view = fieldViews.get(field);
            if (view != null) {
                view.setVisibility(TextUtils.isEmpty(field.getText().toString().trim()) ? View.VISIBLE : View.GONE);
            }

            if (TextUtils.isEmpty(field.getText().toString().trim())){
                isValid = false;
            }

            // Tag "tel" needs at least 11 characters and "sms" at least 6. These checks count the
            // raw, untrimmed length, whereas the blank check above trims.
            if (field.getTag() != null && field.getTag().equals("tel") && field.getText().length() < 11) {
                isValid = false;
            }
            if (field.getTag() != null && field.getTag().equals("sms") && field.getText().length() < 6) {
                isValid = false;
            }
        }

        if (submitButton != null) {
            // With no check box set, only the fields decide.
            submitButton.setEnabled(isValid && (checkBox == null || checkBox.isChecked()));

            ButtonThemer.applyTextColor(submitButton);
        }
    }
}
