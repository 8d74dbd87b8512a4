/*
 * Callback receiving the single view that was clicked.
 */
package com.velvilor.wallet.home.listener;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View v);
}
