/*
 * Drives two debug activities. The settings test switches options on in DebugFunActivity and types
 * the inspector address. It then reads the results from the static settings classes, the default
 * shared preferences and a second instance of the activity. The address test taps the choose
 * button on AddressActivity and parses the JSON returned in its result intent.
 */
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

import com.qx.wuji.apps.settings.auth.ForceAuthSettings;
import com.qx.wuji.apps.wujicore.WujiCoreSettings;
import com.qx.wuji.demo.test.R;
import com.velvilor.wallet.WalletHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * The switch label is matched as its full text, line break and full-width parentheses
     * included.
     */
    private static final String INSPECTOR = "启用如下 WujiInspector 的自定义：\n（设置后请点 “重启 APP”）";

    /** The input beside a label of the inspector block. */
    private static EditText input(View root, String label) {
        // Relies on the label and its input sharing a parent, with the input as that parent's
        // second child.
        return (EditText) ((ViewGroup) WalletHost.find(root, label).getParent()).getChildAt(1);
    }

    /** Opens the debug settings screen, switches each setting on and types the inspector's address; all stay for the next start. */
    @Test
    public void debugSettingsAreStored() {
        View root = Robolectric.buildActivity(DebugFunActivity.class).setup().get().findViewById(R.id.content_container);
        // The inspector inputs stay disabled until the inspector switch is turned on.
        assertFalse(input(root, "Frontend Hostname：").isEnabled());
        WalletHost.find(root, "强制授权").performClick();
        WalletHost.find(root, "强制使用Debug WujiCore").performClick();
        WalletHost.find(root, INSPECTOR).performClick();
        assertTrue(input(root, "Frontend Hostname：").isEnabled());
        // The spaces around the host are trimmed before it is stored, as the stored and reloaded
        // values both show.
        input(root, "Frontend Hostname：").setText(" localhost ");
        input(root, "Frontend Port：").setText("9222");
        WalletHost.find(root, "禁用 Debugger").performClick();

        assertTrue(ForceAuthSettings.isForceAuthEnabled());
        assertTrue(WujiCoreSettings.isDebugCoreEnabled());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(root.getContext());
        // The preference keys are spelled fontendhostname and fontendport.
        assertEquals("localhost", prefs.getString("fontendhostname", null));
        assertEquals("9222", prefs.getString("fontendport", null));
        // A fresh activity rebuilds the screen from what was stored, so each switch and input must
        // come back as it was left.
        View again = Robolectric.buildActivity(DebugFunActivity.class).setup().get().findViewById(R.id.content_container);
        assertTrue(((Switch) WalletHost.find(again, "强制授权")).isChecked());
        assertTrue(((Switch) WalletHost.find(again, INSPECTOR)).isChecked());
        assertTrue(input(again, "Frontend Port：").isEnabled());
        assertEquals("localhost", input(again, "Frontend Hostname：").getText().toString());
        assertEquals("9222", input(again, "Frontend Port：").getText().toString());
        assertTrue(((Switch) WalletHost.find(again, "禁用 Debugger")).isChecked());
    }

    @Test
    public void addressScreenReturnsItsAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        activity.findViewById(R.id.btn_choose_address).performClick();
        // One tap finishes the screen with RESULT_OK, and the address comes back as a JSON string
        // under the appInfoData extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject address = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("appInfoData"));
        // The screen returns these fixed field values without any input from the test.
        assertEquals("100089", address.getString("postalCode"));
        assertEquals("18712345678", address.getString("telNumber"));
    }
}
