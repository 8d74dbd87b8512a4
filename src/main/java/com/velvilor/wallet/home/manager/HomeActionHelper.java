/*
 * Turns home-screen events into AnalyticsReporter calls: login state, advert display,
 * application-grid clicks and exposure, and sub-app icon display and clicks. Where no context is
 * passed in, the Application from AppContext serves as the context. Only updateHomeVisibility
 * moves its work to the thread pool; every other method reports on the calling thread.
 * logSubAppShow reads and clears the per-sub-app AdvertCache timestamp that
 * SubAppLauncher.routeSubApp writes under the same id plus "home5.0.3" key.
 */
package com.velvilor.wallet.home.manager;

import android.content.Context;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.bean.SPHomeImageType;
import com.velvilor.wallet.home.bean.SPSubApp;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;

import java.util.List;

public class HomeActionHelper {
    /**
     * Reports either a logged-in count or a not-logged-in user on a pool thread. The context is
     * captured by the task and held until the task runs.
     */
    public static void updateHomeVisibility(final Context context, final boolean hasLogin) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (hasLogin) {
                    AnalyticsReporter.reportLoginUserCount(context);
                } else {
                    AnalyticsReporter.reportNoLoginUser(context);
                }
            }
        });
    }

    /**
     * Flags are checked in priority order: isInMm, then hasClosed, then isOnRedirect. Only the
     * first true flag is reported, and nothing is sent when all three are false. For example, if
     * isInMm and hasClosed are both true, only the first flag string is logged.
     */
    public static void reportAdvertState(Context context, boolean isInMm, boolean isOnRedirect, boolean hasClosed, SPAdvertDetail item) {
        if (isInMm) {
            logAdvertAlternateEvent(context, "\u7ef4\u62a4\u9875", item);
        } else if (hasClosed) {
            logAdvertAlternateEvent(context, "\u9000\u51fa\u5df2\u5c55\u793a", item);
        } else if (isOnRedirect) {
            logAdvertAlternateEvent(context, "\u5df2\u53d1\u751f\u8df3\u8f6c", item);
        }
    }

    /**
     * Reports under AdvertLoader.android11Code. A null detail still sends the report, with empty
     * strings for the image URL, landing URL and ad code.
     */
    public static void logAdvertEvent(Context mContext, String flag, SPAdvertDetail d) {
        AnalyticsReporter.reportResponseUrl(mContext, AdvertLoader.android11Code, flag,
                d != null ? d.getImgUrl() : "", d != null ? d.landingUrl : "",
                d != null ? d.adCode : "");
    }

    /**
     * Same report shape as logAdvertEvent, but under AdvertLoader.android12Code.
     */
    public static void logAdvertAlternateEvent(Context mContext, String flag, SPAdvertDetail d) {
        AnalyticsReporter.reportResponseUrl(mContext, AdvertLoader.android12Code, flag,
                d != null ? d.getImgUrl() : "", d != null ? d.landingUrl : "",
                d != null ? d.adCode : "");
    }

    /**
     * position must be a valid index into elementList, or get throws. The position is sent as a
     * string, and the second text slot is always empty.
     */
    public static void logApplicationClick(List<SPApplicationBean> elementList, int position) {
        AnalyticsReporter.reportButtonDetail(AppContext.getInstance().getApplication(),
                elementList.get(position).elementName, "", position + "", elementList.get(position).iconUrl,
                elementList.get(position).subTitle);
    }

    /**
     * Sends orderBy and the index i as strings, with the element code type in the last slot.
     */
    public static void logApplicationExposure(SPApplicationBean resultObjectElementListBean, int i, String mElementCodeType) {
        AnalyticsReporter.reportButtonEvent(AppContext.getInstance().getApplication(),
                resultObjectElementListBean.elementName,
                String.valueOf(resultObjectElementListBean.orderBy), i + "", resultObjectElementListBean.iconUrl,
                mElementCodeType);
    }

    /**
     * Chooses which icon URL to report from iconShowType, then sends it with the sub-app name,
     * order and position.
     */
    public static void logSubAppShow(SPSubApp subBean, int mPosition) {
        String flags = "";
        if (SPHomeImageType.INDEX_ICON.getType().equals(subBean.iconShowType)) {
            // Same key that SubAppLauncher.routeSubApp stores an open timestamp under when the
            // sub-app is launched.
            String flag = subBean.id + "home5.0.3";
            // When AdvertCache.isNotShownToday is true for this key, the index icon URL is
            // reported and the key's timestamp is cleared. Otherwise the plain icon URL is
            // reported.
            if (AdvertCache.isNotShownToday(flag)) {
                flags = subBean.indexIconUrl;
                AdvertCache.clearTimestamp(flag);
            } else {
                flags = subBean.iconUrl;
            }
        } else if (SPHomeImageType.ACTIVITY_ICON.getType().equals(subBean.iconShowType)) {
            flags = subBean.activityIconUrl;
        } else {
            flags = subBean.iconUrl;
        }
        AnalyticsReporter.reportButtonEvent(AppContext.getInstance().getApplication(),
                subBean.name, subBean.orderBy,
                String.valueOf(mPosition), flags, subBean.subAppTypeUrl);
    }

    /**
     * eventFlag fills the slot that logApplicationClick fills with the icon URL.
     */
    public static void logSubAppEvent(SPSubApp item, int clickPos, String eventFlag) {
        AnalyticsReporter.reportButtonDetail(AppContext.getInstance().getApplication(),
                item.name,
                item.orderBy, clickPos + "", eventFlag, item.subTitle);
    }

}
