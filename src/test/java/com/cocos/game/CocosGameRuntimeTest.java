/*
 * Robolectric tests that drive CocosGameRuntime through its listener callbacks. Each test starts
 * the runtime with CocosGame.initRuntime, then makes an asynchronous call whose proxy listener
 * records its result in an AtomicReference. await then idles the main looper until that reference
 * fills. Results are checked against files under the app's files and cache directories and against
 * rows kept by ProviderAppHelper.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.cocos.game.content.model.AppRow;
import com.cocos.game.content.ProviderAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CocosGameRuntimeTest {

    /**
     * Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper each round so
     * callbacks posted there can run. It fails through assertNotNull if nothing arrives, so a
     * listener must record a non-null value.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        return result.get();
    }

    /** A listener of the type that keeps what its onSuccess gives (true when it gives nothing) or its onFailure's error. */
    private static <T> T listener(Class<T> type, AtomicReference<Object> result) {
        // Object methods such as toString and hashCode are forwarded to the AtomicReference so the
        // proxy behaves normally; every other method returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onSuccess") || method.getName().equals("onFailure")) {
                // A no-argument onSuccess records true, because await treats null as not done yet;
                // otherwise the first argument is recorded, so onFailure leaves its error.
                result.set(args == null ? true : args[0]);
            }
            return method.getDeclaringClass() == Object.class ? method.invoke(result, args) : null;
        }));
    }

    @Test
    public void installedGamesAreListedAndRemovedCrashDumpsReadAndRemovedOldCacheCleaned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File crashDir = new File(context.getCacheDir(), "crash");
        Bundle storage = new Bundle();
        storage.putString("rt_storage_path_crash", crashDir.getAbsolutePath());
        AtomicReference<Object> started = new AtomicReference<>();
        CocosGame.initRuntime(context, "u1", storage, listener(CocosGameRuntime.RuntimeInitializeListener.class, started));
        // Read without await, so this relies on initRuntime calling onSuccess before it returns.
        CocosGameRuntime runtime = (CocosGameRuntime) started.get();
        assertFalse(runtime.isCoreDynamic());

        // A game package (a zip) is installed under the app's files and recorded.
        File cpk = new File(context.getCacheDir(), "a1.2.cpk");
        // A real zip with one entry, so installation has something to unpack.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cpk))) {
            zip.putNextEntry(new ZipEntry("game.js"));
            zip.write("run();".getBytes("UTF-8"));
        }
        Bundle install = new Bundle();
        install.putString("rt_game_package_app_id", "a1");
        install.putString("rt_game_package_version", "2");
        install.putString("rt_game_package_path", cpk.getAbsolutePath());
        AtomicReference<Object> installed = new AtomicReference<>();
        runtime.installGamePackage(install, listener(CocosGameRuntime.PackageInstallListener.class, installed));
        assertEquals(true, await(installed));
        // The package unpacks into app/<appId>/<version>, and the source .cpk is deleted
        // afterwards.
        assertTrue(new File(context.getFilesDir(), "app/a1/2/game.js").exists());
        assertFalse(cpk.exists());
        assertEquals("[a1]", listedGames(runtime));

        AtomicReference<Object> removed = new AtomicReference<>();
        runtime.removeGameList(new String[]{"a1"}, listener(CocosGameRuntime.GameRemoveListener.class, removed));
        // onSuccess hands over the removed ids as a String[].
        assertEquals("a1", ((String[]) await(removed))[0]);
        assertFalse(new File(context.getFilesDir(), "app/a1").exists());
        assertEquals("[]", listedGames(runtime));
        AtomicReference<Object> noneLeft = new AtomicReference<>();
        // With a1 already gone, removeGameAll still succeeds, with an empty array, rather than
        // failing.
        runtime.removeGameAll(listener(CocosGameRuntime.GameRemoveListener.class, noneLeft));
        assertEquals(0, ((String[]) await(noneLeft)).length);

        // A crash dump of a1 is listed with its app, read as a zip, and removed.
        File dump = new File(crashDir, "rt-crash-a1-" + UUID.randomUUID() + ".dmp");
        try (FileOutputStream out = new FileOutputStream(dump)) {
            out.write(new byte[]{1, 2, 3});
        }
        AtomicReference<Object> dumps = new AtomicReference<>();
        runtime.listCrashDump(listener(CocosGameRuntime.CrashDumpListListener.class, dumps));
        assertEquals("a1", ((Bundle[]) await(dumps))[0].getString("rt_game_item_app_id"));
        AtomicReference<Object> data = new AtomicReference<>();
        runtime.getCrashDump(dump.getAbsolutePath(), listener(CocosGameRuntime.CrashDumpGetListener.class, data));
        byte[] zip = ((Bundle) await(data)).getByteArray("rt_crash_dump_data");
        // Every zip file starts with the bytes PK, so this checks the three raw bytes came back
        // zipped.
        assertEquals("PK", new String(zip, 0, 2, "US-ASCII"));
        AtomicReference<Object> dumpsRemoved = new AtomicReference<>();
        // Passes back the Bundles that listCrashDump returned, so removal works from listed items.
        runtime.removeCrashDumpList((Bundle[]) dumps.get(), listener(CocosGameRuntime.CrashDumpRemoveListener.class, dumpsRemoved));
        // Only waits for completion; the value onSuccess carries is not checked.
        await(dumpsRemoved);
        assertFalse(dump.exists());

        // Cached packages older than the keep time are deleted, newer ones stay.
        File old = new File(context.getCacheDir(), "old.cpk");
        File recent = new File(context.getCacheDir(), "recent.cpk");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Dated two hours back, well past a keep time of 60 whether that counts seconds or
        // minutes, while recent was just created and stays inside it.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000L));
        Bundle check = new Bundle();
        // Extensions are given without the leading dot.
        check.putStringArray("rt_check_file_extension_name_array", new String[]{"cpk"});
        check.putLong("rt_check_file_keep_time", 60);
        AtomicReference<Object> checked = new AtomicReference<>();
        runtime.checkFileAvailability(check, listener(CocosGameRuntime.CheckFileAvailabilityListener.class, checked));
        assertEquals(true, await(checked));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void aFailedCoreDownloadKeepsTheInstalledCores() throws Exception {
        AtomicReference<Object> started = new AtomicReference<>();
        CocosGame.initRuntime(RuntimeEnvironment.getApplication(), "u1", new Bundle(),
                listener(CocosGameRuntime.RuntimeInitializeListener.class, started));
        // Version 1.0.0 is laid out by hand as a core that is already installed.
        File installed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "core/1.0.0/classes.dex");
        assertTrue(installed.getParentFile().mkdirs() && installed.createNewFile());

        Bundle download = new Bundle();
        download.putString("rt_core_package_version", "1.1.0");
        download.putString("rt_core_package_url", StubServer.start() + "/core/1.1.0.zip");
        AtomicReference<Object> failed = new AtomicReference<>();
        ((CocosGameRuntime) started.get()).downloadCorePackage(download,
                listener(CocosGameRuntime.PackageDownloadListener.class, failed));
        // onFailure records its Throwable, and the failed 1.1.0 download must leave the 1.0.0
        // files in place.
        assertTrue(await(failed) instanceof Throwable);
        assertTrue(installed.exists());
    }

    @Test
    public void removingAGameTellsItsStartAndFinishOnTheMainThread() throws Exception {
        AtomicReference<Object> started = new AtomicReference<>();
        CocosGame.initRuntime(RuntimeEnvironment.getApplication(), "u1", new Bundle(),
                listener(CocosGameRuntime.RuntimeInitializeListener.class, started));
        // Creates only a record for a3; no package files exist for it.
        ProviderAppHelper.insertAppIDAndUserID("u1", "a3");

        List<String> heard = new CopyOnWriteArrayList<>();
        AtomicReference<Object> removed = new AtomicReference<>();
        ((CocosGameRuntime) started.get()).removeGameList(new String[]{"a3"}, (CocosGameRuntime.GameRemoveListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CocosGameRuntime.GameRemoveListener.class},
                        (proxy, method, args) -> {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(heard, args);
                            }
                            // Each callback's name is logged and tagged " off main" when it runs
                            // off the main looper, so the final assert checks both order and
                            // thread.
                            heard.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
                            if (method.getName().equals("onSuccess")) {
                                removed.set(args[0]);
                            }
                            return null;
                        }));
        await(removed);
        // Expects exactly start, then finish, then success, all on the main thread.
        assertEquals("[onRemoveStart, onRemoveFinish, onSuccess]", heard.toString());
    }

    @Test
    public void aGamePlayedWithoutAUserLeavesOtherUsersRecordsAlone() throws Exception {
        AtomicReference<Object> started = new AtomicReference<>();
        CocosGame.initRuntime(RuntimeEnvironment.getApplication(), "u1", new Bundle(),
                listener(CocosGameRuntime.RuntimeInitializeListener.class, started));
        ProviderAppHelper.insertOrUpdateExtraAndPlay("u2", "a5", "level=3");
        // An empty user id here must not touch u2's row, so played stays 1 and extend keeps
        // level=3.
        ProviderAppHelper.insertOrUpdateExtraAndPlay("", "a5", "level=1");
        AppRow row = ProviderAppHelper.getAppRowByUserIDAndAppID("u2", "a5");
        assertEquals(1, row.played.intValue());
        assertEquals("level=3", row.extend);
    }

    /**
     * Reads list right after listGame with no await, so this depends on listGame answering
     * synchronously. The ids are joined as [a1] or [] so they can be compared as text.
     */
    private static String listedGames(CocosGameRuntime runtime) {
        AtomicReference<Object> list = new AtomicReference<>();
        runtime.listGame(listener(CocosGameRuntime.GameListListener.class, list));
        StringBuilder ids = new StringBuilder();
        for (Bundle game : (Bundle[]) list.get()) {
            ids.append(ids.length() == 0 ? "" : ",").append(game.getString("rt_game_item_app_id"));
        }
        return "[" + ids + "]";
    }
}
