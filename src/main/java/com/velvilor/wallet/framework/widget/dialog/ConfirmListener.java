package com.velvilor.wallet.framework.widget.dialog;

import com.velvilor.wallet.framework.widget.AlertDialog2;

/**
 * The confirm button of a dialog (the dialog's negative listener).
 */
public interface ConfirmListener extends AlertDialog2.NegativeListener {
    void onConfirm();

    @Override
    default void onNegative() {
        onConfirm();
    }
}
