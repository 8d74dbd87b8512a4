package com.qx.wuji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.qx.wuji.apps.settings.auth.ForceAuthSettings;
import com.qx.wuji.apps.wujicore.WujiCoreSettings;
import com.qx.wuji.demo.test.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static View byText(List<View> views, String text) {
        for (View view : views) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void debugSettingsAreStored() {
        Activity activity = Robolectric.buildActivity(DebugFunActivity.class).setup().get();
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(R.id.content_container), views);
        byText(views, "强制授权").performClick();
        byText(views, "强制使用Debug WujiCore").performClick();
        byText(views, "禁用 Debugger").performClick();
        List<EditText> inputs = new ArrayList<>();
        for (View view : views) {
            if (view instanceof EditText) {
                inputs.add((EditText) view);
            }
        }
        assertFalse(inputs.get(0).isEnabled());
        inputs.get(0).setText(" localhost ");
        inputs.get(1).setText("9222");

        assertTrue(ForceAuthSettings.isForceAuthEnabled());
        assertTrue(WujiCoreSettings.isDebugCoreEnabled());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("KEY_DEBUG_WUJI_INSPECTOR_DEBUGGER_DISABLED", false));
        assertEquals("localhost", prefs.getString("fontendhostname", null));
        assertEquals("9222", prefs.getString("fontendport", null));
        Activity again = Robolectric.buildActivity(DebugFunActivity.class).setup().get();
        views.clear();
        collect(again.findViewById(R.id.content_container), views);
        assertTrue(((Switch) byText(views, "强制授权")).isChecked());
    }

    @Test
    public void addressScreenReturnsItsAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        activity.findViewById(R.id.btn_choose_address).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject address = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("appInfoData"));
        assertEquals("100089", address.getString("postalCode"));
        assertEquals("18712345678", address.getString("telNumber"));
    }
}
