/*
 * Runs one rewarded video ad unit from load to close, and reports each step to the listener, to
 * event stats and to tracking. requestAd starts an AdElementLoader, whose onAdLoaded or onError
 * sets the state. showAd then builds a reward view on the UI thread, adds it as a floating view
 * and wires the player, screen and view-state listeners. Taps on the view come back through
 * onAction, which drives the app download. Download progress comes back through onProgress, and a
 * close request comes through onResult. A single int state, using the codes listed at the field,
 * gates every call. closeAd releases the player, the receiver and the listeners and sets state
 * 263.
 */
package com.pelrevan.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;

import com.common.log.AdLogUtils;
import com.qx.wuji.ad.callback.AdCallbacks;
import com.qx.wuji.ad.cds.widget.dialog.RewardDialog;
import com.qx.wuji.ad.entity.AdElementInfo;
import com.qx.wuji.ad.event.AdEventReporter;
import com.qx.wuji.ad.listener.RewardedVideoListener;
import com.qx.wuji.ad.loader.AdElementLoader;
import com.qx.wuji.ad.stats.AdStatsConfig;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.core.fragment.PageRouter;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.env.player.MediaPlayer;
import com.qx.wuji.apps.media.player.MediaPlayerListener;
import com.qx.wuji.apps.media.player.VideoPlayer;
import com.qx.wuji.apps.model.PageParams;
import com.qx.wuji.apps.layout.model.bounds.LayoutBounds;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.apps.runtime.AppContext;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.apps.view.FloatViewManager;
import com.qx.wuji.apps.view.ViewStateListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Registers itself as the loader listener, the view's result, click and countdown callbacks, and
 * the download progress listener, so all of these paths update the same state and adInfo.
 */
