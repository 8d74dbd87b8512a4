/*
 * Launches a published game and drives its ads from the game's side, by calling the rewarded video
 * and banner listeners that the runtime's game handle exposes. Heard records the callbacks the
 * host sends back, and the stub AdServer counts tracking reports and reads the static apkGate and
 * empty fields the tests set. The video plays through ShadowMediaPlayer, and its registered
 * 30-second length decides when the end frame appears as the main looper is advanced. setUp clears
 * the static instances of the ad providers and the download tracker and launches the game anew;
 * tearDown resets the server's fields.
 */
package com.qx.wuji.ad.gameads;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.GameHandle;
import com.pelrevan.ad.DownloadProgressTracker;
import com.pelrevan.ad.R;
import com.qx.wuji.ad.gameads.provider.BannerAdProvider;
import com.qx.wuji.ad.gameads.provider.RewardAdProvider;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.games.launcher.GameLauncherTest;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubserver.AdServer;
import stubserver.GameServer;
import stubserver.StubServer;

import static com.velvilor.wallet.WalletHost.await;
import static com.velvilor.wallet.WalletHost.find;
import static com.velvilor.wallet.WalletHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The game's ads, asked for by a launched game through the ad listeners it is given on the engine. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    /** The game's side of an ad: what the host told it. */
    static class Heard implements CocosGameHandle.GameRewardedVideoAdHandle, CocosGameHandle.GameBannerAdHandle {
        /**
         * A copy-on-write list, so await can read the events on the test thread while callbacks
         * add to them from other threads.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onLoadSuccess() { events.add("load"); }
        public void onLoadFail(String error, String code) { events.add("fail " + error + " " + code); }
        public void onShowSuccess() { events.add("show"); }
        /**
         * Only the error is recorded for a failed show, not the code.
         */
        public void onShowFail(String error, String code) { events.add("showfail " + error); }
        public void onClose(boolean isEnded) { events.add("close " + isEnded); }
        /**
         * Resize calls are ignored so they never appear in the compared event lists.
         */
        public void onResize(int width, int height) { }
    }

    private final Heard game = new Heard();
    private String base;
    private WujiAppActivity activity;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        // The server and ad request addresses are read from system properties, so they are set
        // before the game launches.
        System.setProperty("wuji.server.url", base);
        System.setProperty("wuji.ad.url", base + "/ad/request");
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // Clearing the providers' static instances keeps an ad loaded in one test from carrying
        // into the next.
        RewardAdProvider.instance = null;
        BannerAdProvider.instance = null;
        // The download tracker binds itself once a process to the application it first sees; each test has its own.
        for (String field : new String[]{"sInstance", "sInitialized"}) {
            java.lang.reflect.Field f = DownloadProgressTracker.class.getDeclaredField(field);
            f.setAccessible(true);
            // sInstance goes back to null and sInitialized to false.
            f.set(null, field.equals("sInstance") ? null : false);
        }
        GameServer.publish("adgame", "Ad Run", 1, GameLauncherTest.files());
        activity = GameLauncherTest.launch("adgame");
        await(() -> GameLauncherTest.gameShown(activity));
        // Registers the ad video's address with a 30000 ms duration and no preparation delay, so
        // playback reaches its end after 30 seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ad/video/ad1-wifigame_adgame.mp4"),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        // Both fields are static, so resetting them keeps one test's settings out of the next.
        AdServer.empty = false;
        AdServer.apkGate = null;
    }

    private CocosGameHandle.GameRewardedVideoAdListener video() {
        // Fetched from the running game's handle on each call; it is the listener the game itself
        // would call.
        return ((GameHandle) GameCoreRuntime.getInstance().getGameHandle()).getListener(CocosGameHandle.GameRewardedVideoAdListener.class);
    }

    private ViewGroup floats() {
        // Ad views are added to the activity's float container over the game, so view lookups
        // start here.
        return activity.getFloatContainer().getContainer();
    }

    private void loadAndShow() throws InterruptedException {
        video().load(game, "unit1");
        await(() -> game.events.contains("load"));
        // Exactly one callback has arrived before show is called.
        assertEquals("[load]", game.events.toString());
        video().show(game);
        // Waits for both the show callback and the video view, then idles so posted UI work
        // settles.
        await(() -> game.events.contains("show") && floats().findViewById(R.id.video_view) != null);
        idle();
    }

    @Test
    public void rewardedVideoPlaysOverTheGameAsksBeforeAnEarlyCloseAndRewardsAWatchToTheEnd() throws Exception {
        // AdServer's tracking counts carry over between tests, so each check compares against
        // these starting values.
        int shows = AdServer.tracked("show");
        int inviews = AdServer.tracked("inview");
        loadAndShow();
        await(() -> AdServer.tracked("show") == shows + 1 && AdServer.tracked("inview") == inviews + 1);
        assertEquals(shows + 1, AdServer.tracked("show"));
        // Five seconds in, the video is still playing and its progress view is visible.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, floats().findViewById(R.id.progress).getVisibility());

        floats().findViewById(R.id.close_ad).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "观看完整视频才能获得奖励，确定要关闭吗？"));
        // Choosing 继续观看 keeps the video playing without any callback to the game.
        find(dialog, "继续观看").performClick();
        idle();
        assertEquals("[load, show]", game.events.toString());

        // Thirty more seconds, 35 in all, pass the 30-second length, so the end frame shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, floats().findViewById(R.id.end_frame).getVisibility());
        find(floats(), "关闭广告").performClick();
        idle();
        // Watching to the end gives close true.
        assertEquals("[load, show, close true]", game.events.toString());
        assertNull(floats().findViewById(R.id.video_view));
    }

    @Test
    public void closingTheVideoEarlyGivesNoReward() throws Exception {
        loadAndShow();
        // At 3 of the 30 seconds, closing and confirming with 关闭 gives close false.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        floats().findViewById(R.id.close_ad).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").performClick();
        idle();
        assertEquals("[load, show, close false]", game.events.toString());
        assertNull(floats().findViewById(R.id.video_view));
    }

    @Test
    public void endFrameDownloadsPausesResumesAndInstallsTheAppWithEachStageTracked() throws Exception {
        loadAndShow();
        // 31 seconds is just past the 30-second length, so the end frame and its download button
        // are up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        View endFrame = floats().findViewById(R.id.end_frame);
        assertNotNull(find(endFrame, "立即下载"));

        int clicks = AdServer.tracked("click");
        int downloading = AdServer.tracked("downloading");
        int downloaded = AdServer.tracked("downloaded");
        // The gate is set before the first tap and opened only after the second, while the button
        // label goes from 暂停下载 to 继续下载.
        AdServer.apkGate = new CountDownLatch(1);
        endFrame.findViewById(R.id.download).performClick();
        assertNotNull(find(endFrame, "暂停下载"));
        endFrame.findViewById(R.id.download).performClick();
        assertNotNull(find(endFrame, "继续下载"));
        AdServer.apkGate.countDown();

        endFrame.findViewById(R.id.download).performClick();
        // The third tap resumes the download; the install intent that follows names the downloaded
        // file, whose length equals AdServer.APK.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(AdServer.APK.length, new java.io.File(install.getData().getPath()).length());
        assertNotNull(find(endFrame, "立即安装"));
        // Each of the three taps on the button counts as a click, while downloaded rises by one.
        await(() -> AdServer.tracked("click") == clicks + 3 && AdServer.tracked("downloaded") == downloaded + 1);
        // The device's package installer installs it.
        int installed = AdServer.tracked("installed");
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = AdServer.PACKAGE;
        // Adding AdServer.PACKAGE to the shadow package manager is what raises the installed count
        // and turns the label to 打开应用.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        await(() -> AdServer.tracked("installed") == installed + 1);
        assertNotNull(find(endFrame, "打开应用"));
        assertEquals(clicks + 3, AdServer.tracked("click"));
        // downloading is reported once for the whole download, pause and resume included.
        assertEquals(downloading + 1, AdServer.tracked("downloading"));
        assertEquals(downloaded + 1, AdServer.tracked("downloaded"));
    }

    @Test
    public void noAdReportsItsErrorCodeToTheGame() throws Exception {
        // With AdServer.empty set, the load ends in a single failure callback carrying the code
        // shown, and nothing else reaches the game.
        AdServer.empty = true;
        video().load(game, "unit1");
        await(() -> !game.events.isEmpty());
        assertEquals("[fail 3010002 ad load failed]", game.events.toString());
    }

    @Test
    public void bannerLoadsAndShowsOverTheGame() throws Exception {
        CocosGameHandle.GameBannerAdListener banner = ((GameHandle) GameCoreRuntime.getInstance().getGameHandle())
                .getListener(CocosGameHandle.GameBannerAdListener.class);
        // The fifth argument, 300, comes back below as the banner view's layout width.
        banner.load(game, "banner1", 0, 40, 300, 60);
        banner.show(game);
        idle();
        // The banner reports through the same Heard as the video, so load and show appear in the
        // same list.
        assertEquals("[load, show]", game.events.toString());
        View shown = find(floats(), "AD");
        assertEquals(300, shown.getLayoutParams().width);
        banner.hide(game);
        idle();
        // hide removes the banner view from the float container.
        assertNull(find(floats(), "AD"));
    }
}
