/*
 * Balance screen that shows the account balance, a list of application entries and an advert at
 * the bottom. onCreate builds the views and loads the entry list from a cache file. If the cache
 * fails, it falls back to a default list split by page type. It then binds row clicks and requests
 * the advert. applicationResp is written by the cache callback and read by the row click listener,
 * which opens a row's h5Url in the browser or else its native URL. Each onResume requests the
 * balance again and writes it to balanceText. After the advert reports it was shown, its
 * visibility is checked once after a delay and then on scrolling.
 */
package com.velvilor.wallet.home.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.async.CacheNetCall;
import com.velvilor.core.net.async.JsonCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.request2.QueryBalanceRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWalletBalanceResp;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter2;
import com.velvilor.wallet.home.advert.AdvertLoader;
import com.velvilor.wallet.home.advert.widget.AdvertListener;
import com.velvilor.wallet.home.advert.widget.SPAdvertImageView;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.bean.SPHomeEntryType;
import com.velvilor.wallet.home.bean.SPSettingType;
import com.velvilor.wallet.home.bill.ApplicationListAdapter;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;
import com.velvilor.wallet.home.manager.DefaultHomeDataProvider;
import com.velvilor.wallet.home.widget.SPObservableScrollView;
import com.velvilor.wallet.home.widget.ScrollViewListener;

public class SPRemainActivity extends BaseActivity {
    private TextView balanceText;
    private ListView listView;

    /**
     * Set only by the cache callback or its default fallback. It stays null until one of them
     * succeeds, and row clicks do nothing while it is null.
     */
    private SPApplicationResp applicationResp;

    private SPAdvertImageView advertImage;
    private SPObservableScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews7 must run first: it calls setContentView and assigns listView, scrollView and
        // advertImage, which bindListClick and the advert callbacks dereference.
        initViews7();
        bindListClick();
        loadAdvert();