public class AdVideoController implements
        AdCallbacks.ResultCallback,
        AdCallbacks.ActionCallback,
        AdElementLoader.AdElementListener,
        DownloadProgressTracker.ProgressListener,
        AbstractRewardAdView.CountdownListener {

    private RewardedVideoListener callback;
    private WujiAdElementInfo adInfo;

    // 256 initial, 257 loading, 258 loaded, 259 load failed, 260 shown, 261 prepared,
    // 262 completed, 263 closed, 264 play error, 265 showing, 272 expired
    private int state = 256;
    /**
     * True while the floating view is shown; a screen-on broadcast resumes playback only when this
     * is set.
     */
    private boolean resumeOnScreenOn;
    /**
     * Guards onResult so that only one confirm dialog exists at a time; either dialog button
     * clears it.
     */
    private boolean dialogShowing;

    private Context mContext;
    private ScreenReceiver screenReceiver;
    private AbstractRewardAdView adView;
    private ViewStateListener viewListener;

    private VideoPlayer videoPlayer;
    /**
     * Kept up to date by ScreenReceiver; the view's onShow resumes playback only while this is
     * true.
     */
    private boolean screenOn = true;
    public RewardDialog dialog;
    public String adUnitId = "";
    private String appSid;

    /**
     * Channel id and name are read once in the constructor and go into the loader and every stats
     * map.
     */
    private int statsChannelId;
    /**
     * Playback position in seconds at the last pause; it is reset to 0 when the player is
     * prepared.
     */
    private int playProgress = 0;
    private String statsChannelName;

    public AdVideoController(String appSid, String adUnitId) {
        mContext = AppPathManager.getContext();
        this.appSid = appSid;
        this.adUnitId = adUnitId;
        this.statsChannelId = AdStatsConfig.getChannelId();
        this.statsChannelName = AdStatsConfig.getChannelName();
    }

    public void setCallback(RewardedVideoListener callback) {
        this.callback = callback;
    }

    public synchronized void requestAd() {
        if (state == 257 || state == 261
                || state == 260 || state == 265) {
            // Ads is loading or appearing
            return;
        }
        // A loaded ad past its lifetime moves to 272 and falls through to a reload whose apply
        // event carries expire=true; a fresh one only triggers onAdReady again.
        boolean expired = false;
        if (state == 258) {
            expired = isExpired();
            if (!expired) {
                notifyReady();
                return;
            }
            state = 272;
        }
        // Only the idle, failed, finished, closed and expired states start a new load; the busy
        // states returned above.
        if (state == 259 || state == 262
                || state == 263 || state == 264
                || state == 256 || state == 272) {
            ActivityTracker tracker = ActivityTracker.get();
            String appKey = tracker != null ? tracker.getAppKey() : "";
            // The app key, appSid and adUnitId must all be non-empty, or error 3010007 is reported
            // and the state stays as it was.
            if (TextUtils.isEmpty(appKey)) {
                reportError("3010007");
                return;
            } else if (TextUtils.isEmpty(appSid)) {
                reportError("3010007");
                return;
            } else if (TextUtils.isEmpty(adUnitId)) {
                reportError("3010007");
                return;
            }
            // State 257 is set before load, so further requestAd calls, which are synchronized,
            // return early until the loader answers.
            state = 257;
            AdElementLoader loader = new AdElementLoader(mContext, statsChannelId, statsChannelName);
            loader.setListener(this);
            loader.load();
            adInfo = null;
            Map<String, String> params = buildStatsParams();
            if (expired) {
                params.put("expire", String.valueOf(true));
            }
            params.remove("action");
            LaunchStatusDelegation.logEvent("minipro_jlad_apply", params);
            return;
        }
    }

    public synchronized void showAd() {
        // The "show" tracking event goes out on every call, including the ones rejected below.
        AdTrackingUtils.reportDc("show", adInfo);
        if (state == 261 || state == 260
                || state == 265) {
            if (callback != null) {
                callback.onError("3010004");
            }
            Map<String, String> params = buildStatsParams();
            params.put("success", String.valueOf(false));
            params.put("state", String.valueOf(state));
            LaunchStatusDelegation.logEvent("minipro_jlad_start", params);
            return;
        }
        // An ad that is not loaded, or has expired, gives onStartError 3010002 without changing
        // state.
        if (state != 258 || isExpired()) {
            if (callback != null) {
                callback.onStartError("3010002");
            }
            return;
        }

        // A loaded ad without a video URL cannot be shown; the start error is reported and the
        // state stays 258.
        if (adInfo != null && TextUtils.isEmpty(adInfo.getVideoUrl())) {
            if (callback != null) {
                callback.onStartError("3010004");
            }
            return;
        }

        if (state != 258) {
            return;
        }
        // State 265 is set before posting to the UI thread, so a repeated showAd in the meantime
        // takes the busy branch above.
        state = 265;

        ImageLoader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoView();
                // An existing floating view with this root is removed first, so adding it does not
                // leave a second copy.
                if (FloatViewManager.containsFloatView(adView.getRootView())) {
                    FloatViewManager.removeFloatView(adView.getRootView());
                }

                boolean added = FloatViewManager.addFloatView(adView.getRootView(), LayoutBounds.getDefault());
                // Only a successful add moves the state to 260 and passes the video URL to the
                // view; if the add fails, the state stays 265.
                if (added) {
                    Map<String, String> params = buildStatsParams();
                    params.put("success", String.valueOf(true));
                    LaunchStatusDelegation.logEvent("minipro_jlad_start", params);
                    AdTrackingUtils.reportDc("inview", adInfo);
                    if (callback != null) {
                        callback.onShowStart();
                    }
                    state = 260;
                    adView.setVideoUrl(adInfo.getVideoUrl());
                    if (callback != null) {
                        callback.onShowSuccess();
                    }
                }
            }
        });
    }

    /**
     * The loader must deliver a WujiAdElementInfo. adInfo and state 258 are set before
     * notifyReady, so a listener that calls showAd from onAdReady sees a loaded ad.
     */
    @Override
    public void onAdLoaded(AdElementInfo data) {
        adInfo = (WujiAdElementInfo) data;
        state = 258;
        notifyReady();

        Map<String, String> params = buildStatsParams();
        params.put("ret_template", adInfo.getType());
        params.put("success", String.valueOf(true));
        params.put("has_video", String.valueOf(!TextUtils.isEmpty(adInfo.getVideoUrl())));
        LaunchStatusDelegation.logEvent("minipro_jlad_receive", params);
    }

    @Override
    public void onError(String code, String msg) {
        // State 259 lets the next requestAd start a fresh load.
        state = 259;
        reportError(code);

        Map<String, String> params = buildStatsParams();
        params.put("success", String.valueOf(false));
        params.put("code", code);
        params.put("msg", msg);
        LaunchStatusDelegation.logEvent("minipro_jlad_receive", params);
    }

    /**
     * Called through the view's result callback. It acts only when a player exists, an activity is
     * current and no dialog is pending: a completed ad closes at once as complete, otherwise
     * playback pauses and the close or continue dialog is built.
     */
    @Override
    public void onResult() {
        if (videoPlayer == null) {
            return;
        }
        AppContext appCtx = AppContext.get();
        WujiAppActivity currentAct = appCtx.getCurrentActivity();
        if (currentAct != null && !dialogShowing) {
            pausePlayback();
            if (isCompleted()) {
                closeAd(true);
            } else {
                dialogShowing = true;
                dialog = new RewardDialog.DialogBuilder(currentAct)
                        .setMessage(R.string.lantern_ad_dialog_msg_tip)
                        .setTitle("提醒")
                        .setNegativeButton(R.string.lantern_ad_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeAd(false);
                                dialogShowing = false;
                            }
                        })
                        .setPositiveButton(R.string.lantern_ad_continue_watch, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumePlayback();
                                dialogShowing = false;
                            }
                        })
                        .create();
            }
        }
    }

    @Override
    public void onAction() {
        // Without a page router, a toast is shown and the method returns before any click is
        // tracked.
        PageRouter pageRouter = AppContext.get().getPageRouter();
        if (pageRouter == null) {
            if (mContext != null) {
                ScreenUtils.makeText(mContext,
                        R.string.wujiapps_open_fragment_failed_toast)
                        .show();
            }
            return;
        }

        if (adInfo != null) {
            // Action type 201 opens the click URL as an adLanding page; type 202 drives the app
            // download.
            if (adInfo.getActionType() == 201) {
                String url = adInfo.getClickUrl();
                PageParams pageParams = PageParams.create(url, url);
                pageRouter.beginPage("adLanding")
                        .setAnimation(PageRouter.ENTER_ANIM, PageRouter.EXIT_ANIM)
                        .add("adLanding", pageParams)
                        .commit();

                LaunchStatusDelegation.logEvent("minipro_jlad_click", buildStatsParams());

            } else if (adInfo.getActionType() == 202) {
                // The status is refreshed first so handleDownloadStatus acts on the real download
                // state; the logged status is the one from before the click.
                AdDownloadHelper.refreshDownloadStatus(adInfo);
                Map<String, String> params = buildStatsParams();
                params.put("click", String.valueOf(true));
                params.put("status", String.valueOf(adInfo.getDownloadStatus()));

                handleDownloadStatus(params);
                LaunchStatusDelegation.logEvent("minipro_jlad_downloadclk", params);
            }
        }
        // The click is tracked whenever a router exists, even when adInfo is null.
        AdTrackingUtils.reportDc("click", adInfo);
    }

    @Override
    public void onProgress(long id, int fileSize, int downloadSize) {
        if (adInfo == null
                || ActivityTracker.get() == null) {
            return;
        }
        // Progress from any other download id is ignored.
        if (id != adInfo.getDownloadId()) {
            return;
        }
        final int oldStatus = adInfo.getDownloadStatus();
        AdDownloadHelper.refreshDownloadStatus(adInfo);
        // Multiplying by 1. avoids integer division: 512 of 2048 gives 0.25, and a file size of 0
        // is shown as complete (1f).
        float progress = fileSize == 0 ? 1f : (float) (downloadSize * 1. / fileSize);
        AdLogUtils.log("onStatus %d", adInfo.getDownloadStatus());
        adView.updateDownloadState(adInfo.getDownloadStatus(), progress);
        // Events fire only when the status changes between calls, so each transition is logged
        // once.
        if (oldStatus != adInfo.getDownloadStatus()) {
            // When the download finishes, handleDownloadStatus runs the install branch with no
            // user tap; click=false tells this apart from a tap.
            if (adInfo.getDownloadStatus() == 4) {
                Map<String, String> params = buildStatsParams();
                LaunchStatusDelegation.logEvent("minipro_jlad_downloadfinish", params);
                AdTrackingUtils.reportDc("downloaded", adInfo);
                params.put("click", String.valueOf(false));
                params.put("status", String.valueOf(adInfo.getDownloadStatus()));
                handleDownloadStatus(params);
                LaunchStatusDelegation.logEvent("minipro_jlad_downloadclk", params);
            } else if (adInfo.getDownloadStatus() == 5) {
                Map<String, String> params = buildStatsParams();
                try {
                    AdTrackingUtils.reportDc("installed", adInfo);
                    PackageManager pm = AppPathManager.getContext().getPackageManager();
                    String installerPackageName = pm.getInstallerPackageName(adInfo.getPackageName());
                    params.put("installer", installerPackageName);
                } catch (Exception e) {
                    // do nothing
                }
                LaunchStatusDelegation.logEvent("minipro_jlad_installsucc", params);
            }
        }
    }

    /**
     * Each click moves the download one step based on the current status, then redraws the view's
     * button with progress 0.
     */
    private void handleDownloadStatus(Map<String, String> params) {
        switch (adInfo.getDownloadStatus()) {
            case 1:
                AdDownloadHelper.startDownload(adInfo);
                // The progress listener is registered only when the manager returned an id, and
                // result records 1 or 0 accordingly.
                if (adInfo.getDownloadId() > 0) {
                    DownloadProgressTracker.getInstance().putProgressListener(adInfo.getDownloadId(), this);
                    params.put("result", "1");
                } else {
                    params.put("result", "0");
                }
                AdTrackingUtils.reportDc("downloading", adInfo);
                break;
            case 2:
                // A click while status is 2 cancels the download through the helper and marks the
                // info 3, so the next click takes the resume branch.
                AdDownloadHelper.cancelDownload(adInfo);
                adInfo.setDownloadStatus(3);
                break;
            case 3:
                // The info is set to 2 right away; the next refresh replaces it with what the
                // manager reports.
                AdDownloadHelper.resumeDownload(adInfo);
                adInfo.setDownloadStatus(2);
                break;
            case 4:
                // && short-circuits, so the installer is called only when the MD5 matches, or none
                // is given, and the file exists; otherwise status 1 makes the next click download
                // again.
                boolean install = matchesAppMd5(adInfo.getDownloadPath(), adInfo.getAppMd5())
                        && AdDownloadHelper.installApk(adInfo.getDownloadPath());
                if (!install) {
                    params.put("result", "0");
                    adInfo.setDownloadStatus(1);
                } else {
                    params.put("result", "1");
                }
                break;
            case 5:
                try {
                    // Launches the installed app; a missing launch intent or a failed start is
                    // swallowed.
                    Intent launchIntentForPackage = mContext.
                            getPackageManager().getLaunchIntentForPackage(adInfo.getPackageName());
                    mContext.startActivity(launchIntentForPackage);
                } catch (Exception e) {
                    // do nothing
                }
                break;
        }
        adView.updateDownloadState(adInfo.getDownloadStatus(), 0f);
    }

    private void closeAd(boolean completed) {
        // Duration and position stay 0 unless both a listener and a player exist; the listener
        // receives isCompleted() rather than the argument.
        int duration = 0;
        int position = 0;
        if (callback != null && videoPlayer != null) {
            duration = videoPlayer.getDuration();
            position = videoPlayer.getCurrentPosition();
            callback.onClose(isCompleted());
        }
        Map<String, String> params = buildStatsParams();
        params.put("duration", String.valueOf(duration));
        params.put("position", String.valueOf(position));
        params.put("adTime", String.valueOf(adView.getCountdownSeconds()));
        params.put("complete", String.valueOf(completed));
        LaunchStatusDelegation.logEvent("minipro_jlad_close", params);
        releaseResources();
        // State 263 is set only after every resource has been released.
        state = 263;
    }

    private boolean isCompleted() {
        // The player must be non-null; a finished video or state 262 (from the countdown or from
        // completion) both count as complete.
        return videoPlayer.isEnded() || state == 262;
    }

    private static boolean matchesAppMd5(Uri path, String expected) {
        // An empty expected value skips the check and passes, while a missing path fails.
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        if (path == null || path.getPath() == null) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path.getPath());
            byte[] buf = new byte[8192];
            int n;
            // The file is read in 8192-byte chunks; the digest becomes lowercase hex and is
            // compared to the trimmed expected value ignoring case, and any read or algorithm
            // failure gives false.
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    private void releaseResources() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.onDestroy();
        }
        if (screenReceiver != null) {
            // The receiver and the view listener are set to null after removal, so the next
            // showVideoView and onPrepared register them again.
            mContext.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (adView != null) {
            adView.onHide();
            adView.getRootView().setAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.ng_game_ad_close));

            FloatViewManager.removeFloatView(adView.getRootView());
        }
        if (viewListener != null) {
            FloatViewManager.removeListener(viewListener);
            viewListener = null;
        }

        // Removing this from the tracker stops progress callbacks reaching a closed ad.
        DownloadProgressTracker.getInstance().removeProgressListener(this);
    }

    private boolean isExpired() {
        // With no ad the result is expired. getExpired is in seconds, and 0 means one hour: for
        // example 1800 gives 1,800,000 ms, and the ad expires once that much time has passed since
        // its create time.
        boolean expired = true;
        if (adInfo != null) {
            long delay = adInfo.getExpired() * 1000;
            if (delay == 0) {
                delay = 60 * 60 * 1000;
            }
            expired = System.currentTimeMillis() - adInfo.getCreateTime() >= delay;
        }
        return expired;
    }

    private int getProgress() {
        int progress = 0;
        if (videoPlayer != null) {
            // Milliseconds become whole seconds, so 12500 gives 12; with no player the result is
            // 0.
            progress = videoPlayer.getCurrentPosition() / 1000;
        }
        return progress;
    }

    private void notifyReady() {
        if (callback != null) {
            callback.onAdReady();
        }
        // Readiness is reported as event 16, and errors below as event 17 with their code.
        AdEventReporter.getInstance().report(16, "");
    }

    private void reportError(String code) {
        if (callback != null) {
            callback.onError(code);
        }
        AdEventReporter.getInstance().report(17, code);
    }

    private void pausePlayback() {
        // Pauses only a playing video, and records the position in seconds for stats.
        if (videoPlayer != null && adView != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            adView.onPause();
            playProgress = getProgress();
        }
    }

    private void resumePlayback() {
        if (videoPlayer != null && adView != null) {
            // No resume while the confirm dialog is up, or when the video is already playing or
            // has ended.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (videoPlayer.isPlaying()
                    || videoPlayer.isEnded()) {
                return;
            }
            videoPlayer.resume();
            adView.onResume();
        }
    }

    private void reportStartError(String code) {
        if (callback != null) {
            callback.onError(code);
        }
        Map<String, String> params = buildStatsParams();
        params.put("success", String.valueOf(false));
        // The current state is logged before it is replaced by 264.
        params.put("state", String.valueOf(state));
        params.put("code", code);
        params.put("expire", String.valueOf(isExpired()));
        LaunchStatusDelegation.logEvent("minipro_jlad_start", params);
        state = 264;
    }

    private void showVideoView() {
        // Runs on the UI thread from showAd and needs a non-null adInfo; the refresh lets the new
        // view show the current download state.
        AdDownloadHelper.refreshDownloadStatus(adInfo);

        Map<String, String> params = buildStatsParams();
        params.put("status", String.valueOf(adInfo.getDownloadStatus()));
        params.put("success", String.valueOf(true));
        LaunchStatusDelegation.logEvent("minipro_jlad_show", params);

        // RewardAdLandView is used when FloatViewManager.isEnabled() returns true, otherwise
        // RewardAdPortView.
        if (FloatViewManager.isEnabled()) {
            adView = new RewardAdLandView(mContext, adInfo);
        } else {
            adView = new RewardAdPortView(mContext, adInfo);
        }
        // The casts select which interface each setter receives, since this class implements
        // several of them.
        adView.setActionListener((AdCallbacks.ResultCallback) this);
        adView.setClickCallback((AdCallbacks.ActionCallback) this);
        adView.setCountdownListener((AbstractRewardAdView.CountdownListener) this);

        videoPlayer = adView.getPlayer();
        videoPlayer.setListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (videoPlayer != null) {
                    // Once prepared, the video is muted, the state becomes 261 and the screen
                    // receiver is registered, once per show thanks to the null check.
                    videoPlayer.setMuted(true);
                }
                if (adView != null) {
                    adView.updateDuration();
                }
                state = 261;
                playProgress = 0;
                if (adView != null) {
                    adView.onShow();
                }
                if (screenReceiver == null) {
                    screenReceiver = new ScreenReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    mContext.registerReceiver(screenReceiver, intentFilter);
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On a player error, resources are released and 3010001 is reported, leaving state
                // 264; returning true marks the error as handled.
                releaseResources();
                reportStartError("3010001");
                return true;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // State 262 makes isCompleted true, so a later close counts as complete.
                state = 262;

                Map<String, String> params = buildStatsParams();
                params.put("endFrame", String.valueOf(adView.hasEndFrameCover()));
                LaunchStatusDelegation.logEvent("minipro_jlad_finish", params);
                if (adView != null) {
                    adView.onComplete();
                }
            }
        });

        // The view-state listener is added once: showing resumes playback only while the screen is
        // on, and hiding pauses it.
        if (viewListener == null) {
            viewListener = new ViewStateListener() {
                @Override
                public void onShow() {
                    resumeOnScreenOn = true;
                    if (screenOn) {
                        resumePlayback();
                        checkInstallOnResume();
                    }
                }

                @Override
                public void onHide() {
                    resumeOnScreenOn = false;
                    pausePlayback();
                }
            };
            FloatViewManager.addListener(viewListener);
        }

        adView.getRootView().setAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.ng_game_ad_open));
    }

    @Override
    public void onCountdownFinished() {
        // The countdown reaching zero marks the ad complete even if the video is still playing.
        state = 262;
    }

    private void checkInstallOnResume() {
        // Only download ads (type 202) are checked; if the refreshed status is unchanged, nothing
        // is logged or redrawn.
        if (adInfo == null)
            return;
        if (adInfo.getActionType() != 202)
            return;
        int oldStatus = adInfo.getDownloadStatus();
        AdDownloadHelper.refreshDownloadStatus(adInfo);
        if (oldStatus == adInfo.getDownloadStatus()) {
            return;
        }
        if (adInfo.getDownloadStatus() == 5) {
            Map<String, String> params = buildStatsParams();
            try {
                AdTrackingUtils.reportDc("installed", adInfo);
                PackageManager pm = AppPathManager.getContext().getPackageManager();
                String installerPackageName = pm.getInstallerPackageName(adInfo.getPackageName());
                params.put("installer", installerPackageName);
            } catch (Exception e) {
                // do nothing
            }
            LaunchStatusDelegation.logEvent("minipro_jlad_installsucc", params);
        }
        adView.updateDownloadState(adInfo.getDownloadStatus(), 0f);
    }

    private Map<String, String> buildStatsParams() {
        // dlUrl and pkg are added only for download ads (type 202), on top of the channel base
        // params, adUnitId and appSid.
        Map<String, String> params = LaunchStatusDelegation.buildParams(statsChannelId, statsChannelName);
        params.put("adUnitId", adUnitId);
        params.put("appSid", appSid);
        if (adInfo != null) {
            params.put("adId", adInfo.getAdId());
            params.put("action", String.valueOf(adInfo.getActionType()));
            if (adInfo.getActionType() == 202) {
                params.put("dlUrl", adInfo.getDlUrl());
                params.put("pkg", adInfo.getPackageName());
            }
        }
        return params;
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until a player exists; screen-on resumes playback only if the
            // view was last shown, and screen-off only clears screenOn.
            if (videoPlayer != null) {
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                    screenOn = true;
                    if (resumeOnScreenOn) {
                        resumePlayback();
                    }
                } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                    screenOn = false;
                }
            }
        }
    }
}
