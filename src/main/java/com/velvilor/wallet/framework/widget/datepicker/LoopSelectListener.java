package com.velvilor.wallet.framework.widget.datepicker;

/**
 * Called when a wheel settles on an item.
 */
public interface LoopSelectListener {
    void onItemSelected(SPLoopView loopView);
}
