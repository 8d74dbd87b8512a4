/*
 * Builds the Bundle of run options that GameCoreRuntime.runGame passes to the runtime. It contains
 * empty launch options and extend data, the game's version code, debug switches from DebugFlags,
 * the core version and a custom JS entry in assets. It also makes sure a CA certificate file
 * exists under the app's files directory, copying it from assets when absent, and passes that
 * file's path.
 */
package com.qx.wuji.games.runtime2;

import android.content.Context;
import android.os.Bundle;

import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.games.runtime.DebugFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GameRunOptions {

    public static Bundle buildRunBundle(Context context, AppInfo appInfo) {
        Bundle bundle = new Bundle();
        // 启动时的启动参数
        bundle.putString("rt_run_opt_app_launch_options", "");
        // 扩展参数
        bundle.putString("rt_run_opt_extend", "");
        // 版本号
        bundle.putString("rt_run_opt_version", String.valueOf(appInfo.getPackageInfo().versionCode));
        // 启动小游戏是否显示帧率
        bundle.putBoolean("rt_run_debug_show_debug_view", DebugFlags.fpsEnabled);
        bundle.putBoolean("rt_run_debug_enable_debugger", DebugFlags.chromeEnabled);
        bundle.putBoolean("rt_run_debug_enable_vconsole", DebugFlags.vConsoleEnabled);
        bundle.putBoolean("rt_run_debug_enable_debugger_waiting", false);
        bundle.putBoolean("rt_run_debug_show_game_loading_time_log",
                DebugFlags.debugLogEnabled);
        // Requires GameCoreRuntime to already hold a runtime, since getRuntime() is dereferenced
        // here. A dynamic core uses the tracked core version; a static core uses the fixed "1.0.0"
        // with an empty description, as checkOrInstallCore does.
        if (GameCoreRuntime.getInstance().getRuntime().isCoreDynamic()) {
            bundle.putString("rt_run_opt_core_version", GameCoreRuntime.getInstance().getCoreVersion());
        } else {
            bundle.putString("rt_run_opt_core_version", "1.0.0");
            bundle.putString("rt_run_opt_core_version_desc", "");
        }

        bundle.putString("rt_run_opt_custom_js_entry", "@assets/wjgame/interface-interaction.js");
        bundle.putString("rt_run_opt_default_cert_path",
                getDefaultCertPath(context, context.getFilesDir().getAbsolutePath()));
        return bundle;
    }

    /**
     * Returns the path of cert/cacert.pem under rootPath, copying the file from the same asset
     * path if it is absent. Returns null if the directory cannot be created or the file still does
     * not exist after the copy attempt.
     */
    private static String getDefaultCertPath(Context mContext, String rootPath) {
        File cacertFile = new File(rootPath, "cert/cacert.pem");
        if (!cacertFile.exists()) {
            File certDir = cacertFile.getParentFile();
            if (!certDir.exists() && !certDir.mkdirs()) {
                return null;
            }

            InputStream is = null;
            try {
                is = mContext.getAssets().open("cert/cacert.pem");
                FileOutputStream out = new FileOutputStream(cacertFile);
                // Copies in 1 KB chunks until read returns -1; a 2500-byte asset takes reads of
                // 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
                is.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cacertFile.exists() ? cacertFile.getAbsolutePath() : null;
    }
}
