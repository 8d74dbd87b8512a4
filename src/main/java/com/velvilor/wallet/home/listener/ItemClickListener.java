/*
 * Callback receiving a tapped view, its item, subAppTypeUrl and position.
 */
package com.velvilor.wallet.home.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, Object item, String subAppTypeUrl, int position);
}
