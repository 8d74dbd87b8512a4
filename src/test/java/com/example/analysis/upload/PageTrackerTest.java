/*
 * Exercises the analytics uploader with a stub server and a shadowed connectivity manager. The
 * first test reports an event offline and checks that it is cached to a file without its plain
 * text. It then reports another event online and waits for the cache to be removed and for both
 * events to arrive in one request. The second test points uploads at an unreachable address and
 * sends a batch that fails there. It then checks that an event reported offline afterwards is
 * still written to its cache file. Both tests seed the common parameters and data key in
 * PrefsStore before reporting.
 */
package com.example.analysis.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.analysis.config.Config;
import com.example.analysis.tool.PrefsStore;
import com.velvilor.wallet.WalletHost;
import com.zaltedex.crypto.JNICrypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    @Test
    public void eventIsCachedEncryptedOfflineAndSentWithTheNextOneOnline() throws Exception {
        // The upload address is read from this system property, so it is set before anything is
        // reported.
        System.setProperty("analytics.upload.url", StubServer.start() + "/analytics");
        Application app = RuntimeEnvironment.getApplication();
        PageTracker.configure(false, "native", "analytics.wallet.example", "WIFI", "unifysdk_analysis", 20, 20);
        PrefsStore.getInstance(app).put("common_parameters", "{\"platform\":\"android\"}");
        PrefsStore.getInstance(app).put(Config.dataKeyPrefKey, JNICrypto.sdpEnc10());
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the event below is cached rather than
        // sent.
        shadowOf(manager).setActiveNetworkInfo(null);

        PageTracker.reportPage(app, new JSONObject().put("event_id", "offline_event"), "1");
        // The file name ends in the same "1" passed as the last argument to reportPage.
        File cache = new File(app.getFilesDir(), "analytics/analysis_jsonArray_1.txt");
        String stored = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
        assertTrue(stored.length() > 0);
        // The stored text is non-empty but lacks the event id, so the event is not kept as plain
        // text.
        assertFalse(stored.contains("offline_event"));
        assertTrue(StubServer.received.stream().noneMatch(r -> r.body.contains("offline_event")));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PageTracker.reportPage(app, new JSONObject().put("event_id", "online_event"), "1");
        // The cache file's removal marks the end of the upload; the received requests are read
        // only after it.
        WalletHost.await(() -> !cache.exists());
        assertFalse(cache.exists());
        List<StubServer.Request> sent = StubServer.receivedAt("/analytics");
        // The last request to /analytics carries the cached event together with the new one and a
        // commonMsg field.
        String body = sent.get(sent.size() - 1).body;
        assertTrue(body.contains("offline_event") && body.contains("online_event") && body.contains("commonMsg"));
    }

    @Test
    public void eventsAfterAFailedBatchUploadAreStillKept() throws Exception {
        // Port 9 on the local host, where the batch upload is expected to fail.
        System.setProperty("analytics.upload.url", "http://127.0.0.1:9/unreachable");
        Application app = RuntimeEnvironment.getApplication();
        PageTracker.configure(false, "native", "analytics.wallet.example", "WIFI", "unifysdk_analysis", 0, 20);
        PrefsStore.getInstance(app).put("common_parameters", "{\"platform\":\"android\"}");
        PrefsStore.getInstance(app).put(Config.dataKeyPrefKey, JNICrypto.sdpEnc10());
        File batch = new File(app.getFilesDir(), "analytics/analysis_jsonArray_3.txt");
        File later = new File(app.getFilesDir(), "analytics/analysis_jsonArray_1.txt");

        PageTracker.reportPage(app, new JSONObject().put("event_id", "batched_event"), "3"); // over the batch size: sent at once
        // Waits until the batch file exists and Config.uploadEnabled is true before going offline.
        WalletHost.await(() -> batch.exists() && Config.uploadEnabled);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        PageTracker.reportPage(app, new JSONObject().put("event_id", "later_event"), "1");
        // The check runs right after reportPage returns, with no await, so the offline write
        // happens before the call returns.
        assertTrue(later.exists());
    }
}
