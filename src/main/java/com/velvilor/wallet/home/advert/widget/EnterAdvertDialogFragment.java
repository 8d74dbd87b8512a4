/*
 * Shows one advert image in a full-width dialog that the back key, an outside touch or cancelling
 * cannot close. newInstance puts the advert into the fragment arguments and sets the listener.
 * onCreate reads the image URL, landing link and show time from those arguments. Once the image
 * loads, a countdown starts if the show time is positive. onStart sizes the window, locks the
 * dialog and reports the display. The countdown ending, the close button and a tap on the image
 * each report an analytics event and dismiss the dialog. The listener is kept only in a field, not
 * in the arguments.
 */
package com.velvilor.wallet.home.advert.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.imageloader.gif.SPGifImageView;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.utils.CountDownTimer2;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.cache.AdvertStore;
import com.velvilor.wallet.home.bean.SPAdvertDetail;

import java.util.List;

public class EnterAdvertDialogFragment extends TrackedDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, CountDownTimer2.CountDownListener {

    /**
     * Every report method reads this without a null check, so they expect onCreate to have found
     * the advert in the arguments.
     */
    private SPAdvertDetail advertDetail;

    private String imageUrl;

    private String linkUrl;

    /**
     * Length of the countdown, shown with an "s" suffix. Zero or less means no countdown view and
     * no timer.
     */
    private int showTime;

    /**
     * The last value received in onTick, sent with the close and back reports. It stays 0 if no
     * tick has arrived yet.
     */
    private int currentSeconds;

    private AdvertCallback listener;

    private TextView countDownView;

    /**
     * Created only after the image loads with a positive showTime, and null otherwise, which is
     * why every stop call checks for null first.
     */
    private CountDownTimer2 countDownTimer;

