package com.velvilor.wallet.home.advert;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.async.JsonCallback;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.advert.cache.AdvertStore;
import com.velvilor.wallet.home.advert.widget.AdvertListener;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.request.AdAllRequest;
import com.velvilor.wallet.home.request.AdContentsRequest;
import com.velvilor.wallet.home.response.SPAdvertContentsResp;
import com.velvilor.wallet.home.response.SPAdvertDetailResp;
import com.velvilor.wallet.home.response.SPAdvertSwitchResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The client calls this class to load ads.
 */
public class AdvertLoader {

    /** Ad position codes */
    public static final String android11Code = PackageChecker.isChatHostApp() ? "LXandroid_11" : "android_11";
    /**
     * Each code is chosen once, when the class is initialised. AdvertStore compares codes with
     * equals against these same constants, so both sides must keep using them.
     */
    public static final String android12Code = PackageChecker.isChatHostApp() ? "LXandroid_12" : "android_12";
    public static final String android13Code = PackageChecker.isChatHostApp() ? "LXandroid_13" : "android_13";
    public static final String android14Code = PackageChecker.isChatHostApp() ? "LXandroid_14" : "android_14";
    public static final String android15Code = PackageChecker.isChatHostApp() ? "LXandroid_15" : "android_15";
    public static final String android16Code = PackageChecker.isChatHostApp() ? "LXandroid_16" : "android_16";
    public static final String android17Code = PackageChecker.isChatHostApp() ? "LXandroid_17" : "android_17";
    public static final String android18Code = PackageChecker.isChatHostApp() ? "LXandroid_18" : "android_18";
    public static final String android19Code = PackageChecker.isChatHostApp() ? "LXandroid_19" : "android_19";
    public static final String android20Code = PackageChecker.isChatHostApp() ? "LXandroid_20" : "android_20";

    public boolean hasPrimaryAd = false; // Whether there is own ad
    public boolean hasSecondaryAd = false; // Whether the android11Code ad may be shown

    private long netResponseTime;

    /** Context at the call */
    private Context context;
    private long startTime;
    private AdvertListener listener;
    private String adCode;

