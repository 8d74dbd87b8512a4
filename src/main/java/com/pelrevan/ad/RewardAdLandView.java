/*
 * Landscape reward ad view: inflates the landscape play layout without a parent, and the base
 * class then applies its own size.
 */
package com.pelrevan.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class RewardAdLandView extends AbstractRewardAdView {
    public RewardAdLandView(Context context, WujiAdElementInfo elementInfo) {
        super(context, elementInfo);
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.wuji_wifi_game_land_play, null);
    }
}
