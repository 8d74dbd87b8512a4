package com.velvilor.wallet.framework.widget.stickylistheaders;

/**
 * Called when the list is pulled down at its top.
 */
public interface OnRefreshListener {
    void onRefresh();
}
