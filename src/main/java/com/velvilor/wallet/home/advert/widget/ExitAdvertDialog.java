/*
 * Shows a full-width dialog with a transparent background that carries one exit advert GIF, and
 * turns each user choice into an analytics event followed by a dismissal or an activity finish.
 * newInstance puts the advert in the arguments, and onCreate unpacks it into imageUrl and linkUrl.
 * onCreateView loads the GIF and routes three clickable views to onClick, and onStart sizes the
 * window and reports the impression. The back key and the abandon text both pass through
 * handleBackPress, which reports and then finishes the host activity, while the close button only
 * dismisses. An AdvertCallback set before showing receives the shown and clicked notifications.
 */
package com.velvilor.wallet.home.advert.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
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
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.imageloader.gif.SPGifImageView;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.cache.AdvertStore;
import com.velvilor.wallet.home.bean.SPAdvertDetail;

import java.util.List;

public class ExitAdvertDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Read from the arguments in onCreate; the reporting methods read adCode, contentId and
     * contentName straight from it, so it must be non-null before onStart, onClick or a back press
     * runs.
     */
    private SPAdvertDetail advertDetail;

    /**
     * Set by newInstance through setListener rather than the arguments bundle, so a fragment the
     * framework recreates has no listener; every use checks for null.
     */
    private AdvertCallback listener;

    private String imageUrl;

    private String linkUrl;

    /**
     * Source tag sent with every event from this dialog, except the abandon path that forwards to
     * the stored android20Code advert.
     */
    private String sourcePage = AdvertLoader.android11Code;

    /**
     * The advert goes under the "exitAdvert" key that onCreate reads back; the listener goes
     * straight into the field.
     */
    public static ExitAdvertDialog newInstance(SPAdvertDetail advertDetail, AdvertCallback listener) {
        ExitAdvertDialog fragment = new ExitAdvertDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("exitAdvert", advertDetail);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the key holds nothing, linkUrl stays null, so onImageClicked reports the click
            // but neither notifies the listener nor dismisses.
            advertDetail = (SPAdvertDetail) args.getSerializable("exitAdvert");
            if (advertDetail != null) {
                imageUrl = advertDetail.getImgUrl();
                linkUrl = advertDetail.landingUrl;
            }
        } else {
            Logger2.log("ExitAdvertDialogFragment Arguments is NULL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifipay_layout_home_exit_advert, container, false);
        ImageView iv = (ImageView) view.findViewById(R.id.wifipay_exit_advert_close);
        iv.setOnClickListener(this);

        TextView textView = (TextView) view.findViewById(R.id.wifipay_exit_advert_text);
        // Wraps the abandon label in u tags so Html.fromHtml renders it underlined.
        textView.setText(Html.fromHtml("<u>"
                + ResourceUtils.getString(R.string.wifipay_exit_advert_abandon) + "</u>"));
        textView.setOnClickListener(this);

        final SPGifImageView gifImage = (SPGifImageView) view.findViewById(R.id.wifipay_exit_advert_img);
        ImageLoader.getInstance().loadGifInto(imageUrl, gifImage, 0, 0, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Object obj) {
                // Resize the view to keep the gif's aspect ratio at full width
                if (obj instanceof byte[]) {
                    ViewGroup.LayoutParams layoutParam = gifImage.getLayoutParams();
                    layoutParam.width = gifImage.getWidth();
                    layoutParam.height = ScreenUtils.proportionalValue(gifImage.getGifWidth(),
                            gifImage.getGifHeight(), gifImage.getWidth());
                    gifImage.setLayoutParams(layoutParam);
                }
            }
        });
        gifImage.setOnClickListener(this);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The full display width lets setLayout below stretch the window across the screen while
        // keeping the height from its current attributes.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(displayMetrics.widthPixels, window.getAttributes().height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The key listener sends the back key to onKey, and outside touches are ignored,
                // so the only exits are the three views and the back key.
                dialog.setOnKeyListener(this);
                dialog.setCanceledOnTouchOutside(false);
                // onStart runs each time the fragment starts again, so the show event and
                // impression URLs are reported on every return to the foreground, not only the
                // first time.
                onAdShown();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before the id dispatch; ids other than the three below are
        // tracked but otherwise ignored.
        AutoTrackHelper.trackViewClick(v);
        {
            if (v.getId() == R.id.wifipay_exit_advert_text) {
                onAbandonClicked();
            } else if (v.getId() == R.id.wifipay_exit_advert_close) {
                onCloseClicked();
            } else if (v.getId() == R.id.wifipay_exit_advert_img) {
                onImageClicked();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN keeps one press from reporting and finishing twice when the
        // ACTION_UP arrives; every other key returns false so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return handleBackPress(true);
        }
        return false;
    }


    /**
     * isBack picks the event name: true for the hardware back key, false for the abandon text when
     * no android20Code landing URL exists. When the dialog is not showing or the fragment is
     * detached it does nothing and returns false, so a late key event cannot finish a missing
     * activity.
     */
    private boolean handleBackPress(boolean isBack) {
        boolean handle = false;
        if (isShowing() && getActivity() != null) {
            if (isBack) {
                AnalyticsReporter.reportAdvertEvent(getActivity(),
                        "homeBackAdBack", sourcePage,
                        imageUrl, linkUrl,
                        advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
            } else {
                AnalyticsReporter.reportAdvertEvent(
                        getActivity(),
                        "homeBackAdGiveup", sourcePage,
                        imageUrl, linkUrl,
                        advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
            }
            // Dismisses first and then finishes the host activity, so abandoning the advert also
            // leaves the screen underneath; getActivity was checked non-null above.
            dismiss();
            getActivity().finish();
            handle = true;
        }
        return handle;
    }


    /**
     * False both before the dialog is created and after it is dismissed.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Tells the listener first, then sends the show event and the impression URLs.
     */
    private void onAdShown() {
        if (listener != null)
            listener.onAdShown();
        reportShowUrls();
    }

    /**
     * Unlike the back and abandon paths, closing only dismisses the dialog and leaves the host
     * activity running.
     */
    public void onCloseClicked() {
        AnalyticsReporter.reportAdvertEvent(getActivity(),
                "homeBackAdClose", sourcePage,
                imageUrl, linkUrl,
                advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
        dismiss();
    }

    //系统返回键退出
    public void trackSystemBack() {
        // Only reports the event; dismissing or finishing is left to the caller.
        AnalyticsReporter.reportAdvertEvent(getActivity(), "homeAdSystemBack", sourcePage, imageUrl, linkUrl,
                advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
    }


    /**
     * If a second advert stored under android20Code has a landing URL, the user is sent there
     * through the listener instead of leaving; otherwise this acts like the back key but reports
     * the give-up event.
     */
    private void onAbandonClicked() {
        final SPAdvertDetail adapp20AdvertDetail = AdvertStore.loadDetail(getActivity(), AdvertLoader.android20Code);
        if (adapp20AdvertDetail == null || TextUtils.isEmpty(adapp20AdvertDetail.landingUrl)) {
            handleBackPress(false);
        } else {
            // Reported under android20Code with an empty image URL and the second advert's landing
            // URL, while the ad code and content fields still come from the exit advert.
            AnalyticsReporter.reportAdvertEvent(getActivity(), "homeBackAdGiveup", AdvertLoader.android20Code, "", adapp20AdvertDetail.landingUrl,
                    advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
            if (listener != null) listener.onAdClicked(adapp20AdvertDetail.landingUrl);
            dismiss();
        }
    }

    /**
     * Click URLs are reported even when linkUrl is empty; in that case the dialog stays open and
     * the listener is not called.
     */
    public void onImageClicked() {
        reportClickUrls();
        if (!TextUtils.isEmpty(linkUrl)) {
            if (listener != null) {
                listener.onAdClicked(linkUrl);
            }
            dismiss();
        }
    }

    /**
     * The show and in-view URL lists are sent separately, each only when it is non-empty and the
     * fragment is still attached.
     */
    private void reportShowUrls() {
        AnalyticsReporter.reportAdvertEvent(getActivity(), "homeBackAdShow", sourcePage, imageUrl, linkUrl,
                advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
        List<String> showUrls = advertDetail.showUrls;
        if (getActivity() != null && showUrls != null && showUrls.size() > 0) {
            AdvertStore.reportUrls(showUrls);
        }
        List<String> inviewUrls = advertDetail.inviewUrls;
        if (getActivity() != null && inviewUrls != null && inviewUrls.size() > 0) {
            AdvertStore.reportUrls(inviewUrls);
        }
    }

    private void reportClickUrls() {
        AnalyticsReporter.reportAdvertEvent(getActivity(), "homeBackAdClick", sourcePage, imageUrl, linkUrl,
                advertDetail.adCode, advertDetail.contentId, advertDetail.contentName);
        List<String> clickUrls = advertDetail.clickUrls;
        if (getActivity() != null && clickUrls != null && clickUrls.size() > 0) {
            AdvertStore.reportUrls(clickUrls);
        }
    }

    /**
     * Must be set before the dialog starts for onAdShown to reach it, because that fires from
     * onStart.
     */
    public void setListener(AdvertCallback listener) {
        this.listener = listener;
    }

    /**
     * This and the lifecycle overrides below each call the framework first and then forward the
     * event to AutoTrackHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AutoTrackHelper.logFragmentClass(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoTrackHelper.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        AutoTrackHelper.onFragmentResumed(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoTrackHelper.onFragmentUserVisible(this, isVisibleToUser);
    }
}
