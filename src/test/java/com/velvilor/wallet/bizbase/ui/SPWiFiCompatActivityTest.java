package com.velvilor.wallet.bizbase.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPWiFiCompatActivityTest {

    @Test
    public void hostHomepageIntentReachesTheCompatEntry() {
        for (String action : new String[]{"com.openpay.action.WP_HOMEPAGE", "com.wifipay.action.WP_HOMEPAGE"}) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(action), 0);
            assertEquals(SPWiFiCompatActivity.class.getName(), info.activityInfo.name);
        }
    }
}
