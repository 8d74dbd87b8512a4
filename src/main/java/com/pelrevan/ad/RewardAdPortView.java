/*
 * Portrait reward ad view: inflates the portrait play layout without a parent, and the base class
 * then applies its own size.
 */
package com.pelrevan.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class RewardAdPortView extends AbstractRewardAdView {

    public RewardAdPortView(Context context, WujiAdElementInfo elementInfo) {
        super(context, elementInfo);
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.wuji_wifi_game_port_play, null);
    }
}
