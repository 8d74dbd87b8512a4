/*
 * Read-only description of the current app, giving its id, name, icon, path, channel and version
 * as strings. It also provides factories for web ad and banner objects that report back through
 * AdCallbacks.
 */
package com.qx.wuji.apps.host.spi;

import com.qx.wuji.apps.ads.webad.WebAd;
import com.qx.wuji.apps.ads.webad.WebAdBanner;
import com.qx.wuji.apps.core.container.AdCallbacks;

public interface AppInfoProvider {

    String getAppId();

    /**
     * 获取小程序名称
     *
     * @return 小程序名称
     */
    String getAppName();

    String getAppIcon();
    String getAppPath();

    /**
     * 获取网页广告对象
     *
     * @param callbacks 广告回调
     * @param appId 小程序id
     * @return 网页广告对象
     */
    WebAd createWebAd(AdCallbacks callbacks, String appId);

    /**
     * Unlike createWebAd, the banner factory takes no app id.
     */
    WebAdBanner createWebAdBanner(AdCallbacks callbacks);

    String getAppChannel();

    String getAppVersion();
}