    public AdvertLoader(Context context, AdvertListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Loads the advertising switch.
     * The cached switch is used while it is less than an hour old, otherwise the switch is requested from the network.
     * @param adCode Entry type, checked before the own ad is requested; empty means own.
     * @param startTime Time the home page was entered, for the timing log;
     */
    public void loadSwitch(String adCode, long startTime){
        // On a restricted app or a null context nothing is loaded and the listener is never
        // called.
        if(PackageChecker.isOtherChatHostApp() || context == null){
            return;
        }
        // These are kept in fields because the asynchronous callbacks read them later. A second
        // call before those callbacks run overwrites them.
        this.adCode = adCode;
        this.startTime = startTime;

        AdAllRequest request = new AdAllRequest();
        request.setCustomCacheFilename(AdvertCache.KEY_SWITCH);

        // The cache call reads the switch saved under KEY_SWITCH. If it cannot be read, onError
        // falls back to the network.
        request.buildCacheCall().enqueue(new JsonCallback<SPAdvertSwitchResp>() {
            @Override
            public void onSuccess(@NonNull SPAdvertSwitchResp response, Object tag) {
                handleSwitch(response, tag);
            }

            public void handleSwitch(@NonNull SPAdvertSwitchResp resp, Object tag) {
                // one hour
                if (AdvertCache.isExpired(AdvertCache.KEY_SWITCH, 3600000L)) {
                    requestSwitchFromNet();
                } else {
                    dispatchSwitch(resp, false);
                }
            }

            @Override
            public void onError(@NonNull ErrorInfo error, Object tag) {
                requestSwitchFromNet();
            }
        });
    }

    /**
     * Request to advertise the switch
     */
    private void requestSwitchFromNet() {
        if (context == null) {
            return;
        }

        final long requestTime = System.currentTimeMillis();
        Logger2.debug("--->>>time","1.进首页到开始请求广告开关的耗时:" + (requestTime - startTime));
        AdAllRequest request = new AdAllRequest();

        // memberId is sent only when a user is logged in.
        LoginResult userInfo = ServiceManager.getInstance().getAuthService().getUserInfo();
        if (userInfo != null) {
            request.addParam("memberId", userInfo.getMemberId());
        }
        request.setCustomCacheFilename(AdvertCache.KEY_SWITCH);

        request.buildNetCall().enqueue(new GenericNetCallback<SPAdvertSwitchResp>() {
            @Override
            public void onSuccess(@NonNull SPAdvertSwitchResp response, Object tag) {

                handleSwitchResponse(response, tag);
            }

            public void handleSwitchResponse(@NonNull SPAdvertSwitchResp resp, Object tag) {
                netResponseTime = System.currentTimeMillis(); Logger2.debug("--->>>time", "2.请求广告开关接口的耗时(OK):" + (netResponseTime - requestTime));
                AdvertStore.reportSwitchLoad(context, requestTime, resp);
                // Only a successful switch is timestamped, saved and dispatched. After a failure
                // the old timestamp stays, so the next load tries the network again. The timing
                // report is sent in either case.
                if (resp.isSuccessful()) {
                    AdvertStore.saveSwitchTime(requestTime);
                    AdvertCache.saveObject(context, AdvertCache.KEY_SWITCH, resp);

                    dispatchSwitch(resp, true);
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                // Login-expired codes return false and skip the timing log. All other errors log
                // the time and return true.
                if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    return false;
                } else {
                    netResponseTime = System.currentTimeMillis(); Logger2.debug("--->>>time", "2.请求广告开关接口的耗时(Err):" + (netResponseTime - requestTime));
                    return true;
                }
            }
        });
    }

    /**
     * Determines from the switch which ad contents are needed.
     * When the switch was updated all of them are requested again,
     * otherwise cached ads are passed on and only the missing ones are requested.
     * @param resp Advertising switch
     * @param updated Whether to update network data:
     * true: use new data, followed by processing cache data;
     * false: Continue to use the old data
     */
    private void dispatchSwitch(SPAdvertSwitchResp resp, boolean updated) {
        if (context == null) {
            return;
        }

        List<String> needRequest = new ArrayList<>();

        // Own ad, limited by the entry type and the show limits
        if (AdvertStore.hasSwitch(resp, android12Code) && AdvertStore.canShowOwn(context, resp, adCode)) {
            hasPrimaryAd = true;
            needRequest.add(android12Code);
        }

        if (AdvertStore.hasSwitch(resp, android13Code)) {
            needRequest.add(android13Code);
        }

        if (AdvertStore.hasSwitch(resp, android14Code)) {
            needRequest.add(android14Code);
        }

        // Limited by the show limits
        if (AdvertStore.hasSwitch(resp, android11Code) && AdvertStore.canShowSecondary(context, resp)) {
            // The same as hasPrimaryAd: it is set when the request is queued and is never reset by
            // this class.
            hasSecondaryAd = true;
            needRequest.add(android11Code);
        }

        if (AdvertStore.hasSwitch(resp, android20Code)) {
            needRequest.add(android20Code);
        }

        // The order of needRequest sets both the order of the adCodes parameter and the order in
        // which cached ads reach the listener.
        if (needRequest.size() > 0) {
            List<String> finalAdCodes = new ArrayList<>();
            for(String code : needRequest){
                // With a fresh switch, every switched-on code is requested again even if
                // loadDetail would still return a fresh cached ad.
                if(updated){// If the advertising switch has been updated, then all the corresponding content of the switch on will be updated, (here will not consider any local cache)
                    finalAdCodes.add(code);
                    continue;
                }

                // If you can use the local cache
                SPAdvertDetail ad = AdvertStore.loadDetail(context, code); // Read ad from cache
                if(ad == null){
                    finalAdCodes.add(code);
                }else{//To display from cache,
                    // Cached ads reach the listener at once, within this call, before any ad
                    // loaded from the network.
                    notifyListener(ad);
                }
            }

            if(finalAdCodes.size() > 0){
                // Request the details of these codes from the network and pass them to the listener
                requestAdvertDetails(finalAdCodes);
            }
        }
    }

    /**
     * Get advertising data according to ad code, when the cached switch is still valid and has the code on
     */
    public void loadAdvertByCode(String adCode){
        // This only works from a cached switch saved less than 60 minutes ago and containing this
        // code. A missing or expired switch does nothing and never asks the network for the
        // switch. The show limits are not checked here.
        if(PackageChecker.isOtherChatHostApp() || context == null){
            return;
        }
        AdAllRequest request = new AdAllRequest();
        request.setCustomCacheFilename(AdvertCache.KEY_SWITCH);

        request.buildCacheCall().enqueue(new JsonCallback<SPAdvertSwitchResp>() {
            @Override
            public void onSuccess(@NonNull SPAdvertSwitchResp response, Object tag) {
                handleSwitch(response, tag);
            }

            public void handleSwitch(@NonNull SPAdvertSwitchResp resp, Object tag) {
                // one hour
                if (!AdvertCache.isExpired(AdvertCache.KEY_SWITCH, 3600000L)) {
                    // This reads the adCode parameter, not the field, and loadAdvertByCode never
                    // updates the field.
                    if (resp != null && AdvertStore.hasSwitch(resp, adCode)) {
                        SPAdvertDetail ad = AdvertStore.loadDetail(context, adCode);
                        if(ad == null){
                            List<String> finalAdCodes = new ArrayList<>();
                            finalAdCodes.add(adCode);
                            requestAdvertDetails(finalAdCodes);
                        }else {
                            notifyListener(ad);
                        }
                    }
                }
            }

            @Override
            public void onError(@NonNull ErrorInfo error, Object tag) {
            }
        });
    }

    /**
     * Request advertising data
     */
    private void requestAdvertDetails(final List<String> adCodes) {
        if (context == null || adCodes == null || adCodes.size() < 1) {
            return;
        }

        final long requestTime = System.currentTimeMillis();
        // Exposure is reported for each code before the request is sent, so it is counted even
        // when the request fails.
        AdvertStore.reportExposure(context, adCodes);

        AdContentsRequest request = new AdContentsRequest();
        // Codes are joined with commas, for example [android_12, android_13] becomes
        // "android_12,android_13".
        request.addParam("adCodes", AdvertStore.joinCodes(adCodes));
        request.addParam("reTjVersion", "A");

        LoginResult userInfo = ServiceManager.getInstance().getAuthService().getUserInfo();
        if (userInfo != null) {
            request.addParam("memberId", userInfo.getMemberId());
        }
        request.setCustomCacheFilename(AdvertCache.KEY_DETAIL);

        request.buildNetCall().enqueue(new GenericNetCallback<SPAdvertContentsResp>() {
            @Override
            public void onSuccess(@NonNull SPAdvertContentsResp response, Object tag) {
                handleContents(response, tag);
            }

            public void handleContents(@NonNull SPAdvertContentsResp resp, Object tag) {
                AdvertStore.reportContents(context, adCodes, resp);

                if (resp.isSuccessful()) {
                    // Only the first ad of each position is cached and passed on; further ads in
                    // the list are ignored.
                    if(resp.contents != null && resp.contents.size() > 0) {
                        // Cache and pass on the first ad of each position one by one
                        for(SPAdvertDetailResp detail : resp.contents){
                            if(detail != null && detail.ads != null && detail.ads.size() > 0) {
                                // Enter the advertising data cache
                                if(android12Code.equals(detail.ads.get(0).adCode)){
                                    AdvertCache.saveObject(context, "enter_advert_cache"+AdvertCache.KEY_SUFFIX_EXTEND, detail.ads.get(0));
                                }

                                // This is saved under the ad's own adCode, not detail.adCode.
                                // loadDetail finds it only if the two match.
                                AdvertStore.saveDetail(context, detail.ads.get(0));

                                if(detail.adCode.equals(android12Code)){
                                    Logger2.debug("jdoe", "插屏新请求的地址" + detail.ads.get(0).getImgUrl());
                                }
                                notifyListener(detail.ads.get(0));

                                AdvertStore.reportAdvertDetail(context, detail.ads.get(0), requestTime, "SUCCESS");
                            }
                        }
                    }else{
                        // An empty contents list is reported once with no ad code, not once per
                        // requested code.
                        AdvertStore.reportAdvertDetail(context, null, requestTime, "SUCCESS");
                    }
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    return false;
                } else {
                    AdvertStore.reportAdvertRequest(context, adCodes, requestTime, "FAIL");

                    return true;
                }
            }
        });
    }

    /**
     * Pass updated advertising data to the listener
     */
    private void notifyListener(SPAdvertDetail advert) {
        // Each ad is passed with its own adCode, so the listener can tell positions apart.
        if (listener != null) {
            listener.onAdvertLoaded(advert.adCode, advert);
        }
    }
}
