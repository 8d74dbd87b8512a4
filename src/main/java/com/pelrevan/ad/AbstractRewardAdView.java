/*
 * Runs a full-screen rewarded video ad overlay on top of a paused game. The constructor sizes the
 * root to the float window, finds the player, countdown ring, volume and close controls, banner
 * and end-frame card by id, and wires their listeners. onShow pauses the game, unmutes and starts
 * a countdown that ticks every 100 ms on a Handler until the capped duration is reached, then
 * notifies CountdownListener; onPause and onResume stop and restart it. onComplete swaps the
 * banner for the end-frame card plus a new close button, and onHide resumes the game.
 */
package com.pelrevan.ad;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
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

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.ad.callback.AdCallbacks.ActionCallback;
import com.qx.wuji.ad.callback.AdCallbacks.ResultCallback;
import com.qx.wuji.ad.cds.widget.AdImageView;
import com.qx.wuji.ad.cds.widget.CircleTextProgressbar;
import com.qx.wuji.ad.component.RewardVideoView;
import com.qx.wuji.apps.media.player.VideoPlayer;
import com.qx.wuji.apps.util.DisplayUtils;
import com.qx.wuji.apps.util.ImageLoaderCore;
import com.qx.wuji.apps.view.FloatViewManager;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

public abstract class AbstractRewardAdView {

    /**
     * Invoked through onAdClick, which both the download button and the whole banner or end-frame
     * container trigger.
     */
    private ActionCallback clickCallback;
    /**
     * Receives onResult from the layout's close button and from the one added on the end frame.
     */
    private ResultCallback actionListener;
    private RewardVideoView videoView;
    private VideoPlayer mediaPlayer;
    private TextView closeButton;
    private CircleTextProgressbar progressBar;
    private RelativeLayout rewardRootLayout;
    public Context mContext;
    private Resources mResources;
    private LinearLayout volCloseContainer;
    private ImageView logoView;
    private RelativeLayout bannerLayout;
    private RelativeLayout endFrameLayout;
    private View rootView;
    /**
     * Countdown length in ms; getCountdownSeconds overwrites it with the player duration capped at
     * the award countdown, and each tick uses it as the ring's maximum.
     */
    private int mDuration;
    private WujiAdElementInfo adInfo;
    private View downloadButton;
    private TextView downloadText;
    private View downloadProgressView;
    /**
     * True while the end-frame card is the bound download view; status 1 adds a download icon only
     * then.
     */
    private boolean isEndFrameShown;
    public int screenWidth;
    public int screenHeight;
    private ImageView volumeButton;

    /**
     * Screen size is read before initViews because the root and video layout params are built from
     * it.
     */
    public AbstractRewardAdView(Context context, WujiAdElementInfo elementInfo) {
        mContext = context;
        adInfo = elementInfo;
        screenWidth = FloatViewManager.getFloatWidth();
        screenHeight = FloatViewManager.getFloatHeight();
        mResources = mContext.getResources();
        initViews();
    }

    private void initViews() {
        // Calls the subclass hook before any subclass constructor body or field initializer has
        // run, so the hook may rely only on fields set above, such as mContext.
        rootView = createContentView();
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        rootView.setLayoutParams(rootLp);
        rewardRootLayout = rootView.findViewById(R.id.reward_relative);
        videoView = rootView.findViewById(R.id.video_view);
        // Same params object as the root, so the video fills the same float-window size.
        videoView.setLayoutParams(rootLp);
        progressBar = rootView.findViewById(R.id.progress);
        // Hidden until onShow, whose visibility check relies on this to set the countdown time
        // only on the first show.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setOutLineColor(mResources.getColor(R.color.out_line_color));
        progressBar.setProgressColor(mResources.getColor(R.color.progress_color));
        progressBar.setProgressLineWidth(DisplayUtils.dp2px(2));
        progressBar.setTextColor(mResources.getColor(R.color.progress_text_color));
        progressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        volCloseContainer = rootView.findViewById(R.id.vol_clo);
        volumeButton =  rootView.findViewById(R.id.volume);
        closeButton = rootView.findViewById(R.id.close_ad);
        bannerLayout = rootView.findViewById(R.id.banner);
        endFrameLayout = rootView.findViewById(R.id.end_frame);
        logoView = rootView.findViewById(R.id.iv_logo_ad);
        // Cached once for the countdown tick; getPlayer asks the video view again on each call.
        mediaPlayer = videoView.getPlayer();
        bindListeners();
    }

