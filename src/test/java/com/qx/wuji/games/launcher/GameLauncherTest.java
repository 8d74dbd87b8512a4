/*
 * Robolectric tests that drive the game launcher end to end against a local StubServer.
 * GameServer.publish registers a package for a game id. launch fires the launcher and builds
 * WujiAppActivity from the intent it started. waitFor pumps the main looper until a condition
 * holds. The tests then check the loading screen's texts, the unpacked files under the files dir
 * at app/<id>/<version>/, and how many times each .cpk path was requested. That request count is
 * how the tests tell a fresh download from a run off the install.
 */
package com.qx.wuji.games.launcher;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.games.launch.GameFragment;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.impl.game.WebUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLauncherTest {

    @Before
    public void setUp() throws Exception {
        // Before each test, stores the started stub's address under wuji.server.url.
        System.setProperty("wuji.server.url", StubServer.start());
    }

    /** A game package: its script and config. */
    public static Map<String, String> files() {
        // A new map on each call, so a test that alters its copy leaves other tests unaffected.
        Map<String, String> files = new HashMap<>();
        files.put("game.js", "console.log('run');");
        files.put("game.config.json", "{\"deviceOrientation\":\"portrait\"}");
        return files;
    }

    /** Launches a game as the debugger does for a scanned code, and starts its activity. */
    public static WujiAppActivity launch(String gameId) {
        // The id is the last path segment of a wujigame URL, the same shape DebugMainActivityTest
        // expects the debugger to build from a scanned https address.
        GameLauncher.launch(new WebUrl("wujigame://games.example/wujigame/" + gameId), "com.qx.wuji.demo.test", gameId, 1);
        // Takes the launcher's intent from the application's started-activity queue, then setup()
        // creates, starts and resumes the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WujiAppActivity.class, intent).setup().get();
    }

    /** Publishes a game of one script, launches it and waits for its screen; the stand-in server answers its calls. */
    public static WujiAppActivity launchShown(String gameId) throws Exception {
        System.setProperty("wuji.server.url", StubServer.start());
        // Game packages are fetched from the same stub base URL the game server publishes on.
        System.setProperty("wuji.game.package.url", StubServer.baseUrl());
        GameServer.publish(gameId, gameId, 4, Collections.singletonMap("game.js", "run();"));
        WujiAppActivity activity = launch(gameId);
        // Waits only for the GameFragment, not for the loading view to be removed as gameShown
        // also requires.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(activity.getViewManager().getId()) instanceof GameFragment);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep each, about ten seconds in all. Idling the
        // main looper after each sleep runs whatever background work posted to it.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(condition.getAsBoolean());
    }

    public static boolean gameShown(WujiAppActivity activity) {
        // The game counts as shown only when the container holds a GameFragment and the loading
        // view has no parent left, that is, it has been taken off screen.
        return activity.getSupportFragmentManager().findFragmentById(activity.getViewManager().getId()) instanceof GameFragment
                && activity.getLoadingView().getLoadingView().getParent() == null;
    }

    private static String loadingText(WujiAppActivity activity, int id) {
        // Looks the id up inside the loading view; the cast fails if that id is not a TextView.
        return ((TextView) activity.getLoadingView().getLoadingView().findViewById(id)).getText().toString();
    }

    @Test
    public void scannedGameIsDownloadedInstalledAndShownThenRunsFromItsInstall() throws Exception {
        GameServer.publish("g1", "Space Run", 3, files());
        WujiAppActivity activity = launch("g1");
        waitFor(() -> gameShown(activity));
        assertEquals("Space Run", loadingText(activity, R.id.wuji_game_cpk_title));
        assertEquals("正在加载游戏 100%", loadingText(activity, R.id.wuji_game_cpk_dowaload_rate));
        // Version 3 was published, so the script is expected under app/g1/3/.
        File installed = new File(activity.getFilesDir(), "app/g1/3/game.js");
        assertTrue(installed.exists());
        View gameView = GameCoreRuntime.getInstance().getGameHandle().getGameView();
        assertTrue(gameView.isShown());
        // Exactly one request for the package proves the first launch downloaded it.
        assertEquals(1, StubServer.receivedAt("/cpk/g1.3.cpk").size());

        // The exit button leaves the game.
        activity.findViewById(R.id.titlebar_right_menu_exit).performClick();
        assertTrue(activity.isFinishing());

        // A second launch runs the installed version without downloading it again.
        WujiAppActivity again = launch("g1");
        waitFor(() -> gameShown(again));
        // The count is still 1, so the second launch ran from the installed files.
        assertEquals(1, StubServer.receivedAt("/cpk/g1.3.cpk").size());
    }

    @Test
    public void twoGamesScannedOneAfterAnotherEachRunTheirOwnPackage() throws Exception {
        GameServer.publish("21", "First Game", 3, files());
        GameServer.publish("22", "Second Game", 3, Collections.singletonMap("game.js", "second();"));
        WujiAppActivity first = launch("21");
        waitFor(() -> gameShown(first));
        first.findViewById(R.id.titlebar_right_menu_exit).performClick();
        WujiAppActivity second = launch("22");
        waitFor(() -> gameShown(second));
        // The runtime's handle must now belong to the second game, not the one just exited.
        assertEquals("22", GameCoreRuntime.getInstance().getGameHandle().getAppID());
        assertEquals(1, StubServer.receivedAt("/cpk/22.3.cpk").size());
        // The installed script must be the second package's own one-line script, not the shared
        // files() script.
        assertEquals("second();", new String(Files.readAllBytes(new File(second.getFilesDir(), "app/22/3/game.js").toPath())));
    }

    @Test
    public void failedDownloadShowsItsErrorAndRetryRunsTheGame() throws Exception {
        // A package whose hash does not match is fetched once more, then fails.
        GameServer.publish("g3", "Bad Hash", 1, files()).md5 = "00000000000000000000000000000000";
        WujiAppActivity bad = launch("g3");
        waitFor(() -> loadingText(bad, R.id.wuji_game_cpk_dowaload_rate).equals("游戏下载失败，点击重试"));
        // Two requests: the first fetch plus one refetch after the hash mismatch, before the error
        // text appears.
        assertEquals(2, StubServer.receivedAt("/cpk/g3.1.cpk").size());
        // After a failed download the game stays hidden.
        assertFalse(gameShown(bad));

        // failures = 1 makes the stub fail the first request for this package, so the retry is the
        // one that succeeds.
        GameServer.publish("g2", "Block Drop", 5, files()).failures = 1;
        WujiAppActivity activity = launch("g2");
        waitFor(() -> loadingText(activity, R.id.wuji_game_cpk_dowaload_rate).equals("游戏下载失败，点击重试"));
        // Clicking the error text starts the retry.
        activity.getLoadingView().getLoadingView().findViewById(R.id.wuji_game_cpk_dowaload_rate).performClick();
        waitFor(() -> gameShown(activity));
        // One failed request plus the successful retry.
        assertEquals(2, StubServer.receivedAt("/cpk/g2.5.cpk").size());
    }
}
