/*
 * Builds a JSON object of device, display and host facts for the game runtime. The synchronous and
 * asynchronous calls both build a fresh object through buildSystemInfo and differ only in whether
 * it is returned or passed to the handle's success callback.
 */
package com.qx.wuji.games.action.systeminfo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.WujiVersion;
import com.qx.wuji.apps.runtime.AppContext;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.storage.sp.GlobalPrefs;
import com.qx.wuji.apps.util.DisplayUtils;
import com.qx.wuji.apps.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 游戏类的system相关api
 */
public class SystemInfoAction implements CocosGameHandle.GameWujiSystemInfoListener {

    private JSONObject buildSystemInfo() {
        JSONObject info = new JSONObject();
        final WindowManager wm = (WindowManager) AppPathManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        Point size = new Point();
        defaultDisplay.getSize(size);
        Rect rectSize = new Rect();
        defaultDisplay.getRectSize(rectSize);
        // Both sizes come back in pixels and are converted to dp below by two different routes.
        Pair<Integer, Integer> displaySize = AppContext.getInstance().getScreenSize();
        Pair<Integer, Integer> windowSize = AppContext.getInstance().getWindowSize();
        try {
            info.put("brand", android.os.Build.BRAND);
            info.put("model", android.os.Build.MODEL);
            info.put("pixelRatio", metrics.density);
            info.put("devicePixelRatio", metrics.density);
            info.put("screenWidth", DisplayUtils.px2dp(displaySize.first));
            info.put("screenHeight", DisplayUtils.px2dp(displaySize.second));
            // Window size is divided by density and truncated, so 1080 px at density 2.75 gives
            // 392.7 and reports 392.
            int windowWidth = (int) ((float) windowSize.first / metrics.density);
            int windowHeight = (int) ((float) windowSize.second / metrics.density);
            info.put("windowWidth", windowWidth);
            info.put("windowHeight", windowHeight);
            info.put("version", ImageLoader.getVersionName());
            info.put("system", "Android " + android.os.Build.VERSION.RELEASE);
            info.put("platform", "android");
            // Font size setting is always reported as 1.
            info.put("fontSizeSetting", 1);
            info.put("wujiNativeVersion", WujiVersion.getVersion());
            info.put("host", AppPathManager.getHostInfo().getHostName());
            // 单位是dp
            info.put("statusBarHeight", DisplayUtils.px2dp(DisplayUtils.getStatusBarHeight()));
            // 单位是dp
            info.put("navigationBarHeight", DisplayUtils.px2dp(DisplayUtils.getNavigationBarHeight()));
            // The core version falls back to "1.0.0" when the preference has never been written.
            String coreVersion = GlobalPrefs.getInstance().getString("wuji_game_core_version", "1.0.0");
            info.put("coreVersion", coreVersion);
        } catch (JSONException e) {
        }
        return info;
    }

    @Override
    public JSONObject getSystemInfoSync(CocosGameHandle.GameWujiSystemInfoHandle handle) {
        return buildSystemInfo();
    }

    @Override
    public void getSystemInfo(CocosGameHandle.GameWujiSystemInfoHandle handle) {
        JSONObject info = buildSystemInfo();
        handle.onGetSystemInfoSuccess(info);
    }
}
