/*
 * Tests fetching package information with AdResultHandler.request against a stub PMS server, and
 * how the answer is stored. setUp points the wuji.server.url system property at the stub and
 * clears held answers. Each test holds the answer for category 1 with PmsServer.hold(1), then
 * fetchCore sends an ExtraRequest(1) and waits until the Recorder reports either packages to
 * download or a fetch error. Results are checked through the callback, through rows read back via
 * the provider URIs, and through the PmsDatabase singleton; the cache test also counts stub
 * requests and back-dates the cache time.
 */
package com.qx.wuji.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.qx.wuji.apps.core.pms.PMSDownloadType;
import com.qx.wuji.apps.core.pms.PmsDownloadCallback;
import com.qx.wuji.apps.error.ErrorInfo;
import com.qx.wuji.pms.cache.CacheExpiryUtils;
import com.qx.wuji.pms.database.PmsDatabase;
import com.qx.wuji.pms.database.mapper.PluginInfoMapper;
import com.qx.wuji.pms.database.provider.PmsProvider;
import com.qx.wuji.pms.download.PackageDownloadInfo;
import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.model.PluginInfo;
import com.qx.wuji.pms.model.PmsError;
import com.qx.wuji.pms.request.ExtraRequest;
import com.velvilor.wallet.WalletHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.PmsServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdResultHandlerTest {

    /** Records what the fetch tells a caller such as GameCoreRuntime.updateCorePackage. */
    static class Recorder extends PmsDownloadCallback {
        /**
         * Holds one entry per package item, made of the simple class name plus versionName, kept
         * in the order onPrepareDownload lists them.
         */
        final List<String> versions = new ArrayList<>();
        PmsError error;
        /**
         * Set by both outcomes, so the wait in fetchCore ends on success and on error alike.
         */
        boolean done;

        /**
         * Returns 1, the same number the tests pass to ExtraRequest and PmsServer.hold.
         */
        protected int getCategory() {
            return 1;
        }

        protected PMSDownloadType getDownloadType() {
            return PMSDownloadType.WUJI_GAME_UPDATE_CORE;
        }

        protected String getFrameworkDownloadPath() {
            return null;
        }

        protected ErrorInfo onPackageDownloaded(ComponentTask componentTask) {
            return null;
        }

        public void onPrepareDownload(PackageDownloadInfo info) {
            for (PackageDownloadInfo.PackageItem item : info.getPackageItems()) {
                versions.add(item.getPackage().getClass().getSimpleName() + " " + item.getPackage().versionName);
            }
            done = true;
        }

        public void onFetchError(PmsError error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws IOException {
        System.setProperty("wuji.server.url", StubServer.start());
        // Clearing stops an answer held by an earlier test from leaking in;
        // anUnknownRequestIsAFetchError relies on nothing being held.
        PmsServer.held.clear();
    }

    private static <T extends DownloadTask> T task(T task, String id, String version) {
        task.taskId = id;
        task.versionName = version;
        task.downloadUrl = "http://127.0.0.1/" + id;
        return task;
    }

    private static Recorder fetchCore() throws InterruptedException {
        Recorder recorder = new Recorder();
        AdResultHandler.request(new ExtraRequest(1), recorder);
        // The wait may end by timing out, so the assert confirms an outcome actually arrived.
        WalletHost.await(() -> recorder.done);
        assertTrue(recorder.done);
        return recorder;
    }

    /** The download address of each row stored at the uri. */
    private static List<String> urls(Uri uri) {
        List<String> urls = new ArrayList<>();
        // Queries every row at the URI with no projection or filter, and reads the "url" column
        // from each one.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(cursor.getColumnIndex("url")));
            }
        }
        return urls;
    }

    @Test
    public void coreUpdateStoresRowsAndListsPackagesToDownload() throws Exception {
        PmsServer.Packages held = PmsServer.hold(1);
        held.appInfo = new PMSAppInfo();
        held.appInfo.appId = "game1";
        held.plugin = task(new PluginInfo(), "plugin", "1");
        // A pluginType of 2 must survive the round trip through the provider, which the check
        // below confirms by mapping the first row.
        held.plugin.pluginType = 2;
        held.files.add(task(new PackageInfo2(), "main", "2"));
        held.component = task(new ComponentTask(), "core", "3.0.1");

        Recorder recorder = fetchCore();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(PmsProvider.PLUGIN_INFO_URI, null, null, null, null)) {
            assertEquals(2, new PluginInfoMapper().toList(cursor).get(0).pluginType);
        }

        // The listed order is plugin, then files, then component.
        assertEquals(List.of("PluginInfo 1", "PackageInfo2 2", "ComponentTask 3.0.1"), recorder.versions);
        assertEquals(List.of("http://127.0.0.1/plugin"), urls(PmsProvider.PLUGIN_INFO_URI));
        assertEquals(List.of("http://127.0.0.1/main"), urls(PmsProvider.PACKAGE_INFO_URI));
        assertEquals(List.of("http://127.0.0.1/core"), urls(PmsProvider.COMPONENT_TASK_URI));
        assertEquals("game1", PmsDatabase.getInstance().getAppInfo("game1").appId);
    }

    @Test
    public void cachedAnswerIsUsedWithinItsMaxAgeAndRefetchedAfter() throws Exception {
        PmsServer.Packages held = PmsServer.hold(1);
        held.component = task(new ComponentTask(), "core", "3.0.1");
        // The max age is 600 seconds, and the test later back-dates the cache by 601_000 ms, which
        // is 601 seconds, one second past it.
        held.maxAge = 600L;
        int before = StubServer.receivedAt("/pms").size();
        fetchCore();

        // Changing the held answer after the first fetch shows caching: the second fetch still
        // reports 3.0.1, and the stub count grows by only 1.
        held.component = task(new ComponentTask(), "core2", "3.0.2");
        assertEquals(List.of("ComponentTask 3.0.1"), fetchCore().versions);
        assertEquals(before + 1, StubServer.receivedAt("/pms").size());

        // Back-dating category 1 puts the last update 601 s ago, past the 600 s max age, so the
        // next fetch goes to the server, returns 3.0.2 and brings the count to before + 2.
        CacheExpiryUtils.setLatestUpdateTime(1, System.currentTimeMillis() - 601_000);
        assertEquals(List.of("ComponentTask 3.0.2"), fetchCore().versions);
        assertEquals(before + 2, StubServer.receivedAt("/pms").size());
    }

    @Test
    public void anUnknownRequestIsAFetchError() throws Exception {
        // Nothing is held after setUp, so the stub answers 404 and the fetch error carries that
        // code.
        assertEquals(404, fetchCore().error.code);
    }

    @Test
    public void errorCodeIsStoredOnTheAppRow() {
        PMSAppInfo app = new PMSAppInfo();
        app.appId = "game1";
        assertTrue(PmsDatabase.getInstance().insertAppInfo(app));
        // Returns true for an existing appId and stores the code as pendingErrCode; for the
        // unknown appId "other" it returns false.
        assertTrue(PmsDatabase.getInstance().updateErrCode("game1", 1003));
        assertEquals(1003, PmsDatabase.getInstance().getAppInfo("game1").pendingErrCode);
        assertFalse(PmsDatabase.getInstance().updateErrCode("other", 1003));
    }
}
