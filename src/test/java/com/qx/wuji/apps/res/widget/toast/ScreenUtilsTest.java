/*
 * Checks that ScreenUtils.makeText shows its text over the activity's content view and removes it
 * once the set duration has passed. Time moves on the main looper only, so the test does not wait
 * in real time.
 */
package com.qx.wuji.apps.res.widget.toast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

    /** The shown toast's view holding the text, or null. */
    private static View find(Activity activity, String text) {
        return WalletHost.find(activity.findViewById(android.R.id.content), text);
    }

    @Test
    public void aGamesToastShowsOverTheActivityAndGoesAfterItsDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.makeText(activity, "toast").setDuration(2f).setMask(false).setMode(2).show();
        // The toast is added through the looper, so it cannot be found until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(activity, "toast"));
        // Three seconds of looper time exceed the 2 given to setDuration, so the view must be gone
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(find(activity, "toast"));
    }
}