        // Opened without a source: report this page as the cash entry
        if (TextUtils.isEmpty(getIntent().getStringExtra("source"))) {
            AnalyticsReporter2.startSession(this, SPHomeEntryType.CASH.getType(), SPHomeEntryType.CASH.getType());
        }
    }

    private void bindListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoTrackHelper.trackItemClick(parent, view, position);
                if (applicationResp != null) {
                    // The clicked row position is used directly as an index into listAlipay, so
                    // the adapter's rows must line up one to one, in order, with that list.
                    String h5Url = applicationResp.resultObject.listAlipay.get(position).h5Url;
                    String nativeUrl = applicationResp.resultObject.listAlipay.get(position).nativeUrl;
                    String needLogin = applicationResp.resultObject.listAlipay.get(position).needLogin;
                    AnalyticsReporter.reportButtonName(SPRemainActivity.this,
                            applicationResp.resultObject.listAlipay.get(position).elementName);

                    // A non-empty h5Url wins and opens in the browser; only when it is null or
                    // empty is nativeUrl handed to startActionSafely.
                    if (!TextUtils.isEmpty(h5Url)) {
                        BrowserLauncher.openUrl(SPRemainActivity.this, h5Url);
                    } else {
                        startActionSafely(nativeUrl);
                    }
                }
            }
        });
    }

    private void loadAdvert() {
        AdvertLoader advertLoader = new AdvertLoader(this, new AdvertListener() {
            @Override
            public void onAdvertLoaded(String adId, SPAdvertDetail result) {
                showAdvert(result);
            }
        });
        // The loader is asked for the fixed android15Code slot, and whatever detail it returns
        // goes to showAdvert.
        advertLoader.loadAdvertByCode(AdvertLoader.android15Code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched here rather than in onCreate, so it loads on first display and
        // again each time the user comes back to this screen.
        refreshBalance();
    }

    private void initViews7() {
        setTitleName(getString(R.string.wifipay_home_header_content_remain));
        setContentView(R.layout.wifipay_home_remain_main);
        scrollView = (SPObservableScrollView) findViewById(R.id.wifipay_remain_scrollview);
        balanceText = (TextView) findViewById(R.id.wifipay_remain_text_money);
        LinearLayout rl = (LinearLayout) findViewById(R.id.title_layout);
        listView = (ListView) findViewById(R.id.wifipay_remain_listview);

        setStatusBarHeight(8);
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color, so the theme must supply one.
        rl.setBackgroundColor(Color.parseColor(AppInfo.getTheme().getThemeColor()));

        advertImage = (SPAdvertImageView) findViewById(R.id.wifipay_bottom_advert);

        // The entry list comes from a cache file under the CacheFiles path named
        // "head_data_5.0.3". No network request is built here.
        CacheNetCall cacheNetCall = new CacheNetCall(CacheFiles.getCacheFilePath("head_data_5.0.3"), null);
        cacheNetCall.execute(new JsonCallback<SPApplicationResp>() {
            @Override
            public void onSuccess(@NonNull SPApplicationResp result, Object tag) {
                // Stored before the adapter is set so that a click on any shown row can index into
                // it.
                applicationResp = result;
                ApplicationListAdapter adapter = new ApplicationListAdapter(SPRemainActivity.this, result);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(@NonNull ErrorInfo result, Object other) {
                super.onError(result, other);
                // Cache could not be loaded: fall back to the default application list
                SPApplicationResp resp = DefaultHomeDataProvider.getInstance().createDefaultApplicationResp();
                // The fallback is applied only when the default list has elements. Otherwise the
                // list view gets no adapter and applicationResp stays null. Each element goes to
                // exactly one list: WALLET_INDEX to listHeader, WALLET_MONEY to listAlipay, and
                // any other page type to listPay. With one element of each kind, each list gains
                // one entry.
                if (resp.resultObject.elementList.size() > 0) {
                    for (SPApplicationBean element : resp.resultObject.elementList) {
                        // equals is called on pageType itself, so every default element needs a
                        // non-null pageType.
                        if (element.pageType.equals(SPSettingType.WALLET_INDEX.name())) {
                            resp.resultObject.listHeader.add(element);
                        } else if (element.pageType.equals(SPSettingType.WALLET_MONEY.name())) {
                            resp.resultObject.listAlipay.add(element);
                        } else {
                            resp.resultObject.listPay.add(element);
                        }
                    }
                    applicationResp = resp;
                    ApplicationListAdapter adapter = new ApplicationListAdapter(SPRemainActivity.this, resp);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    private void showAdvert(SPAdvertDetail result) {
        SPAdvertImageView.ShownListener shownListener = new SPAdvertImageView.ShownListener() {
            @Override
            public void onAdShown() {
                // Visibility is checked only after the image view reports that the advert was
                // shown, not when it was merely loaded.
                scheduleAdvertCheck();
            }
        };
        advertImage.setAdvert(result, shownListener);
    }

    private void scheduleAdvertCheck() {
        // Checks once, 500 ms later. If the advert is on screen then, it is reported right away.
        // If not, a scroll listener reports on every scroll change where it is visible, and that
        // listener is never removed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean inView = isAdvertVisible();
                if (inView) {
                    advertImage.reportInView();
                } else {
                    scrollView.setScrollViewListener(new ScrollViewListener() {
                        @Override
                        public void onScrollChanged(SPObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                            if (isAdvertVisible()) {
                                advertImage.reportInView();
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * The advert counts as in view if any part of it is visible: getHitRect fills the rect first,
     * then getLocalVisibleRect overwrites it with the visible part of the advert and returns false
     * only when nothing of it is visible.
     */
    private boolean isAdvertVisible() {
        boolean inView = false;
        if (advertImage != null && advertImage.isVisible()) {
            Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);
            if (advertImage.getLocalVisibleRect(scrollBounds)) {
                inView = true;
            }
        }

        return inView;
    }

    private void refreshBalance() {

        requestBalance();
    }

    private void requestBalance() {
        QueryBalanceRequest request = new QueryBalanceRequest();
        // reqTime carries the current time in milliseconds as a decimal string.
        request.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().execute(new GenericNetCallback<SPWalletBalanceResp>() {
            @Override
            public void onSuccess(@NonNull SPWalletBalanceResp result, Object tag) {
                    // The text changes only on a successful result with a non-empty
                    // availableBalance. Otherwise the previously shown text stays.
                    if (result.isSuccessful()) {
                        if (!TextUtils.isEmpty(result.resultObject.availableBalance)) {
                            balanceText.setText(formatBalance(result.resultObject.availableBalance));
                        }
                    }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo result, Object tag) {
                return false;
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                dismissLoadingDialog();
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                // Dialogs are cleared after the base cancel handling has run.
                clearDialogs();
            }
        });
    }

    private String formatBalance(String balance) {
        // The string is prefixed as given, without parsing or rounding, so "12.5" becomes "¥
        // 12.5".
        return "¥ " + balance;
    }
}
