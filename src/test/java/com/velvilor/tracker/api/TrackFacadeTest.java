/*
 * Runs the tracker end to end against StubServer: init with a config, load an upload strategy,
 * record a page view and a click, then check what is uploaded on which network. EventRepository
 * keeps events by upload level until the gateway accepts them. The helper count reads the
 * remainder for one level on a new single thread. The level 1 upload made on mobile carries the
 * page events but not the click, which goes out only after switching to Wi-Fi and calling
 * reportInitialEvents. GatewayUrls.testUrl is switched between paths mid-test, so the order of
 * steps matters.
 */
package com.velvilor.tracker.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.velvilor.a.store.EventRepository;
import com.velvilor.core.app.AppContext;
import com.velvilor.core.util.FileUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.WalletHost;
import com.zaltedex.crypto.JNICrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackFacadeTest {

    @Test
    public void pageAndClickEventsAreUploadedByLevelAndKeptUntilTheGatewayAccepts() throws Exception {
        String base = StubServer.start();
        // The tracker's gateway base is taken from this property, pointing it at the stub server.
        System.setProperty("track.gateway.url", base + "/track");
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Mobile LTE is the active network when tracking starts.
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        SdkConfig config = new SdkConfig();
        config.code = 1;
        config.sign = JNICrypto.getTrackAESKey();
        config.pendingUrls = new ArrayList<>();
        TrackFacade.init(app, config);
        // A rule giving the ControlClick on widget button1 of page Activity upload level 2.
        TrackFacade.logInfo("[{\"pageId\":\"Activity\",\"eventId\":\"ControlClick\",\"widgetId\":\"button1\",\"uploadLevel\":2}]");
        TrackFacade.logWarn(FileUtils.readAssetLines("wallet/track_strategy_default.json"));
        GatewayUrls.testUrl = base + "/track/down";
        // Baseline count of /track/rdt requests, so later uploads are read at offsets from it.
        int sent = StubServer.receivedAt("/track/rdt").size();

        // Custom properties keyed by page id travel in the intent extra; the level 1 body must
        // then carry "order":"42".
        Bundle custom = new Bundle();
        custom.putString("order", "42");
        Bundle pages = new Bundle();
        pages.putBundle("Activity", custom);
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("track_page_custom_biz_prop", pages)).setup().get();
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        activity.setContentView(button);
        AutoTrackHelper.onActivityStart(activity);
        AutoTrackHelper.onActivityResume(activity);
        AutoTrackHelper.trackViewClick(button);

        // Waits for a new request on /track/down, the URL set just before the strategy was loaded.
        await("/track/down", StubServer.receivedAt("/track/down").size());
        // Two level 1 events are stored at this point, and the upload below carries PageContext
        // and PageAppear.
        assertEquals(2, count(app, 1));
        GatewayUrls.testUrl = base + "/track/rdt-gateway/rest/message";
        // From here on, requests go to the message endpoint. The first new /track/rdt request is
        // the level 1 upload.
        String levelOne = await("/track/rdt", sent).get(sent).body;
        assertTrue(levelOne.contains("\"PageContext\"") && levelOne.contains("\"PageAppear\""));
        assertTrue(levelOne.contains("\"order\":\"42\""));
        assertFalse(levelOne.contains("ControlClick"));
        // Polls up to 100 times at 100 ms until the accepted level 1 events are removed.
        for (int i = 0; i < 100 && count(app, 1) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, count(app, 1));

        // Wi-Fi has no subtype, hence 0.
        network(app, ConnectivityManager.TYPE_WIFI, 0);
        TrackFacade.reportInitialEvents();
        // Waits until a second new upload has arrived and level 2 is empty.
        for (int i = 0; i < 100 && (StubServer.receivedAt("/track/rdt").size() < sent + 2 || count(app, 2) > 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, count(app, 2));
        // Offset sent+1 is the second new upload; the click carries its widget id as elementId.
        String levelTwo = StubServer.receivedAt("/track/rdt").get(sent + 1).body;
        assertTrue(levelTwo.contains("\"ControlClick\"") && levelTwo.contains("\"elementId\":\"button1\""));
    }

    private static void network(Context context, int type, int subType) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Submits the count to a new single-thread executor and blocks on get until it returns.
     */
    private static int count(final Context context, final int level) throws Exception {
        return Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return EventRepository.getInstance(context).countRemaining(level);
            }
        }).get();
    }

    /**
     * Returns every request under the prefix once there is at least one more than before.
     */
    private static List<StubServer.Request> await(String prefix, int before) throws InterruptedException {
        WalletHost.await(() -> StubServer.receivedAt(prefix).size() > before);
        return StubServer.receivedAt(prefix);
    }
}
