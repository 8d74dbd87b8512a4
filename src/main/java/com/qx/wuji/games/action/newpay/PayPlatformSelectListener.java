package com.qx.wuji.games.action.newpay;

import android.view.View;

/**
 * The cashier's list tells the screen which platform was picked.
 */
public interface PayPlatformSelectListener {
    void onPlatformSelected(View view, int position, PayPlatformBean payPlatform);
}
