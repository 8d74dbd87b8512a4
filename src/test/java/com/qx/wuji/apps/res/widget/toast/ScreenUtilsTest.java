package com.qx.wuji.apps.res.widget.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qx.wuji.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

    /** The shown toast's view holding the text, or null. */
    public static View find(Activity activity, String text) {
        return find(activity.findViewById(android.R.id.content), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachToastShowsOverTheActivityAndGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] clicked = {false};
        ScreenUtils.ToastClickListener listener = new ScreenUtils.ToastClickListener() {
            @Override
            public void onToastClick() {
                clicked[0] = true;
            }
        };
        for (int kind = 0; kind < 5; kind++) {
            String text = "toast " + kind;
            ScreenUtils toast = ScreenUtils.makeText(activity, text).setDuration(2f).setMask(kind == 2);
            switch (kind) {
                case 0: toast.setMode(2).show(); break;
                case 1: toast.showToast(); break;
                case 2: toast.showWithIcon(); break;
                case 3: toast.showLoading(); break;
                default: toast.showClickableToast("go", listener); break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(text, find(activity, text));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(text, find(activity, text));
        }
        ScreenUtils.makeText(activity, "again").showClickableToast("go", listener);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) find(activity, "go").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clicked[0]);
        assertNull(find(activity, "again"));
    }
}
