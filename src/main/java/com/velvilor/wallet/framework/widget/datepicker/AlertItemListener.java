package com.velvilor.wallet.framework.widget.datepicker;

/**
 * Called with the clicked button's position; -1 is cancel.
 */
public interface AlertItemListener {
    void onItemClick(SPAlertView alertView, int position);
}
