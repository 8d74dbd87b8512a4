/*
 * Enables every target view only while all watched fields pass their checks and every check box in
 * its set is ticked. It also hides the registered visibility views while the field just edited has
 * text. Each add method registers its item and re-runs validation, as does each text change or
 * check-box toggle. addTargetView starts a target disabled, and it stays so until at least one
 * field and one target exist.
 */
package com.velvilor.wallet.framework.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilor.core.util.StringMasker;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.framework.widget.SPCheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class InputFieldValidator implements TextWatcher, SPCheckBox.CheckListener {

    /**
     * Iteration in validate runs over a snapshot of this copy-on-write list, so fields added
     * during a pass do not affect that pass.
     */
    private List<TextView> editTexts;

    private Set<TextView> targetViews;

    private Set<View> visibilityViews;

    private Set<SPCheckBox> checkBoxes;

    public InputFieldValidator() {
        this.editTexts = new CopyOnWriteArrayList<>();
        this.targetViews = new HashSet<>();
        this.visibilityViews = new HashSet<>();
        this.checkBoxes = new HashSet<>();
    }

    public void addEditText(EditText editText) {
        if (editText == null)
            return;
        editText.addTextChangedListener(this);
        editTexts.add(editText);
        validate();
    }

    public void addVisibilityView(View view) {
        if (view == null)
            return;
        visibilityViews.add(view);
        validate();
    }

    public void addTargetView(TextView targetView) {
        if (targetView == null)
            return;
        targetView.setEnabled(false);
        ButtonThemer.applyTextColor(targetView);
        targetViews.add(targetView);
        validate();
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
        // Uses only the length of the field that changed: with two fields, typing into one hides
        // the views even while the other is still empty.
        updateVisibility(s.length());
    }

    private void validate() {
        boolean isValid = false;
        // With no fields or no targets nothing changes, and the targets keep their current enabled
        // state.
        if (editTexts == null || editTexts.size() == 0 || targetViews == null || targetViews.size() == 0) {
            return;
        }
        isValid = true;
        for (TextView editText : editTexts) {
            // The first failing field ends the scan; blankness is judged by StringMasker.isBlank.
            if (StringMasker.isBlank(editText.getText())) {
                isValid = false;
                break;
            }
            // Tag "tel" needs at least 11 characters and "bindCard" at least 17, counting the raw
            // text length.
            if (editText.getTag() != null
                    && editText.getTag().equals("tel")
                    && editText.getText().length() < 11) {
                isValid = false;
                break;
            }

            if (editText.getTag() != null
                    && editText.getTag().equals("bindCard")
                    && editText.getText().length() < 17) {
                isValid = false;
                break;
            }
        }
        if (isValid) {
            // Check boxes are consulted only when every field has passed.
            for (SPCheckBox checkBox : checkBoxes) {
                if (!checkBox.isChecked()) {
                    isValid = false;
                    break;
                }
            }
        }
        for (TextView targetView : targetViews) {
            targetView.setEnabled(isValid);
            ButtonThemer.applyTextColor(targetView);
        }
    }

    private void updateVisibility(int length) {
        if (visibilityViews == null)
            return;
        for (View v : visibilityViews) {
            // Views are enabled and shown when the edited field is empty, and disabled and gone
            // otherwise.
            if (length <= 0) {
                v.setEnabled(true);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setEnabled(false);
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckToggled(boolean isChecked) {
        validate();
    }
}
