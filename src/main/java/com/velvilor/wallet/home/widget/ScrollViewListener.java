/*
 * Callback through which SPObservableScrollView reports scroll offset changes.
 */
package com.velvilor.wallet.home.widget;

/**
 * Description:ScrollView scrollListener
 *
 */

public interface ScrollViewListener {
    void onScrollChanged(SPObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
