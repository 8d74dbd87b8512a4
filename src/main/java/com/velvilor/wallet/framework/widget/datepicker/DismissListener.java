package com.velvilor.wallet.framework.widget.datepicker;

/**
 * Called once the alert view has left the screen.
 */
public interface DismissListener {
    void onDismiss(SPAlertView alertView);
}
