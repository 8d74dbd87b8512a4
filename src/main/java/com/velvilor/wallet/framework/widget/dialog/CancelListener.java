package com.velvilor.wallet.framework.widget.dialog;

import com.velvilor.wallet.framework.widget.AlertDialog2;

/**
 * The cancel button of a dialog (the dialog's positive listener).
 */
public interface CancelListener extends AlertDialog2.PositiveListener {
    void onCancel();

    @Override
    default void onPositive() {
        onCancel();
    }
}