    public static EnterAdvertDialogFragment newInstance(SPAdvertDetail advertDetail, AdvertCallback l) {
        EnterAdvertDialogFragment advertFragment = new EnterAdvertDialogFragment();
        Bundle args = new Bundle();
        // onCreate reads the advert back from this "enterAdvert" key, so the two keys must match.
        args.putSerializable("enterAdvert", advertDetail);
        advertFragment.setArguments(args);
        advertFragment.setListener(l);
        return advertFragment;
    }



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            advertDetail = (SPAdvertDetail) arguments.getSerializable("enterAdvert");
            if (advertDetail != null) {
                imageUrl = advertDetail.getImgUrl();
                linkUrl = advertDetail.landingUrl;
                showTime = advertDetail.getShowTime();
            }
        } else {
            // With no arguments every field stays null or 0, so no countdown runs and the image
            // URL passed to the loader is null.
            Logger2.printError("EnterAdvertDialogFragment Arguments is NULL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inView = inflater.inflate(R.layout.wifipay_layout_home_enter_advert, container, false);
        ImageView close = (ImageView) inView.findViewById(R.id.wifipay_enter_advert_close);
        close.setOnClickListener(this);

        countDownView = (TextView) inView.findViewById(R.id.wifipay_home_advert_countdowm);

        final SPGifImageView advertImageView = (SPGifImageView) inView.findViewById(R.id.wifipay_enter_advert_img);
        advertImageView.setOnClickListener(this);

        // The countdown only starts inside this callback, so it begins after the image has arrived
        // rather than when the view is created.
        ImageLoader.getInstance().loadWithCallback(imageUrl, advertImageView, 0, 0, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Object bitmap) {

                // GIF data: scale the height to the view width
                if (bitmap instanceof byte[]) {
                    ViewGroup.LayoutParams lp = advertImageView.getLayoutParams();
                    lp.width = advertImageView.getWidth();
                    lp.height = ScreenUtils.proportionalValue(advertImageView.getGifWidth(), advertImageView.getGifHeight(), advertImageView.getWidth());
                    advertImageView.setLayoutParams(lp);
                }

                // showTime 5 shows the view with "5s" and starts the timer. showTime 0 hides the
                // view and no timer is made.
                if (showTime > 0) {
                    countDownView.setVisibility(View.VISIBLE);
                    startCountDown();
                } else {
                    countDownView.setVisibility(View.GONE);
                }
            }
        });
        return inView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The display width is used so the window spans the full screen while keeping the height
        // already set in its attributes.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        Dialog dialog = getDialog();
        // If there is no dialog or window, the method returns before notifyShown, so nothing is
        // reported for this start.
        if (dialog == null) return;

        Window window = dialog.getWindow();
        if (window == null) return;

        window.setLayout(outMetrics.widthPixels, window.getAttributes().height);
        // Colour 0 is fully transparent, so only the inflated layout is visible around the image.
        window.setBackgroundDrawable(new ColorDrawable(0));

        // With back handled by onKey and cancelling disabled, the dialog closes only through the
        // close button, an image tap with a link, the countdown end, or an outside call to
        // dismissAdvert.
        dialog.setOnKeyListener(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // This runs on every onStart, so the display report is sent again each time the fragment
        // starts.
        notifyShown();
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_enter_advert_close) {
            onCloseClicked();
        } else if (v.getId() == R.id.wifipay_enter_advert_img) {
            onImageClicked();
        }
    }

    /**
     * Allowing state loss lets this run after the activity has saved its state. Stopping the timer
     * keeps onCountDownFinished from firing for a dialog that is already gone.
     */
    public void dismissAdvert() {
        dismissAllowingStateLoss();
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped before the views are released so that later ticks do not write to a
        // detached countDownView.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onCountDownFinished() {
        // When the countdown ends, the link goes to the listener as if the image were tapped, but
        // only if a link exists and the dialog is still showing. The dismiss below runs in every
        // case.
        if (!TextUtils.isEmpty(linkUrl) && isShowing()) {

            if (listener != null) {
                listener.onAdClicked(linkUrl);
            }

            String tcEventId = EventNames.tcCountFinish;

            AnalyticsReporter.reportAdvertEventTimed(getActivity(), tcEventId, AdvertLoader.android12Code, imageUrl, linkUrl, "", advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
        }
        dismissAdvert();
    }

    @Override
    public void onTick(int l, int seconds) {
        // The first argument is ignored. Only the seconds value is stored and displayed.
        currentSeconds = seconds;
        updateCountDownText(seconds);
    }

    // Consume the back key so the dialog cannot be closed with it
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private void startCountDown() {
        // The full value is shown at once, for example "5s" for showTime 5, before the timer
        // produces its first tick.
        updateCountDownText(showTime);

        countDownTimer = new CountDownTimer2(showTime);
        countDownTimer.setListener(this);
        countDownTimer.start(1000);
    }

    private void updateCountDownText(int seconds) {
        String text = seconds + "s";
        countDownView.setText(text);
    }

    /**
     * Returns false when the fragment has no dialog, for example before onCreateView or after
     * dismissal.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        if (dialog == null) return false;

        return dialog.isShowing();
    }

    /**
     * The listener is told first, even when the activity is finishing. Only the analytics report
     * is skipped in that case.
     */
    private void notifyShown() {
        if (listener != null) {
            listener.onAdShown();
        }

        if (getActivity().isFinishing()) return;

        reportDisplay();
    }

    /**
     * Reports the quit together with the last ticked seconds value, then dismisses the dialog.
     */
    public void onCloseClicked() {
        String tcEventId = EventNames.tcAdvertDialogQuit;
        AnalyticsReporter.reportAdvertEventTimed(getActivity(), tcEventId, AdvertLoader.android12Code, imageUrl, linkUrl, currentSeconds + "", advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);

        dismissAdvert();
    }

    /**
     * Only reports a back-key event with the current seconds. It does not dismiss the dialog,
     * which is left to the caller.
     */
    public void reportSkip() {
        String tcEventId = EventNames.tcAdvertSystemBack;
        AnalyticsReporter.reportAdvertEventTimed(getActivity(), tcEventId, AdvertLoader.android12Code, imageUrl, linkUrl, currentSeconds + "", advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
    }

    /**
     * The click is always reported, but with an empty link the listener is not called and the
     * dialog stays open.
     */
    public void onImageClicked() {
        reportClick();
        if (!TextUtils.isEmpty(linkUrl)) {
            if (listener != null) {
                listener.onAdClicked(linkUrl);
            }
            dismissAdvert();
        }
    }

    /**
     * Sends the internal display event, then the advert's show and in-view tracking URL lists.
     * Each list is sent only when it is non-empty and the fragment is attached.
     */
    private void reportDisplay() {

        String tcEventId = EventNames.tcAdDialogShow;
        AnalyticsReporter.reportAdvertEventTimed(getActivity(), tcEventId, AdvertLoader.android12Code, imageUrl, linkUrl, "", advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);

        List<String> showUrls = advertDetail.showUrls;
        if (getActivity() != null && showUrls != null && showUrls.size() > 0) {
            AdvertStore.reportUrls(showUrls);
        }

        List<String> inviewUrls = advertDetail.inviewUrls;
        if (getActivity() != null && inviewUrls != null && inviewUrls.size() > 0) {
            AdvertStore.reportUrls(inviewUrls);
        }
    }

    /**
     * Sends the internal click event, then the advert's click tracking URLs if any exist and the
     * fragment is attached.
     */
    private void reportClick() {

        String tcEventId = EventNames.tcAdDialogClick;
        AnalyticsReporter.reportAdvertEventTimed(getActivity(), tcEventId, AdvertLoader.android12Code, imageUrl, linkUrl, "", advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);

        List<String> clickUrls = advertDetail.clickUrls;
        if (getActivity() != null && clickUrls != null && clickUrls.size() > 0) {
            AdvertStore.reportUrls(clickUrls);
        }

    }

    public void setListener(AdvertCallback listener) {
        this.listener = listener;
    }
}
