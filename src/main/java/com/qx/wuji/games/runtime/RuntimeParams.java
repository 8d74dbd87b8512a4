/*
 * Builds the Bundles of storage paths and package details passed to the game runtime. It also
 * forms package download URLs from a base URL that is chosen once and cached for the process.
 */
package com.qx.wuji.games.runtime;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.Locale;
import java.util.zip.CRC32;

public class RuntimeParams {

    static final String TAG = RuntimeParams.class.getSimpleName();

    /**
     * The app, core and user directories sit under the files directory, while the cache path is
     * the cache directory itself. needCapture is stored as the crash capture switch.
     */
    public static Bundle buildStorageBundle(Context context, boolean needCapture) {
        Bundle params = new Bundle();
        params.putString("rt_storage_path_app", new File(context.getFilesDir(), "app").getAbsolutePath());
        params.putString("rt_storage_path_cache", context.getCacheDir().getAbsolutePath());
        params.putString("rt_storage_path_core", new File(context.getFilesDir(), "core").getAbsolutePath());
        params.putString("rt_storage_path_user", new File(context.getFilesDir(), "user").getAbsolutePath());
        params.putBoolean("rt_enable_crash_capture", needCapture);
        return params;
    }

    public static Bundle buildPackageBundle(String appId, String version, String url, String hash) {
        Bundle params = new Bundle();
        params.putString("rt_game_package_app_id", appId);
        params.putString("rt_game_package_version", version);
        params.putString("rt_game_package_url", url);
        params.putString("rt_game_package_hash", hash);
        return params;
    }

    /**
     * Example: appId "g1" and version "2" give base/cocos-runtime-demo/cpk/12/g1.2.N.cpk. Here
     * base is the picked base URL and N is the CRC32 of apiSecret's bytes in the platform default
     * charset, written in decimal. Locale.US keeps the digits of 12 in ASCII.
     */
    public static String buildPackageUrl(String appId, String version, String apiSecret) {
        CRC32 crc = new CRC32();
        crc.update(apiSecret.getBytes());
        String url = String.format(
                Locale.US,
                "%s/%s/cpk/%d/%s.%s.%s.cpk",
                pickBaseUrl(),
                "cocos-runtime-demo",
                12,
                appId,
                version,
                crc.getValue());
        return url;
    }

    /**
     * Null until pickBaseUrl first runs. Nothing shown here resets it.
     */
    private static String currentBaseUrl;
    private static int baseUrlIndex = 0;

    /**
     * Only the first call picks a base URL, taking baseUrls[0] unless the system property
     * overrides it. The index then advances, but because currentBaseUrl is no longer null, every
     * later call returns the cached value.
     */
    public static String pickBaseUrl() {
        if (currentBaseUrl == null) {
            baseUrlIndex %= baseUrls.length;
            // The setting wuji.game.package.url points the packages' host at another server.
            currentBaseUrl = System.getProperty("wuji.game.package.url", baseUrls[baseUrlIndex]);
            baseUrlIndex += 1;
        }
        return currentBaseUrl;
    }

    private static final String[] baseUrls = {
            "http://203.0.113.10",
            "http://cocosplay.sandbox.appget.cn"
    };
}
