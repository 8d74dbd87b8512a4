package com.qx.wuji.ad.cds.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WkRewardActivityTest {
    /** The reward screen plays the ad held under its code; with none held it leaves at once. */
    @Test
    public void rewardScreenWithoutAHeldAdFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WkRewardActivity.class).putExtra("adCode", 7);
        assertTrue(Robolectric.buildActivity(WkRewardActivity.class, intent).setup().get().isFinishing());
    }
}
