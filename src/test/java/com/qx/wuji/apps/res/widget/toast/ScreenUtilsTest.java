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
    public void eachToastShowsOverTheActivityAndGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int kind = 0; kind < 4; kind++) {
            String text = "toast " + kind;
            ScreenUtils toast = ScreenUtils.makeText(activity, text).setDuration(2f).setMask(kind == 2);
            switch (kind) {
                case 0: toast.setMode(2).show(); break;
                case 1: toast.showToast(); break;
                case 2: toast.showWithIcon(); break;
                default: toast.showLoading(); break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(text, find(activity, text));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(text, find(activity, text));
        }
    }
}
