/*
 * Drives the getPrivateInfo scheme call the way a page of a launched game would. launch starts
 * game 7 and builds its activity. call dispatches a wujiapp URI through the activity's scheme
 * dispatcher and returns the status the call sets at once. answer presses a button on the consent
 * dialog that the call opens. Each JSON answer reaches callbacks later, as "callbackName json",
 * and only after a button has been pressed.
 */
package com.qx.wuji.apps.privateinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qx.wuji.account.AccountInfo;
import com.qx.wuji.account.AccountManager;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.games.launcher.GameLauncher;
import com.qx.wuji.impl.game.WebUrl;
import com.qx.wuji.scheme.SchemeEntity;
import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivateInfoActionTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test; the steps
     * inside one test clear it by hand.
     */
    private final List<String> callbacks = new ArrayList<>();

    /** Calls /wuji/getPrivateInfo as a page of the running app does; returns the call's status. */
    private String call(WujiAppActivity app, String params) {
        SchemeEntity entity = new SchemeEntity(Uri.parse("wujiapp://7/wuji/getPrivateInfo" + (params == null ? "" : "?params=" + Uri.encode(params))));
        app.getSchemeDispatcher().dispatch(app, entity, (cb, json) -> callbacks.add(cb + " " + json));
        // result is read right after dispatch, so it holds the status set synchronously, not the
        // answer that comes later through the callback.
        return entity.result.toString();
    }

    /** Launches game 7 as a scanned code does, and starts its activity. */
    public static WujiAppActivity launch() {
        GameLauncher.launch(new WebUrl("https://games.example/wujigame/7"), "key7", "7", 1);
        // GameLauncher.launch only records an activity start; the intent is taken from the
        // application's list of started activities and the activity is then built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WujiAppActivity.class, intent).setup().get();
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // The dialog answers from the main looper, so the looper must be idled before callbacks
        // can be checked.
        WalletHost.idle();
    }

    /**
     * One flow against the same game. Signed in and granted gives status 0 with the account data;
     * denied gives 90002; signed out and granted gives 1001. Each call returns status 0 at first
     * and answers only after the dialog.
     */
    @Test
    public void privateInfoIsAskedForAndAnsweredGrantedDeniedOrEmpty() {
        WujiAppActivity app = launch();
        AccountManager.getInstance().login(app, new AccountInfo(), (type, result) -> { });
        WalletHost.idle();

        assertEquals("{\"status\":0}", call(app, "{\"cb\":\"onInfo\"}"));
        assertTrue(callbacks.isEmpty());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[onInfo {\"status\":0,\"message\":\"getPrivateInfo\",\"data\":{\"uid\":\"abcd1345888\",\"name\":\"hellokitty\","
                + "\"avatarUrl\":\"https:\\/\\/static.example\\/miniapp\\/image\\/getImageInfo.png\"}}]", callbacks.toString());

        callbacks.clear();
        call(app, "{\"cb\":\"onInfo\"}");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[onInfo {\"status\":90002,\"message\":\"Permission denied\"}]", callbacks.toString());

        callbacks.clear();
        AccountManager.getInstance().logout(app, (type, result) -> { });
        call(app, "{\"cb\":\"onInfo\"}");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[onInfo {\"status\":1001,\"message\":\"getPrivateInfo\"}]", callbacks.toString());
    }

    @Test
    public void aCallWithoutParamsOrCallbackIsRefused() {
        WujiAppActivity app = launch();
        // A missing params and an empty cb both yield 202 at once; no dialog is left showing and
        // no callback runs.
        assertEquals("{\"status\":202}", call(app, null));
        assertEquals("{\"status\":202}", call(app, "{\"cb\":\"\"}"));
        assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(callbacks.isEmpty());
    }
}
