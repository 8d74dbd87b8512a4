/*
 * Hosts a full-screen video ad. onCreate looks up an AdSession in AdLoader's static cache using
 * the integer extra "adCode", finishes at once if nothing is cached, and otherwise places a
 * landscape or portrait BaseVideoAdView into the container layout. The activity registers itself
 * as the view's close, event and stats listener. It forwards each VideoPlayListener callback to
 * the session's reward listener, and it adds ad parameters to each stats event before passing it
 * to the session's stats listener. Lifecycle calls and screen on/off broadcasts drive pauseAd and
 * resumeAd through the shared flags resumed and screenOn, and onDestroy removes the cache entry.
 */
package com.qx.wuji.ad.cds.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.qx.wuji.ad.adsdk.R;
import com.qx.wuji.ad.cds.api.AdInfo;
import com.qx.wuji.ad.cds.api.AdViewController;
import com.qx.wuji.ad.cds.api.CloseListener;
import com.qx.wuji.ad.cds.api.DownloadInfo;
import com.qx.wuji.ad.cds.api.EventListener2;
import com.qx.wuji.ad.cds.api.VideoPlayListener;
import com.qx.wuji.ad.cds.gamevideo.BaseVideoAdView;
import com.qx.wuji.ad.cds.gamevideo.LandscapeVideoAdView;
import com.qx.wuji.ad.cds.gamevideo.PortraitVideoAdView;
import com.qx.wuji.ad.cds.impl.AdLoader;
import com.qx.wuji.ad.cds.impl.AdSession;
import com.qx.wuji.ad.cds.request.AdReportUtils;
import com.qx.wuji.ad.cds.utils.DisplayUtils;
import com.qx.wuji.ad.cds.widget.dialog.RewardDialog;

import java.util.HashMap;
import java.util.Map;

