package com.velvilor.wallet.framework.widget.stickylistheaders;

/**
 * Called when the list is scrolled to its end and more data may follow.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
