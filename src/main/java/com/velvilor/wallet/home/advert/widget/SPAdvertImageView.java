/*
 * Inline advert banner. It inflates a layout with a container for extra views above a GIF-capable
 * image, which stays hidden until an image loads. setAdvert stores the advert and posts an image
 * load to the main thread. On success the image is scaled to the screen width, made visible, a
 * display is reported and the ShownListener is notified. On failure a URL report is sent instead.
 * Taps open the landing link in a browser after reporting a click. reportInView is left to the
 * caller and reports at most once per instance.
 */
package com.velvilor.wallet.home.advert.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.imageloader.gif.SPGifImageView;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.home.advert.cache.AdvertStore;
import com.velvilor.wallet.home.bean.SPAdvertDetail;

import java.util.List;

public class SPAdvertImageView extends LinearLayout implements View.OnClickListener {

    private SPGifImageView advImageView;

    /**
     * Holds the views added through addTopView above the image.
     */
    private LinearLayout topContainer;

    private SPAdvertDetail advertDetail;

    private String adCode;

    private String imageUrl;

    private String linkUrl;

    private ShownListener listener;

    /**
     * Set once reportInView has reported. It is never reset, including by a later setAdvert.
     */
    private boolean reportedInView = false;

    public SPAdvertImageView(Context context) {
        this(context, null);
    }

    public SPAdvertImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPAdvertImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wifipay_layout_advert_img_view, this, true);
        topContainer = (LinearLayout) findViewById(R.id.wifipay_adv_top);
        advImageView = (SPGifImageView) findViewById(R.id.wifipay_advImg);
        // Hidden until an image loads, which is what isVisible reports.
        advImageView.setVisibility(View.GONE);
        advImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (getContext() == null) {
            return;
        }

        // Taps before setAdvert, or on an advert with no landing link, are tracked but report
        // nothing and open nothing.
        if (advertDetail == null || TextUtils.isEmpty(linkUrl)) {
            return;
        }

        reportClick();

        // The context must be an Activity, or this cast throws.
        BrowserLauncher.openBrowser((Activity) getContext(), linkUrl);
    }

    public boolean isVisible() {
        return advImageView != null ? advImageView.getVisibility() == View.VISIBLE : false;
    }

    /**
     * A null view is ignored. Otherwise the view is added above the image, and the image gets a
     * 14dp bottom margin; layout params without margins are wrapped in MarginLayoutParams.
     */
    public void addTopView(View topView) {
        if (topView == null) {
            return;
        }
        topContainer.addView(topView);

        ViewGroup.LayoutParams lp = advImageView.getLayoutParams();
        MarginLayoutParams clp = lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp : new MarginLayoutParams(lp);
        clp.setMargins(0, 0, 0, ScreenUtils.dp2px(14.0F));
        advImageView.setLayoutParams(clp);
    }

    /**
     * A null advert is ignored and the earlier advert and listener are kept. Otherwise both are
     * replaced and a new load begins.
     */
    public void setAdvert(final SPAdvertDetail advert, final ShownListener l) {

        if (advert == null) {
            return;
        }

        advertDetail = advert;

        adCode = advertDetail.adCode;
        imageUrl = advertDetail.getImgUrl();
        linkUrl = advertDetail.landingUrl;
        listener = l;

        loadImage();
    }

    private void loadImage() {
        // With no image URL nothing is loaded, the image stays hidden and the listener is never
        // called.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The start time is taken before posting, so the reported load time includes the wait in
        // the main-thread queue.
        final long startTime = System.currentTimeMillis();
        // Posting runs the load on the UI thread, and always later, even when setAdvert is already
        // called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadWithCallback(imageUrl, advImageView, 0, 0, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Object bitmap) {
                        if (bitmap != null) {

                            final long endTime = System.currentTimeMillis();
                            AnalyticsReporter.reportTypedAdvertNoExt(getContext(), adCode, startTime, endTime, imageUrl, linkUrl, advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);

                            int width = 0;
                            int height = 0;

                            // A Bitmap gives its size through a drawable. GIF bytes give the size
                            // the SPGifImageView reports.
                            if (bitmap instanceof Bitmap) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable((Bitmap) bitmap);
                                width = bitmapDrawable.getIntrinsicWidth();
                                height = bitmapDrawable.getIntrinsicHeight();
                                advImageView.setImageBitmap((Bitmap) bitmap);
                            } else if (bitmap instanceof byte[]) {
                                width = advImageView.getGifWidth();
                                height = advImageView.getGifHeight();
                            }
                            // Stretch the image to the screen width, keeping its aspect ratio
                            if (width != 0) {
                                int screenWidth = ScreenUtils.getScreenWidth();
                                // For a 1080px screen and a 600x300 image, the height is
                                // 1080*300/600 = 540. Integer division truncates, and a zero width
                                // skips resizing.
                                int newHeight = screenWidth * height / width;
                                ViewGroup.LayoutParams layoutParams = advImageView.getLayoutParams();
                                layoutParams.width = screenWidth;
                                layoutParams.height = newHeight;
                                advImageView.setLayoutParams(layoutParams);
                            }
                            advImageView.setVisibility(View.VISIBLE);
                            reportDisplay();

                            if (listener != null) {
                                listener.onAdShown();
                            }
                        } else {
                            // A null result counts as a failed load: the image stays hidden and
                            // the listener is not called.
                            AnalyticsReporter.reportTypeUrl(getContext(), adCode, imageUrl, linkUrl, advertDetail.adCode);
                        }
                    }
                });
            }

        });
    }

    /**
     * Public, so a caller may report again. Like the other report methods, it needs setAdvert to
     * have stored an advert first.
     */
    public void reportDisplay() {

        AnalyticsReporter.reportAdvertClick(getContext(), "AdDisplay", adCode, imageUrl, linkUrl, advertDetail.contentId, advertDetail.contentName, 1);

        List<String> showUrls = advertDetail.showUrls;
        if (getContext() != null && showUrls != null && showUrls.size() > 0) {
            AdvertStore.reportUrls(showUrls);
        }
    }

    /**
     * The guard flag limits this to one "AdShowSucc" report and one send of the in-view URLs per
     * instance.
     */
    public void reportInView() {
        if (!reportedInView) {
            Logger2.print("--->>>", "advert in screen");
            AnalyticsReporter.reportAdvertClick(getContext(), "AdShowSucc", adCode, imageUrl, linkUrl, advertDetail.contentId, advertDetail.contentName, 1);

            List<String> inviewUrls = advertDetail.inviewUrls;
            if (getContext() != null && inviewUrls != null && inviewUrls.size() > 0) {
                AdvertStore.reportUrls(inviewUrls);
            }

            reportedInView = true;
        }
    }

    private void reportClick() {
        AnalyticsReporter.reportAdvertClick(getContext(), "AdClick", adCode, imageUrl, linkUrl, advertDetail.contentId, advertDetail.contentName, 1);

        List<String> clickUrls = advertDetail.clickUrls;
        if (getContext() != null && clickUrls != null && clickUrls.size() > 0) {
            AdvertStore.reportUrls(clickUrls);
        }
    }

    /**
     * Called when an image has loaded and the banner has become visible.
     */
    public interface ShownListener {
        public void onAdShown();
    }
}