public class WkRewardActivity extends Activity implements CloseListener, EventListener2, VideoPlayListener {
    private AdSession adHolder;           // 上下文传递的广告信息
    public RewardDialog rewardDialog;     // 弹窗提示提前关闭观看
    private AdViewController adView;      // 视频广告播放组件
    private boolean resumed;              // 当前界面是否正在前台
    private boolean screenOn = true;      // 当前屏幕是否可见
    private ScreenStateReceiver screenReceiver; // 屏幕状态广播接收
    private VideoPlayListener rewardListener;   // 视频播放回调
    private EventListener2 statsListener;       // 事件行为上报
    private int adCode;                   // 广告缓存key
    /**
     * Set while the early-close dialog is up, so a second back press or close does not open
     * another dialog; both buttons and the dismiss listener clear it.
     */
    private boolean dialogShowing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantern_ad_activity_reward);
        // Defaults to 0 when the extra is absent; the same key is passed to AdLoader.remove in
        // onDestroy.
        adCode = getIntent().getIntExtra("adCode", 0);
        // The cache stores Object values, so the cast expects an AdSession under this key; a
        // missing key gives null, and the activity closes without building a view.
        final AdSession holder = (AdSession) AdLoader.get(adCode);
        if (holder == null) {
            finish();
        } else {
            adHolder = holder;
            rewardListener = holder.getRewardListener();
            statsListener = holder.getStatsListener();
            // Runs only after the session fields are set, because createAdView passes adHolder to
            // the view constructor.
            showAdView();
        }
    }

    /**
     * 组件生命周期实现
     */
    @Override
    protected void onPause() {
        super.onPause();
        // pauseAd runs before resumed is cleared; the screen receiver checks resumed to decide
        // whether a screen-on broadcast may resume playback.
        pauseAd();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the screen off the ad stays paused here; ScreenStateReceiver resumes it on
        // screen-on, because resumed is already true by then.
        if (screenOn) {
            resumeAd();
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only after onVideoPrepared and may already have been cleared by
        // releaseAd, so the null check avoids unregistering it twice.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        AdLoader.remove(adCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to onClose, so the confirmation or reward close runs instead
        // of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * activity显示不同样式广告视图
     */
    public synchronized void showAdView() {
        createAdView();
        adView.release();
    }

    /**
     * 视频播放提前关闭二次确认弹窗
     */
    @Override
    public void onClose() {
        if (dialogShowing) {
            return;
        }
        // 屏幕尺寸
        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this);
        int leftMargin, rightMargin, bottomMargin;
        // Margins are fractions of the screen size. In landscape on a 1920x1080 screen, left and
        // right are (int)(1920*0.275)=528 px and bottom is (int)(1080*0.05)=54 px. In portrait on
        // a 1080-wide screen, the sides are 108 px and the bottom is 0.
        if (isLandscape()) {
            leftMargin = (int) (screenWidth * 0.275f);
            rightMargin = (int) (screenWidth * 0.275f);
            bottomMargin = (int) (screenHeight * 0.05f);
        } else {
            leftMargin = (int) (screenWidth * 0.1f);
            rightMargin = (int) (screenWidth * 0.1f);
            bottomMargin = 0;
        }
        // Playback is paused before either branch, so the dialog's continue button has to call
        // resumeAd to start it again.
        pauseAd();
        // A completed ad closes with complete=true and no prompt.
        if (isAdCompleted()) {
            // 不弹窗直接关闭
            finishReward(true);
        } else {
            // 未播放完成时弹窗确认
            dialogShowing = true;
            // Close reports complete=false and finishes, and continue resumes playback; dismiss
            // only clears the flag and does not resume.
            rewardDialog = new RewardDialog.DialogBuilder(WkRewardActivity.this).setCancelable(true)
                    .setNegativeButton(R.string.lantern_ad_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishReward(false);
                            dialogShowing = false;
                        }
                    })
                    .setMessage(R.string.lantern_ad_dialog_msg_tip)
                    .setPositiveButton(R.string.lantern_ad_continue_watch, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resumeAd();
                            dialogShowing = false;
                        }
                    }).setPositiveButtonColor(R.color.lantern_ad_continue_watch).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    }).setMargins(leftMargin, 0, rightMargin, bottomMargin).show();
        }
    }

    /**
     * 主动关闭Activity，事件上报后执行资源回收
     * @param completed 本次关闭是否实现视频观看*/
    public void finishReward(boolean completed) {
        // The close event is reported first, while adHolder still supplies ad info; then resources
        // are released, the reward listener gets onVideoPause, and the activity finishes.
        final HashMap<String, String> data = new HashMap<>();
        data.put("complete", String.valueOf(completed));
        onEvent("minipro_jlad_close", data);
        releaseAd();
        onVideoPause();
        finish();
    }

    private boolean isAdCompleted() {
        // Delegates to the view, which exists once onCreate has found a session.
        return adView.isCompleted();
    }

    /**
     * 资源回收
     */
    private void releaseAd() {
        // Shared by finishReward and onVideoError; removing the receiver stops a screen-on
        // broadcast from resuming a closing ad, and nulling it lets onDestroy skip it.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (adView != null) {
            adView.onHide();
        }
    }

    private boolean isAdExpired() {
        if (adHolder != null) {
            AdInfo adInfo = adHolder.getAdInfo();
            if (adInfo != null) {
                // getExpired is in seconds, so it is multiplied by 1000 for milliseconds, and 0
                // falls back to one hour. Example: validPeriod 5 gives getExpired 300, so the ad
                // counts as expired 300000 ms after creation.
                long second = adInfo.getExpired() * 1000;
                if (second == 0) {
                    second = 60 * 60 * 1000;
                }
                return System.currentTimeMillis() - adInfo.getCreateTime() >= second;
            }
        }
        // With no session or no ad info, the ad is treated as expired.
        return true;
    }

    /**
     * 广告播放停止事件
     */
    private void pauseAd() {
        // Called from onPause and onClose; the pause reaches the reward listener as
        // onVideoBuffering.
        if (adView != null) {
            adView.showEndCard();
        }
        onVideoBuffering();
    }

    /**
     * 广告播放继续
     */
    private void resumeAd() {
        // While the close dialog is visible, resumes from the lifecycle or a screen-on broadcast
        // are ignored, so the ad stays paused behind it.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            return;
        }
        if (adView != null) {
            adView.onShow();
        }
        // The resume reaches the reward listener as onVideoLoading.
        onVideoLoading();
    }

    /**
     * 可以对不同朝向的视频显示做定义
     */
    private void createAdView() {
        final BaseVideoAdView result;
        // Orientation is read once, when the view is created.
        if (isLandscape()) {
            result = new LandscapeVideoAdView(this, adHolder);
        } else {
            result = new PortraitVideoAdView(this, adHolder);
        }
        // The activity serves as all three listeners, so the view's callbacks come back through
        // onClose, the VideoPlayListener methods and onEvent.
        result.setClickListener(this);
        result.setEventListener(this);
        result.setStatsListener(this);
        adView = result;
        final FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // -1 is MATCH_PARENT for both width and height.
        container.addView(adView.getView(), -1, -1);
    }

    private boolean isFrameEnd() {
        if (adView == null) {
            return false;
        } else {
            // False with no view; otherwise the view's isReady, which onVideoResume reports as
            // endFrame.
            return adView.isReady();
        }
    }

    /**
     * 广告视频引用回调实现
     */
    @Override
    public void onVideoPrepared() {
        // 视频播放开始，注册屏幕状态广播
        if (screenReceiver == null) {
            // The null check keeps a repeated onVideoPrepared from registering a second receiver.
            screenReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
        }
        // show 上报
        adHolder.onFailed("show");
        DownloadInfo downloadController = adHolder.getDownloadController();
        HashMap<String, String> map = new HashMap<>();
        if (downloadController != null) {
            // The raw integer download status is added only when the session has a download
            // controller.
            map.put("status", String.valueOf(downloadController.getDownloadStatus()));
        }
        map.put("success", String.valueOf(true));
        onEvent("minipro_jlad_show", map);
        if (rewardListener != null) {
            rewardListener.onVideoPrepared();
        }
    }

    @Override
    public void onVideoBuffering() {
        if (rewardListener != null) {
            rewardListener.onVideoBuffering();
        }
    }

    @Override
    public void onVideoLoading() {
        if (rewardListener != null) {
            rewardListener.onVideoLoading();
        }
    }

    @Override
    public void onVideoStart() {
        if (rewardListener != null) {
            rewardListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (rewardListener != null) {
            rewardListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        HashMap<String, String> map = new HashMap<>();
        // The finish stats event records whether the view is ready, and it is sent before the
        // reward listener is notified.
        map.put("endFrame", String.valueOf(isFrameEnd()));
        onEvent("minipro_jlad_finish", map);
        if (rewardListener != null) {
            rewardListener.onVideoResume();
        }
    }

    @Override
    public void onVideoError(String code, String msg) {
        // Release comes first so the receiver is gone; then the failed show is reported with its
        // expiry state, the error is forwarded, and the activity closes.
        releaseAd();
        HashMap<String, String> map = new HashMap<>();
        map.put("success", String.valueOf(false));
        map.put("code", code);
        map.put("msg", msg);
        map.put("expire", String.valueOf(isAdExpired()));
        onEvent("minipro_jlad_show", map);
        if (rewardListener != null) {
            rewardListener.onVideoError(code, msg);
        }
        // 自动关闭
        finish();
    }

    @Override
    public void onVideoComplete() {
        if (rewardListener != null) {
            rewardListener.onVideoComplete();
        }
    }

    @Override
    public void onEvent(String event, Map<String, String> data) {
        if (statsListener != null) {
            // A null map is replaced so putAdParams has a map to fill; statsListener is set only
            // together with adHolder, so adHolder is non-null here.
            if (data == null) {
                data = new HashMap<>();
            }
            // 添加广告信息参数
            AdReportUtils.putAdParams(adHolder.getAdInfo(), data);
            statsListener.onEvent(event, data);
        }
    }

    /**
     * 当前播放窗口朝向
     */
    private boolean isLandscape() {
        final Configuration configuration = getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 屏幕状态监听
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on resumes only while the activity is in the foreground; screen-off only
            // records the flag and does not pause here.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
                if (resumed) {
                    resumeAd();
                }
            } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
            }
        }
    }
}
