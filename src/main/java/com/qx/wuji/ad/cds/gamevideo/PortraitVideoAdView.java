/*
 * Portrait variant: it supplies the base class with the portrait game ad layout, inflated without
 * a parent so the base class sets its size.
 */
package com.qx.wuji.ad.cds.gamevideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qx.wuji.ad.adsdk.R;
import com.qx.wuji.ad.cds.impl.AdSession;

public class PortraitVideoAdView extends BaseVideoAdView {


    public PortraitVideoAdView(Context context, AdSession adSession) {
        super(context, adSession);
    }

    @Override
    public View createView() {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.lantern_ad_game_port_play, null);
    }
}
