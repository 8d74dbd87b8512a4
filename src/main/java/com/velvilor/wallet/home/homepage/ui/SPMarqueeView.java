/*
 * Scrolling advertisement strip. setData shows the advert's content, starts the scroll and reports
 * a display. It also installs a click handler that reports a click and opens the landing URL in a
 * browser. Reports go to AnalyticsReporter with this view's fixed position code, and the advert's
 * tracking URL lists go through AdvertStore. The hosting Context must be an SPHomeActivity, since
 * initParams casts it and setData uses its WindowManager.
 */
package com.velvilor.wallet.home.homepage.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.cache.AdvertStore;
import com.velvilor.wallet.home.advert.widget.SPMarqueeTextView;
import com.velvilor.wallet.home.bean.SPAdvertDetail;

import java.util.List;

public class SPMarqueeView extends LinearLayout {

    private SPMarqueeTextView textView;
    private SPHomeActivity activity;
    private SPAdvertDetail advert;
    /**
     * Position code sent with both the display and the click reports from this view.
     */
    private String adPosition = AdvertLoader.android13Code;

    public SPMarqueeView(Context context) {
        super(context);
        init();
    }

    public SPMarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPMarqueeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        initViews();
        initParams();
        initListeners();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wifipay_layout_marquee_view, this);
        textView = (SPMarqueeTextView) findViewById(R.id.wifipay_home_marqueeTextView);
    }

    public void initParams() {
        // Throws ClassCastException when the view is inflated with any other Context, such as a
        // wrapped one.
        activity = (SPHomeActivity) getContext();
    }

    public void initListeners() {

    }

    /**
     * A null advert leaves the previous text, scroll and click handler untouched.
     */
    public void setData(SPAdvertDetail advert) {
        if (advert != null) {
            this.advert = advert;
            textView.setText(this.advert.content);
            textView.prepare(activity.getWindowManager());
            textView.startScroll(this.advert.marqueen);

            // Every non-null setData call reports a display, so setting the same advert twice
            // reports twice.
            reportDisplay();

            // Copied into a final local for the anonymous listener; reportClick, by contrast,
            // reads whatever advert is current when the tap happens.
            final String landingUrl = this.advert.landingUrl;
            if (!TextUtils.isEmpty(landingUrl)) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackHelper.trackViewClick(v);
                        reportClick();
                        BrowserLauncher.openBrowser(activity, landingUrl);
                    }

                });
            } else {
                // Clears any handler left from an earlier advert, so tapping an advert without a
                // landing URL opens nothing.
                setOnClickListener(null);
            }

        }
    }


    private void reportDisplay() {
        AnalyticsReporter.reportAdvertClick(getContext(), "AdDisplay", adPosition, advert.getImgUrl(), advert.landingUrl, advert.contentId, advert.contentName, 3);

        List<String> showUrls = advert.showUrls;
        // Null or empty tracking lists are skipped.
        if (showUrls != null && showUrls.size() > 0) {
            AdvertStore.reportUrls(showUrls);
        }
        List<String> inviewUrls = advert.inviewUrls;
        if (getContext() != null && inviewUrls != null && inviewUrls.size() > 0) {
            AdvertStore.reportUrls(inviewUrls);
        }
    }

    private void reportClick() {
        // Same payload as the display report but with the AdClick event, followed by the advert's
        // click tracking URLs.
        AnalyticsReporter.reportAdvertClick(getContext(), "AdClick", adPosition, advert.getImgUrl(), advert.landingUrl, advert.contentId, advert.contentName, 3);

        List<String> clickUrls = advert.clickUrls;
        if (clickUrls != null && clickUrls.size() > 0) {
            AdvertStore.reportUrls(clickUrls);
        }
    }

}
