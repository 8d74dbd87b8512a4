package com.cocos.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CocosGameRuntimeTest {

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        return result.get();
    }

    @Test
    public void installedGamesAreListedAndRemovedCrashDumpsReadAndRemovedOldCacheCleaned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File crashDir = new File(context.getCacheDir(), "crash");
        Bundle storage = new Bundle();
        storage.putString("rt_storage_path_crash", crashDir.getAbsolutePath());
        AtomicReference<CocosGameRuntime> started = new AtomicReference<>();
        CocosGame.initRuntime(context, "u1", storage, new CocosGameRuntime.RuntimeInitializeListener() {
            @Override
            public void onSuccess(CocosGameRuntime runtime) {
                started.set(runtime);
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        CocosGameRuntime runtime = started.get();
        assertFalse(runtime.isCoreDynamic());

        // A game package (a zip) is installed under the app's files and recorded.
        File cpk = new File(context.getCacheDir(), "a1.2.cpk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cpk))) {
            zip.putNextEntry(new ZipEntry("game.js"));
            zip.write("run();".getBytes("UTF-8"));
        }
        Bundle install = new Bundle();
        install.putString("rt_game_package_app_id", "a1");
        install.putString("rt_game_package_version", "2");
        install.putString("rt_game_package_path", cpk.getAbsolutePath());
        AtomicReference<Object> installed = new AtomicReference<>();
        runtime.installGamePackage(install, new CocosGameRuntime.PackageInstallListener() {
            @Override
            public void onInstallStart() {
            }

            @Override
            public void onSuccess() {
                installed.set(true);
            }

            @Override
            public void onFailure(Throwable e) {
                installed.set(e);
            }
        });
        assertEquals(true, await(installed));
        assertTrue(new File(context.getFilesDir(), "app/a1/2/game.js").exists());
        assertFalse(cpk.exists());
        assertEquals("[a1]", listedGames(runtime));

        AtomicReference<String[]> removed = new AtomicReference<>();
        runtime.removeGameList(new String[]{"a1"}, new CocosGameRuntime.GameRemoveListener() {
            @Override
            public void onRemoveStart(String userID, String appID) {
            }

            @Override
            public void onRemoveFinish(String userID, String appID) {
            }

            @Override
            public void onSuccess(String[] list) {
                removed.set(list);
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("a1", await(removed)[0]);
        assertFalse(new File(context.getFilesDir(), "app/a1").exists());
        assertEquals("[]", listedGames(runtime));

        // A crash dump of a1 is listed with its app, read as a zip, and removed.
        File dump = new File(crashDir, "rt-crash-a1-" + UUID.randomUUID() + ".dmp");
        try (FileOutputStream out = new FileOutputStream(dump)) {
            out.write(new byte[]{1, 2, 3});
        }
        AtomicReference<Bundle[]> dumps = new AtomicReference<>();
        runtime.listCrashDump(new CocosGameRuntime.CrashDumpListListener() {
            @Override
            public void onSuccess(Bundle[] list) {
                dumps.set(list);
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("a1", await(dumps)[0].getString("rt_game_item_app_id"));
        AtomicReference<Bundle> data = new AtomicReference<>();
        runtime.getCrashDump(dump.getAbsolutePath(), new CocosGameRuntime.CrashDumpGetListener() {
            @Override
            public void onSuccess(Bundle dumpData) {
                data.set(dumpData);
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        byte[] zip = await(data).getByteArray("rt_crash_dump_data");
        assertEquals("PK", new String(zip, 0, 2, "US-ASCII"));
        AtomicReference<String[]> dumpsRemoved = new AtomicReference<>();
        runtime.removeCrashDumpList(dumps.get(), new CocosGameRuntime.CrashDumpRemoveListener() {
            @Override
            public void onRemoveStart(String path) {
            }

            @Override
            public void onRemoveFinish(String path) {
            }

            @Override
            public void onSuccess(String[] list) {
                dumpsRemoved.set(list);
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        await(dumpsRemoved);
        assertFalse(dump.exists());

        // Cached packages older than the keep time are deleted, newer ones stay.
        File old = new File(context.getCacheDir(), "old.cpk");
        File recent = new File(context.getCacheDir(), "recent.cpk");
        assertTrue(old.createNewFile() && recent.createNewFile());
        assertTrue(old.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000L));
        Bundle check = new Bundle();
        check.putStringArray("rt_check_file_extension_name_array", new String[]{"cpk"});
        check.putLong("rt_check_file_keep_time", 60);
        AtomicReference<Object> checked = new AtomicReference<>();
        runtime.checkFileAvailability(check, new CocosGameRuntime.CheckFileAvailabilityListener() {
            @Override
            public void onCheckStart() {
            }

            @Override
            public void onCheckProgress(String path) {
            }

            @Override
            public void onSuccess() {
                checked.set(true);
            }

            @Override
            public void onFailure(Throwable e) {
                checked.set(e);
            }
        });
        assertEquals(true, await(checked));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private static String listedGames(CocosGameRuntime runtime) {
        StringBuilder ids = new StringBuilder();
        runtime.listGame(new CocosGameRuntime.GameListListener() {
            @Override
            public void onSuccess(Bundle[] list) {
                for (Bundle game : list) {
                    ids.append(ids.length() == 0 ? "" : ",").append(game.getString("rt_game_item_app_id"));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        return "[" + ids + "]";
    }
}
