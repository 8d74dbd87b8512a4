/*
 * Drives a full-screen rewarded video ad: a subclass inflates the layout, this class binds its
 * views, plays the ad video and runs a countdown ring, then swaps the bottom banner for an end
 * frame and a close button. A Handler reposts a progress runnable every 100 ms from preparation
 * until the countdown runs out; the countdown length is capped by the ad's award countdown. Clicks
 * on the banner or end frame record touch coordinates, then open a deep link or URL, or fetch
 * download info and start a download. Download callbacks from the session relabel the action
 * button through one status switch.
 */
package com.qx.wuji.ad.cds.gamevideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.helper.NetworkHelper;
import com.qx.wuji.ad.adsdk.R;
import com.qx.wuji.ad.cds.api.AdInfo;
import com.qx.wuji.ad.cds.api.DownloadInfo;
import com.qx.wuji.ad.cds.api.VideoEventListener;
import com.qx.wuji.ad.cds.api.CloseListener;
import com.qx.wuji.ad.cds.base.StatsListener;
import com.qx.wuji.ad.cds.api.VideoPlayListener;
import com.qx.wuji.ad.cds.api.AdViewController;
import com.qx.wuji.ad.cds.lifecycle.ActivityTracker;
import com.qx.wuji.ad.cds.macro.MacroHolder;
import com.qx.wuji.ad.cds.macro.MacroProvider;
import com.qx.wuji.ad.cds.macro.MacroUtils;
import com.qx.wuji.ad.cds.macro.SizeInfo;
import com.qx.wuji.ad.cds.macro.VideoInfo;
import com.qx.wuji.ad.cds.http.HttpClient;
import com.qx.wuji.ad.cds.http.ResponseHandler;
import com.qx.wuji.ad.cds.impl.AdSession;
import com.qx.wuji.ad.cds.utils.AdConfigUtils;
import com.qx.wuji.ad.cds.utils.DisplayUtils;
import com.qx.wuji.ad.cds.widget.AdImageView;
import com.qx.wuji.ad.cds.widget.CircleTextProgressbar;
import com.qx.wuji.ad.cds.widget.videoplayer.SwanVideoView;
import com.qx.wuji.ad.cds.widget.videoplayer.callback.VideoPlayerCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseVideoAdView implements VideoEventListener, AdViewController {

    private final int defaultDuration = 10000;
    private ImageView logoView;
    private LinearLayout volumeCloseLayout;
    private ImageView volumeButton;
    private TextView closeAdView;
    private RelativeLayout bannerLayout;
    private RelativeLayout endFrameLayout;
    private RelativeLayout rewardLayout;
    private View rootView;
    /**
     * Public so subclasses can inflate their layout with it in createView.
     */
    public Context mContext;

    private CircleTextProgressbar progressBar;
    /**
     * Bound to the looper of the thread that builds this view; it only carries the progress ticks.
     */
    private final Handler handler = new Handler();

    private View downloadButton;
    private TextView downloadText;
    private View downloadProgressView;

    private SwanVideoView videoView;

    private CloseListener clickListener;
    private VideoPlayListener eventListener;
    private StatsListener statsListener;

    /**
     * Holds the screen size plus the last down and up touch points on an action view;
     * replaceMacros substitutes these into click and download URLs.
     */
    private SizeInfo touchTrack = new SizeInfo();
    /**
     * Playback stats filled when playback starts and ends, then sent with the videoE event.
     */
    private VideoInfo videoStats = new VideoInfo();

    public int screenWidth;
    public int screenHeight;
    /**
     * Playback length in ms, set when the video is prepared and lowered by getRemainingSeconds to
     * the award countdown; it is 0 until then.
     */
    private int duration;
    /**
     * True once the action views are bound in the end frame; status 1 shows a download icon only
     * then.
     */
    private boolean coverShown;
    /**
     * Set when the countdown runs out, which makes isCompleted true even if the video keeps
     * playing.
     */
    private boolean finished = false;
    private AdSession adSession;
    private Resources mResources;

    /**
     * Ticks the countdown ring every 100 ms. It reads the remaining seconds first, because
     * getRemainingSeconds may cap duration before duration is used below.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int remaining = getRemainingSeconds();

            // The position is pushed one second ahead and capped, so the ring reaches its end on
            // the last tick; e.g. duration 15000 and position 14200 give current 15000, and the
            // loop stops.
            int current = videoView.getCurrentPosition() + 1000;
            current = Math.min(current, duration);

            progressBar.updateProgress(current + remaining, current);
            progressBar.setText(String.valueOf(remaining));

            if (current < duration) {
                handler.postDelayed(progressRunnable, 100);
            } else {
                // A zero duration, e.g. from an award countdown of 0, stops the loop without
                // marking the countdown finished.
                if (duration > 0) {
                    onCountdownFinished();
                    if (eventListener != null) {
                        eventListener.onVideoComplete();
                    }
                }
            }
        }
    };

    /**
     * mContext and the screen size must be set before initViews, since initViews calls the
     * subclass's createView, which inflates with mContext.
     */
    public BaseVideoAdView(Context context, AdSession adSession) {
        mContext = context;
        this.adSession = adSession;
        screenWidth = DisplayUtils.getScreenWidth(mContext);
        screenHeight = DisplayUtils.getScreenHeight(mContext);
        mResources = mContext.getResources();
        // Touch macros start with the full screen as both the requested and the actual size.
        this.touchTrack.reqWidth = screenWidth;
        this.touchTrack.reqHeight = screenHeight;
        this.touchTrack.width = screenWidth;
        this.touchTrack.height = screenHeight;
        initViews();
    }

    private void initViews() {
        rootView = createView();
        // One full-screen params object sizes both the root and the video view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,
                screenHeight);
        rootView.setLayoutParams(params);

        rewardLayout = (RelativeLayout) rootView.findViewById(R.id.reward_relative);
        videoView = (SwanVideoView) rootView.findViewById(R.id.video_view);
        videoView.setLayoutParams(params);

        progressBar = (CircleTextProgressbar) rootView.findViewById(R.id.progress);
        // The ring stays hidden until the video is prepared.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setOutLineColor(mResources.getColor(R.color.lantern_ad_out_line_color));
        progressBar.setProgressColor(mResources.getColor(R.color.lantern_ad_progress_color));
        progressBar.setProgressLineWidth(DisplayUtils.dpToPx(mContext, 2.0f));
        progressBar.setTextColor(mResources.getColor(R.color.lantern_ad_progress_text_color));
        progressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);

        volumeCloseLayout = (LinearLayout) rootView.findViewById(R.id.vol_clo);
        volumeButton = (ImageView) rootView.findViewById(R.id.volume);
        closeAdView = (TextView) rootView.findViewById(R.id.close_ad);

        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner);
        endFrameLayout = (RelativeLayout) rootView.findViewById(R.id.end_frame);
        logoView = (ImageView) rootView.findViewById(R.id.iv_logo_ad);

        bindListeners();

        videoView.setVideoPlayerCallback(new VideoPlayerCallback() {
            @Override
            public void onStart() {
                // Duration is kept in ms and the stats in seconds; the other fields take fixed
                // codes.
                videoStats.videoTime = getDuration() / 1000;
                videoStats.beginTime = 0;
                videoStats.playFirstFrame = true;
                videoStats.scene = 2;
                videoStats.type = 1;
                videoStats.behavior = 1;
                videoStats.status = 0;
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onEnd() {
                // The end position is recorded in seconds before the event is sent and the end
                // state is shown.
                videoStats.endTime = getCurrentPosition() / 1000;
                adSession.onEvent("videoE", videoStats);

                BaseVideoAdView.this.onVideoEnded();
                if (eventListener != null) {
                    eventListener.onVideoResume();
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onError(int what, int extra, String info) {
                if (eventListener != null) {
                    // The player's what code becomes the error code; extra and info go into the
                    // message.
                    eventListener.onVideoError(String.valueOf(what),
                            String.format("extra: %d, info: %s", extra, info));
                }
            }

            @Override
            public void onPrepared() {
                // Playback starts unmuted, and setMuted keeps the volume icon in step with the
                // player.
                setMuted(false);
                BaseVideoAdView.this.onVideoPrepared();
                if (eventListener != null) {
                    eventListener.onVideoPrepared();
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Listens for mute and close clicks and registers with the session for its download callbacks;
     * onHide undoes the registration.
     */
    private void bindListeners() {
        // Returning true consumes every touch on the reward layout so it never reaches the views
        // below it.
        rewardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隔离布局
                return true;
            }
        });
        volumeButton.setOnClickListener(muteClickListener);
        closeAdView.setOnClickListener(closeClickListener);
        adSession.addListener(this);
    }

    /**
     * Toggles mute from the player's current state rather than from a stored flag.
     */
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null) {
                if (videoView.isMuted()) {
                    setMuted(false);
                } else {
                    setMuted(true);
                }
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClose();
            }
        }
    };

    public void setClickListener(CloseListener listener) {
        this.clickListener = listener;
    }

    public void setEventListener(VideoPlayListener listener) {
        this.eventListener = listener;
    }

    public void setStatsListener(StatsListener listener) {
        this.statsListener = listener;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void release() {
        playVideo(adSession.getAdInfo().getVideoUrl());
    }

    public void playVideo(String path) {
        if (videoView != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    /**
     * Clears anything queued on the handler first so only one tick chain runs, then posts the
     * first tick at once.
     */
    private void startProgressUpdates() {
        if (progressBar != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(progressRunnable, 0);
        }
    }

    private void stopProgressUpdates() {
        if (progressBar != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The first tick is posted, not run here, so on the handler's thread it runs after duration is
     * read below. The ring's time and the banner with its open animation are set up only on the
     * first prepare, because later calls find them already visible.
     */
    public void onVideoPrepared() {
        startProgressUpdates();

        duration = videoView.getDuration();
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            // The ring gets the video's own length, before any cap by the award countdown.
            progressBar.setTimeMillis(duration);
        }

        if (volumeCloseLayout.getVisibility() != View.VISIBLE) {
            volumeCloseLayout.setVisibility(View.VISIBLE);
        }

        if (bannerLayout.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.lantern_ad_game_ad_open);
            bannerLayout.setAnimation(animation);
            showBannerView();

            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEndCard() {
        // Pauses and stops the ring only while playing, so a finished or already paused video is
        // left as it is.
        if (videoView.isPlaying()) {
            videoView.pause();
            stopProgressUpdates();
        }
    }

    @Override
    public void onShow() {
        // Resumes only a video that is neither playing nor done, and restarts the ticks with it.
        if (!videoView.isPlaying() && !videoView.isPlaybackCompleted()) {
            videoView.start();
            startProgressUpdates();
        }
    }

    @Override
    public void onHide() {
        // Unregisters from the session before stopping playback and the ring.
        adSession.removeListener(this);
        videoView.stopPlayback();
        stopProgressUpdates();
    }

    public void onVideoEnded() {
        showEndState();
    }

    public void onCountdownFinished() {
        finished = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        stopProgressUpdates();
    }

    /**
     * Ready means the ad has a subtitle, which bindEndFrame loads as the end-frame cover image.
     */
    @Override
    public boolean isReady() {
        return !TextUtils.isEmpty(adSession.getAdInfo().getSubtitle());
    }

    /**
     * Hides the controls used during playback and shows the end frame only when a cover exists,
     * then adds a close button over the reward layout.
     */
    private void showEndState() {
        if (rewardLayout != null) {
            volumeCloseLayout.setVisibility(View.INVISIBLE);
            bannerLayout.setVisibility(View.INVISIBLE);
            closeAdView.setVisibility(View.INVISIBLE);

            if (isReady()) {
                bindEndFrame();
                endFrameLayout.setVisibility(View.VISIBLE);
            } else {
                endFrameLayout.setVisibility(View.INVISIBLE);
            }

            // 添加一个关闭按钮
            addCloseButton();
        }
    }

    private void addCloseButton() {
        // Builds a 96 by 30 dp text button in the top right corner that closes the ad through the
        // same listener as the original close view.
        TextView tv = new TextView(mContext);
        tv.setBackgroundDrawable(
                mResources.getDrawable(R.drawable.lantern_ad_bg_close_ad));
        tv.setTextColor(mResources.getColor(R.color.lantern_ad_close_ad_text_color));
        tv.setText(mResources.getString(R.string.lantern_ad_close_ad_des));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setOnClickListener(closeClickListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(mContext, 96.0f), DisplayUtils.dpToPx(mContext, 30.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setGravity(Gravity.CENTER);
        int margin = mResources.getDimensionPixelSize(
                R.dimen.lantern_ad_include_land_close_margin);
        int topMargin = mResources.getDimensionPixelSize(
                R.dimen.lantern_ad_include_land_close_margin);
        layoutParams.setMargins(0, topMargin, margin, 0);
        rewardLayout.addView(tv, layoutParams);
    }

    /**
     * Binding the banner clears coverShown so the download status there shows no end-frame icon.
     */
    private void showBannerView() {
        coverShown = false;
        bindActionView(bannerLayout);
    }

    /**
     * Loads the subtitle URL as the cover, then rebinds the action views to the end frame.
     */
    private void bindEndFrame() {
        AdInfo adInfo = adSession.getAdInfo();
        AdImageView bgImage = (AdImageView) endFrameLayout.findViewById(R.id.iv_cover);
        bgImage.setImageUrl(adInfo.getSubtitle());
        coverShown = true;
        bindActionView(endFrameLayout);
    }

    /**
     * Looks up the action views inside the given container and stores the download views in
     * fields, so later status updates go to the container bound last: first the banner, then the
     * end frame.
     */
    private void bindActionView(final View container) {
        AdImageView iconView = (AdImageView) (container.findViewById(R.id.reward_icon));
        TextView descView = (TextView) (container.findViewById(R.id.desc));
        downloadButton = container.findViewById(R.id.download);
        downloadText = (TextView) (container.findViewById(R.id.tv_download));
        downloadProgressView = container.findViewById(R.id.download_progress);

        AdInfo adInfo = adSession.getAdInfo();
        DownloadInfo downloadResult = adSession.getDownloadController();

        // An empty icon URL hides the icon.
        if (TextUtils.isEmpty(adInfo.getIconUrl())) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageUrl(adInfo.getIconUrl());
        }

        descView.setText(adInfo.getDescription());

        // Video ads with a download controller show its current status at full progress; action
        // type 201 shows a see-detail label instead.
        if (adInfo.isVideo()) {
            if (downloadResult != null) {
                updateDownloadState(downloadResult.getDownloadStatus(), 1.0f);
            }
        } else if (adInfo.getActionType() == 201) {
            downloadText.setText(R.string.lantern_ad_see_detail);
            downloadButton.setBackgroundResource(R.drawable.lantern_ad_shape_reward_banner_act_btn);
        }

        // Both touch listeners only record down and up points in touchTrack and return false, so
        // the click listener still fires.
        downloadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchTrack.downX = (int) event.getX();
                    touchTrack.downY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchTrack.upX = (int) event.getX();
                    touchTrack.upY = (int) event.getY();
                }
                return false;
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(container);
            }
        });

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchTrack.downX = (int) event.getX();
                    touchTrack.downY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchTrack.upX = (int) event.getX();
                    touchTrack.upY = (int) event.getY();
                }
                return false;
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(container);
            }
        });

        // A fixed button-text prefix swaps in a smaller logo.
        if (adInfo.getButtonText().startsWith("Pangolin")) {
            logoView.setImageResource(R.drawable.lantern_ad_tt_logo_small);
        }
    }

    /**
     * Resets the text color, icon and background first, so each status starts from the same
     * default look.
     */
    public void updateDownloadState(int status, float progress) {
        downloadText.setTextColor(ContextCompat.getColor(mContext, R.color.lantern_ad_white));
        downloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        downloadButton.setBackgroundResource(R.drawable.lantern_ad_shape_reward_banner_act_btn);

        // Status 1 shows download, 2 pause with a progress bar, 3 and 4 resume, 5 install and 6
        // installed; other values keep the defaults.
        switch (status) {
            case 1:
                downloadText.setText(R.string.lantern_ad_reward_download);
                if (coverShown) {
                    downloadText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.lantern_ad_reward_download, 0, 0, 0);
                }
                break;
            case 2:
                downloadText.setText(R.string.lantern_ad_reward_download_pause);
                downloadText.setTextColor(
                        ContextCompat.getColor(mContext,
                                R.color.lantern_ad_reward_banner_act_btn_col));
                downloadButton.setBackgroundResource(
                        R.drawable.lantern_ad_shape_reward_banner_act_btn_edge);
                // Drawable levels run from 0 to 10000, so progress 0.25 sets level 2500.
                downloadProgressView.getBackground().setLevel((int) (progress * 10000));
                break;
            case 3:
            case 4:
                downloadText.setText(R.string.lantern_ad_reward_download_resume);
                break;
            case 5:
                downloadText.setText(R.string.lantern_ad_reward_download_install);
                break;
            case 6:
                downloadText.setText(R.string.lantern_ad_reward_attach_download_installed);
                break;
            default:
                break;
        }
    }

    public abstract View createView();

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Caps duration to the award countdown in ms and rounds what is left to whole seconds.
     * Example: a 30000 ms video with countdown 15 gives duration 15000; at position 9400, 5600 ms
     * rounds to 6. A position past duration, a negative position, or a duration of 0 gives 0.
     */
    public int getRemainingSeconds() {
        int millis = videoView.getCurrentPosition();
        // The cast applies to the countdown before the multiply.
        int total = (int) adSession.getAdInfo().getAwardCountdown() * 1000;
        if (duration > total) {
            duration = total;
        }
        if (duration <= 0 || millis > duration || millis < 0) {
            return 0;
        }
        return (int) Math.round((duration - millis) / 1000.0);
    }

    private void setMuted(boolean in) {
        if (videoView != null) {
            volumeButton.setImageResource(
                    in ? R.drawable.lanern_ad_vol_close : R.drawable.lanern_ad_vol_open);
            videoView.setMuted(in);
        }
    }

    /**
     * A fixed button-text prefix picks the request-based click flow, and other ads use
     * handleClick; the event listener is told in both cases.
     */
    public void onActionClick(View container) {
        if (adSession != null) {
            AdInfo adInfo = adSession.getAdInfo();

            if (adInfo.getButtonText().startsWith("GuangDianTong")) {
                handleDownloadClick(adInfo, container);
            } else {
                handleClick(adInfo);
            }

            if (eventListener != null) {
                eventListener.onVideoStart();
            }
        }
    }

    private void startDownload() {
        DownloadInfo downloadResult = adSession.getDownloadController();
        if (downloadResult != null) {
            downloadResult.reset();
        }
    }

    /**
     * Action 201 opens a deep link taken from the title and falls back when no app resolves it;
     * action 202 starts a download. Each branch tags the session through onFailed and reports a
     * stats event with click and action values; other action types do nothing.
     */
    private void handleClick(AdInfo adInfo) {
        Map<String, String> values = new HashMap<>();
        values.put("click", String.valueOf(true));
        values.put("action", String.valueOf(adInfo.getActionType()));

        if (adInfo.getActionType() == 201) {
            String deepLink = adInfo.getTitle();
            String clickUrl = adInfo.getClickUrl();

            if (!TextUtils.isEmpty(deepLink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deepLink));

                if (!AdConfigUtils.canResolveIntent(mContext, intent)) {
                    // Brand "2" mutes the ad info and starts a download instead of opening the
                    // click URL; either way the attachClick tag is sent.
                    if (TextUtils.equals("2", adInfo.getBrand())) {
                        adInfo.setMuted(true);
                        startDownload();
                    } else {
                        openUrl(clickUrl);
                    }

                    adSession.onFailed("attachClick");
                } else {
                    NetworkHelper.startActivity(mContext, intent, null);
                    adSession.onFailed("deeplinkInstall");

                    // Five seconds after the launch, the session is tagged with deeplinkError if
                    // the app is still in the foreground and with deeplink5s if not.
                    AdConfigUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityTracker.getInstance().isForeground()) {
                                adSession.onFailed("deeplink5s");
                            } else {
                                adSession.onFailed("deeplinkError");
                            }
                        }
                    }, 5000);
                }
            } else {
                adSession.onFailed("click");
                openUrl(clickUrl);
            }

            reportEvent("minipro_jlad_click", values);

        } else if (adInfo.getActionType() == 202) {
            adSession.onFailed("click");
            startDownload();

            reportEvent("minipro_jlad_downloadclk", values);
        }
    }

    /**
     * Disables the container so a second tap cannot start another request; the 201 and 202 paths
     * re-enable it, on the UI thread when a request is made.
     */
    private void handleDownloadClick(AdInfo adInfo, final View container) {
        MacroHolder.SizeMacroProvider macros = new MacroHolder.SizeMacroProvider();
        container.setEnabled(false);
        Map<String, String> values = new HashMap<>();

        if (adInfo.getActionType() == 201) {
            openClickUrl(adInfo, container, macros);
            values.put("click", String.valueOf(true));
            reportEvent("minipro_jlad_click", values);
        } else if (adInfo.getActionType() == 202) {
            DownloadInfo downloadInfo = adSession.getDownloadController();
            // A controller that already holds download info skips the request and starts the
            // download at once.
            boolean ready = downloadInfo != null && downloadInfo.hasValue();
            if (ready) {
                startDownload();
                container.setEnabled(true);
            } else {
                requestDownloadInfo(adInfo, container, macros);
            }
            values.put("click", String.valueOf(true));
            values.put("clickid", String.valueOf(false));
            reportEvent("minipro_jlad_downloadclk", values);
        }
        adSession.onFailed("click");
    }

    /**
     * Fills the click URL's macros from touchTrack, requests it, and accepts only a 302, whose
     * Location header is then opened on the UI thread. Any other code throws inside parseResponse;
     * success and failure both re-enable the container.
     */
    private void openClickUrl(AdInfo adInfo, final View container, MacroProvider macros) {
        String url = adInfo.getClickUrl();
        url = MacroUtils.replaceMacros(url, macros, touchTrack);

        HttpClient.get(url, new ResponseHandler() {
            @Override
            public Object parseResponse(Response response, int code) throws Exception {
                if (code != HttpURLConnection.HTTP_MOVED_TEMP) {  // 302
                    throw new Exception(String.format("invalid ret : %s", code));
                } else {
                    return response.header("Location");
                }
            }

            @Override
            public void onSuccess(Object result, int statusCode) {
                final String url = (String) result;

                AdConfigUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.setEnabled(true);
                        openUrl(url);
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                AdConfigUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Fills the download URL's macros, then requires HTTP 200, a JSON ret of 0 and an appInfoData
     * object. Anything else throws with the code and ret, and ret stays -1 for a non-200 reply. On
     * success the controller parses the object and the download starts on the UI thread.
     */
    private void requestDownloadInfo(AdInfo adInfo, final View container, MacroProvider macros) {
        String url = adInfo.getDlUrl();
        url = MacroUtils.replaceMacros(url, macros, touchTrack);

        HttpClient.get(url, new ResponseHandler() {
            @Override
            public Object parseResponse(Response response, int code) throws Exception {
                int ret = -1;
                JSONObject result = null;

                if (code == HttpURLConnection.HTTP_OK) {
                    String data = response.body().string();
                    JSONObject json = new JSONObject(data);
                    ret = json.optInt("ret");
                    if (ret == 0) { // success
                        result = json.optJSONObject("appInfoData");
                    }
                }

                if (result == null) {
                    throw new Exception(String.format("invalid ret : %s, %d", code, ret));
                } else {
                    return result;
                }
            }

            @Override
            public void onSuccess(Object result, int statusCode) {
                final JSONObject appInfo = (JSONObject) result;

                AdConfigUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.setEnabled(true);
                        DownloadInfo downloadResult = adSession.getDownloadController();
                        if (downloadResult != null) {
                            downloadResult.parse(appInfo);
                        }
                        startDownload();
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                AdConfigUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Completed when playback has finished or the countdown has run out.
     */
    @Override
    public boolean isCompleted() {
        return videoView.isPlaybackCompleted() || finished;
    }

    private void reportEvent(String eventId, Map<String, String> values) {
        if (statsListener != null) {
            statsListener.onEvent(eventId, values);
        }
    }

    /**
     * Session download callbacks map onto updateDownloadState statuses; a stop shows status 2 with
     * an empty bar.
     */
    @Override
    public void onPlayStop() {
        updateDownloadState(2, 0.0f);
    }

    @Override
    public void onPlayBegin(long total, long progress, String tag, String packageName) {
        updateDownloadState(2,
                calcProgress(total, progress));
    }

    @Override
    public void onPlayProgress(long total, long progress, String tag, String packageName) {
        updateDownloadState(3,
                calcProgress(total, progress));
    }

    @Override
    public void onPlayPause(long total, long progress, String tag, String packageName) {
        updateDownloadState(4,
                calcProgress(total, progress));
    }

    @Override
    public void onPlayEnd(long total, String tag, String packageName) {
        updateDownloadState(5, 1.0f);
        // Sent with null values, so the stats listener gets no map.
        reportEvent("minipro_jlad_downloadfinish", null);
    }

    @Override
    public void onTrack(String tag, String packageName) {
        updateDownloadState(6, 1.0f);
        reportEvent("minipro_jlad_installsucc", null);
    }

    /**
     * Gives the fraction done, or 0 when total is 0; e.g. 3 of 12 gives 0.25.
     */
    private float calcProgress(long total, long progress) {
        return total != 0 ? (float) (progress * 1.0 / total) : 0;
    }

    /**
     * HTTP and HTTPS links are pinned to this app's own package so they open inside it; other
     * schemes can go to any app that handles them.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent.setPackage(mContext.getPackageName());
        }
        intent.setData(Uri.parse(url));

        NetworkHelper.startActivity(mContext, intent, null);
    }
}
