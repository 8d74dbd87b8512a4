package com.velvilor.wallet.framework.widget.datepicker;

/**
 * Called with the chosen date, e.g. "2019年3月15日".
 */
public interface OnDateSelectListener {
    void onDateSelected(String date);
}