    private void bindListeners() {
        // Consumes every touch no child took, so taps on the overlay do not fall through to the
        // game view below.
        rewardRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        volumeButton.setOnClickListener(volumeClickListener);
        closeButton.setOnClickListener(closeClickListener);
    }

    public void setClickCallback(ActionCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setActionListener(ResultCallback listener) {
        actionListener = listener;
    }

    public View getRootView() {
        return rootView;
    }

    public void setVideoUrl(String url) {
        if (videoView != null) {
            videoView.setVideoUrl(url);
        }
    }

    public VideoPlayer getPlayer() {
        if (videoView != null) {
            return videoView.getPlayer();
        }
        return null;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setCountdownListener(CountdownListener listener) {
        countdownListener = listener;
    }

    private void startCountdown() {
        if (progressBar != null) {
            // Clearing queued ticks first keeps a second start, such as onShow followed by
            // onResume, from running two tick chains at once.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.postDelayed(countdownRunnable, 0);
        }
    }

    private void stopCountdown() {
        if (progressBar != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    public abstract View createContentView();

    public void onShow() {

        // Takes focus from and pauses the game engine while the ad plays; onHide reverses both.
        CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
        if (gameHandle != null) {
            gameHandle.onWindowFocusChanged(false);
            gameHandle.onPause();
        }
        // Each show starts with sound on, whatever the previous mute state.
        setMuted(false);
        startCountdown();
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            // Uses whatever updateDuration or an earlier tick last stored in mDuration.
            progressBar.setTimeMillis(mDuration);
        }
        if (volCloseContainer.getVisibility() != View.VISIBLE) {
            volCloseContainer.setVisibility(View.VISIBLE);
        }
        // Banner content is bound and its open animation attached only while the banner is still
        // hidden, i.e. on the first show.
        if (bannerLayout.getVisibility() != View.VISIBLE) {
            Animation bannerAnim =
                    AnimationUtils.loadAnimation(mContext, R.anim.ng_game_ad_open);
            bannerLayout.setAnimation(bannerAnim);
            showBanner();
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the player's full duration uncapped; the next getCountdownSeconds call applies the
     * award-countdown cap.
     */
    public void updateDuration() {
        if(mediaPlayer != null){
            mDuration = mediaPlayer.getDuration();
        }
    }

    /**
     * Also rewrites mDuration as a side effect and needs a non-null player. Example: duration
     * 30000 ms and award countdown 15 give a cap of 15000; at position 4400 the result is
     * round(10.6) = 11. Returns 0 when the duration is not positive or the position lies outside
     * 0..duration.
     */
    public int getCountdownSeconds() {
        int position = mediaPlayer.getCurrentPosition();
        mDuration = mediaPlayer.getDuration();
        int showLimitMillis = (int) adInfo.getAwardCountdown() * 1000;
        if (mDuration > showLimitMillis)
            mDuration = showLimitMillis;
        if (mDuration <= 0 || position > mDuration || position < 0)
            return 0;
        return (int) Math.round((mDuration - position) / 1000.0);
    }


    private final int countdownTimeoutMillis = 10000;
    private boolean countdownFinished;
    private final Handler countdownHandler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // With no player the chain stops here without finishing or notifying the listener.
            if (mediaPlayer != null) {
                int remain = getCountdownSeconds();
                int position = mediaPlayer.getCurrentPosition();
                // Progress is drawn one second ahead so the ring fills as the last second starts.
                // Example: mDuration 15000 and position 14200 give min(15200, 15000) = 15000,
                // which ends the countdown below.
                position = Math.min(position + 1000, mDuration);
                progressBar.updateProgress(mDuration, position);
                progressBar.setText(String.valueOf(remain));
                // A non-positive duration keeps polling every 100 ms until the player reports one.
                if (mDuration <= 0 || position < mDuration) {
                    countdownHandler.postDelayed(this, 100);
                } else {
                    // Countdown finished
                    countdownFinished = true;
                    hideProgress();
                    if (countdownListener != null) {
                        countdownListener.onCountdownFinished();
                    }
                }
            }
        }
    };

    public void onPause() {
        stopCountdown();
    }

    /**
     * Restarts from the player's current position, since each tick reads it afresh.
     */
    public void onResume() {
        if (!countdownFinished) {
            startCountdown();
        }
    }

    public void onHide() {
        CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
        if (gameHandle != null) {
            gameHandle.onWindowFocusChanged(true);
            gameHandle.onResume();
        }
        stopCountdown();
    }

    public void onComplete() {
        showEndFrame();
    }

    /**
     * Also reached from the finishing tick, which is why it clears the handler as well as hiding
     * the ring.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        stopCountdown();
    }

    public boolean hasEndFrameCover() {
        return !TextUtils.isEmpty(adInfo.getEndFrameCoverUrl());
    }

    /**
     * Hides the volume/close row, banner and layout close button, shows the cover card only when a
     * cover URL exists, then adds a fresh close button.
     */
    private void showEndFrame() {
        if (rewardRootLayout != null) {
            volCloseContainer.setVisibility(View.INVISIBLE);
            bannerLayout.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            if (hasEndFrameCover()) {
                showEndFrameCover();
                endFrameLayout.setVisibility(View.VISIBLE);
            } else {
                endFrameLayout.setVisibility(View.INVISIBLE);
            }
            addCloseButton();
        }
    }

    /**
     * Built in code: a 96x30 dp button with centered text, pinned top-right using the same
     * dimension for both margins and wired to the same close listener as the layout's button.
     */
    private void addCloseButton() {
        TextView tvCloseHot = new TextView(mContext);
        tvCloseHot.setBackground(mResources.getDrawable(R.drawable.ng_game_bg_close_ad));
        tvCloseHot.setTextColor(mResources.getColor(R.color.close_ad_text_color));
        tvCloseHot.setText(mResources.getString(R.string.close_ad_des));
        tvCloseHot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvCloseHot.setOnClickListener(closeClickListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dp2px(96),
                DisplayUtils.dp2px(30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvCloseHot.setGravity(Gravity.CENTER);
        int marginRight = mResources.getDimensionPixelSize(R.dimen.include_land_close_ad_margin);
        int marginTop = mResources.getDimensionPixelSize(R.dimen.include_land_close_ad_margin);
        layoutParams.setMargins(0, marginTop, marginRight, 0);
        rewardRootLayout.addView(tvCloseHot, layoutParams);
    }

    /**
     * Reads the current state back from the video view and flips it through setMuted, keeping icon
     * and player in step.
     */
    private View.OnClickListener volumeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != videoView) {
                // Toggle the mute state
                if (videoView.isMuted()) {
                    setMuted(false);
                } else {
                    setMuted(true);
                }
            }
        }
    };

    /**
     * Clears the flag before binding so a status-1 label on the banner gets no icon.
     */
    private void showBanner() {
        isEndFrameShown = false;
        bindDownloadView(bannerLayout);
    }

    /**
     * Sets the flag before binding because bindDownloadView may reach updateDownloadState, which
     * reads it.
     */
    private void showEndFrameCover() {
        AdImageView imgEndFrame = endFrameLayout.findViewById(R.id.iv_cover);
        imgEndFrame.setImageUrl(adInfo.getEndFrameCoverUrl());
        isEndFrameShown = true;
        bindDownloadView(endFrameLayout);
    }

    /**
     * Points downloadButton, downloadText and downloadProgressView at children of the given
     * container, so later updateDownloadState calls affect whichever of banner or end frame was
     * bound last. The parameter hides the rootView field.
     */
    private void bindDownloadView(View rootView) {
        ImageView imgIcon = rootView.findViewById(R.id.reward_icon);
        TextView tvDesc = rootView.findViewById(R.id.desc);
        downloadButton = rootView.findViewById(R.id.download);
        downloadText = rootView.findViewById(R.id.tv_download);
        downloadProgressView = rootView.findViewById(R.id.download_progress);

        // With no icon URL the icon is hidden rather than left blank.
        if (TextUtils.isEmpty(adInfo.getIconUrl())) {
            imgIcon.setVisibility(View.GONE);
        } else {
            imgIcon.setVisibility(View.VISIBLE);
            ImageLoaderCore.loadImage(adInfo.getIconUrl(), imgIcon);
        }
        tvDesc.setText(adInfo.getDescription());
        // Download button
        if(adInfo.getActionType() == 201) {
            downloadText.setText(R.string.see_detail);
            downloadButton.setBackgroundResource(R.drawable.swan_shape_reward_banner_act_btn);
        } else if(adInfo.getActionType() == 202) {
            // Action type 202 renders the stored download status at progress 1.0; types other than
            // 201 and 202 keep the layout's label.
            updateDownloadState(adInfo.getDownloadStatus(), 1.0f);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        // Swaps the corner logo only when checkDsp matches this literal; otherwise the layout's
        // logo stays.
        if(adInfo.checkDsp("穿山甲")) {
            logoView.setImageResource(R.drawable.swan_tt_ad_logo_small);
        }
    }

    /**
     * Resets text color, drawable and background first so styling from an earlier status does not
     * carry over; an unlisted status keeps that reset style and the previous text. Requires a
     * prior bindDownloadView to set the fields.
     */
    public void updateDownloadState(int status, float progress) {
        downloadText.setTextColor(mContext.getResources().getColor(R.color.wujiapps_white));
        downloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        downloadButton.setBackgroundResource(R.drawable.swan_shape_reward_banner_act_btn);
        switch (status) {
            case 1: {
                downloadText.setText(R.string.wuji_rewardad_download);
                if(isEndFrameShown)
                    downloadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.swan_icon_reward_download,0, 0, 0);
                break;
            }
            case 2: {
                downloadText.setText(R.string.wuji_rewardad_download_pause);
                downloadText.setTextColor(mContext.getResources().getColor(R.color.ng_game_reward_banner_act_btn_col));
                // Draw progress on background
                downloadButton.setBackgroundResource(R.drawable.swan_shape_reward_banner_act_btn_edge);
                // Drawable levels run 0..10000, so progress 0.35 becomes level 3500.
                downloadProgressView.getBackground().setLevel((int)(10000 * progress));
                break;
            }
            case 3: {
                downloadText.setText(R.string.wuji_rewardad_download_resume);
                break;
            }
            case 4: {
                downloadText.setText(R.string.wuji_rewardad_download_install);
                break;
            }
            case 5: {
                downloadText.setText(R.string.wuji_rewardad_attach_download_installed);
                break;
            }
        }
    }

    private void setMuted(boolean muted) {
        if (videoView != null) {
            volumeButton.setImageResource(muted ? R.drawable.lanern_ad_vol_close : R.drawable.lanern_ad_vol_open);
            videoView.setMuted(muted);
        }
    }

    public void onAdClick() {
        if(clickCallback != null)
            clickCallback.onAction();
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onResult();
            }
        }
    };

    /**
     * Fired when the countdown tick reaches the capped duration.
     */
    public interface CountdownListener {
        void onCountdownFinished();
    }

    private CountdownListener countdownListener;
}
