/*
 * Drives the bank-card management screen. onStart sends two queries, one for the czt info and one
 * for the bound hps cards, and refreshIfReady passes both results to the hosting
 * SPBankCardManagerActivity only after both have succeeded. The presenter also owns the card
 * ListView and its adapter, the bottom link and advert, advert exposure reporting, and opening a
 * card's page under "BankCardLimit". initViews must run before the list and advert methods,
 * because it assigns listView, scrollView and advertView.
 */
package com.velvilor.wallet.bindcard.presenter;

import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.adapter.BankCardAdapter;
import com.velvilor.wallet.bindcard.bean.SPBankCard;
import com.velvilor.wallet.bindcard.business.SPQuotaIntentParams;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.ServerUrlConfig;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.advert.widget.SPAdvertImageView;
import com.velvilor.wallet.home.bankcard.activity.SPBankCardManagerActivity;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.widget.ScrollViewListener;
import com.velvilor.wallet.home.widget.SPObservableScrollView;
import com.velvilor.wallet.user.net.QueryHpsCardRequest;
import com.velvilor.wallet.user.response.SPQueryHpsCardResp;

import java.util.ArrayList;

public class BankCardListPresenter {

    private final BaseActivity view;
    private SPAdvertImageView advertView;
    private ArrayList<SPBankCard> cards = new ArrayList<SPBankCard>();
    private ListView listView;
    private SPObservableScrollView scrollView;
    private BankCardAdapter adapter;
    private SPQueryHpsCardResp hpsCardResp;
    private SPHomeCztInfoResp cztInfoResp;
    /**
     * Each flag is set once its response is usable and is never cleared, so after both have
     * loaded, every later response refreshes the screen by itself.
     */
    private boolean cztLoaded = false;
    private boolean hpsLoaded = false;

    public BankCardListPresenter(BaseActivity activity) {
        view = activity;
    }

    private void loadCztInfo() {
        QueryInfosRequest request = new QueryInfosRequest();
        request.addParam("isNeedPaymentTool", "N");
        request.addParam("merchantNo", "10000");
        request.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp resp, Object tag) {
                onCztSuccess(resp, tag);
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                // The loading dialog is dismissed when the request starts, and both the success
                // and the error paths clear the view's dialogs.
                view.dismissLoadingDialog();
            }

            public void onCztSuccess(@NonNull SPHomeCztInfoResp resp, Object tag) {
                view.clearDialogs();
                // A response without resultObject leaves cztLoaded false, so the card list is not
                // shown from this round.
                if (resp != null && resp.resultObject != null) {
                    cztLoaded = true;
                    cztInfoResp = resp;
                    refreshIfReady();
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                view.clearDialogs();
                return true;
            }

        });
    }

    // 请求已绑定银行卡
    private void loadHpsCards() {
        QueryHpsCardRequest request = new QueryHpsCardRequest();
        request.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().execute(new GenericNetCallback<SPQueryHpsCardResp>() {
            @Override
            public void onSuccess(@NonNull SPQueryHpsCardResp resp, Object tag) {
                onHpsSuccess(resp, tag);
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                view.dismissLoadingDialog();
            }

            public void onHpsSuccess(@NonNull SPQueryHpsCardResp resp, Object tag) {
                view.clearDialogs();
                // Any successful callback counts as loaded whatever resultCode it carries; this
                // path does not check resultCode.
                hpsLoaded = true;
                hpsCardResp = resp;
                refreshIfReady();
            }


            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                view.clearDialogs();
                return super.handleError(errorInfo, tag);
            }
        });
    }

    /**
     * Both requests are started here without waiting for each other, and refreshIfReady makes
     * their arrival order irrelevant.
     */
    public void onStart() {
        // 查询用户信息与已绑卡数据
        loadCztInfo();
        loadHpsCards();
    }

    /**
     * Acts only when both flags are set. If the card response arrives first, hpsLoaded becomes
     * true and nothing happens; when the info response follows, showCardList receives the cards.
     * isSetDigitPwd is true only for exactly "Y", and isCreditAuthen is true when certNo is
     * non-empty. The cast requires the host to be SPBankCardManagerActivity.
     */
    private void refreshIfReady() {
        if(cztLoaded && hpsLoaded) {
            boolean isSetDigitPwd = "Y".equals(cztInfoResp.resultObject.isSetDigitPwd);
            boolean isCreditAuthen = !TextUtils.isEmpty(cztInfoResp.resultObject.certNo);
            ((SPBankCardManagerActivity)view).showCardList(hpsCardResp, isSetDigitPwd, isCreditAuthen);
        }
    }

    /**
     * A null result only makes sure an adapter exists and attaches it if listView is set. A
     * success code replaces the cards with resultObject, or empties them when it is null, then
     * creates the adapter or notifies the existing one. Any other code keeps the current cards,
     * installs a new adapter over them and shows resultMessage in a confirm dialog.
     */
    public void onCardsResult(SPQueryHpsCardResp resp) {
        if (resp == null) {
            if (adapter == null) {
                adapter = new BankCardAdapter(view, cards);
            }
            if(listView != null)
                listView.setAdapter(adapter);
            return;
        }


        if (SPResponseCode.SUCCESS.getCode().equals(resp.resultCode)) {
            cards.clear();
            if (resp.resultObject != null) {
                cards.addAll(resp.resultObject);
            }
            if (adapter == null) {
                adapter = new BankCardAdapter(view, cards);
                // This branch and the failure branch use listView with no null check, so initViews
                // must have run first.
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter = new BankCardAdapter(view, cards);
            listView.setAdapter(adapter);
            view.showNoSpaceConfirm(resp.resultMessage);
        }
    }

    /**
     * Creates and attaches the adapter on first use, which needs listView from initViews, then
     * notifies it on every call.
     */
    public void refreshList(){
        if (adapter == null) {
            adapter = new BankCardAdapter(view, cards);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    public void initViews() {
        scrollView = (SPObservableScrollView) view.findViewById(R.id.wifipay_bank_scrollview);
        listView = (ListView) view.getWindow().findViewById(R.id.wifipay_bank_manager_item);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inside this listener, view is the clicked row, not the activity field.
                AutoTrackHelper.trackItemClick(parent, view, position);
                // Positions at or past cards.size() are ignored.
                if (cards != null && cards.size() > position)
                    openCardQuota(cards.get(position));
            }
        });
        // The bottom view and advertView are set up only when isOtherEnabled is false; otherwise
        // advertView stays null.
        if(!EnvConfig.isOtherEnabled()) {
            View bottomView = LayoutInflater.from(view).inflate(R.layout.wifipay_manager_bankcard_bottom_item, null);
            bottomView.findViewById(R.id.wifipay_bank_manager_question).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackHelper.trackViewClick(v);
                    // Here view is the activity field, used to open the URL configured as
                    // "BindCardQuestion".
                    BrowserLauncher.openBrowser(view,
                            ServerUrlConfig.getInstance().getUrl("BindCardQuestion"));
                }
            });
            advertView = (SPAdvertImageView) view.findViewById(R.id.wifipay_bottom_advert);
            advertView.addTopView(bottomView);
        }
    }

    /**
     * Needs advertView from initViews. Once the advert reports that it was shown, exposure
     * checking starts after a delay.
     */
    public void showAdvert(SPAdvertDetail advertDetail) {

        SPAdvertImageView.ShownListener listener = new SPAdvertImageView.ShownListener() {
            @Override
            public void onAdShown() {
                checkAdvertLater();
            }
        };
        advertView.setAdvert(advertDetail, listener);
    }

    private void checkAdvertLater() {
        // After 500 ms the advert is reported at once if visible. If not, a scroll listener
        // reports it whenever a scroll leaves it visible. That listener is never removed, so
        // reportInView can run on every scroll change while the advert is in view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdvertVisible()) {
                    advertView.reportInView();
                } else {
                    scrollView.setScrollViewListener(new ScrollViewListener() {
                        @Override
                        public void onScrollChanged(SPObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                            if (isAdvertVisible())
                                advertView.reportInView();
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Returns false when advertView is missing or not visible. Otherwise getLocalVisibleRect
     * overwrites the rectangle with the advert's unclipped part, in its own coordinates, and
     * returns true when any part is on screen.
     */
    private boolean isAdvertVisible() {
        boolean isVisible = false;
        if (advertView != null && advertView.isVisible()) {
            Rect visibleRect = new Rect();
            scrollView.getHitRect(visibleRect);
            isVisible = advertView.getLocalVisibleRect(visibleRect);
        }
        return isVisible;
    }


    /**
     * Copies the card's identifiers into the intent params, stamps the current time and stores the
     * card query, so the browser launch receives both the URL and the params.
     */
    private void openCardQuota(SPBankCard spBankCard) {
        SPQuotaIntentParams intentParams = new SPQuotaIntentParams();
        intentParams.setAgreementNo(spBankCard.agreementNo);
        intentParams.setBankCode(spBankCard.bankCode);
        intentParams.setCardNo(spBankCard.cardNo);
        intentParams.setTime(System.currentTimeMillis());
        intentParams.setUnbind_h5(buildCardQuery(spBankCard));
        // The query already begins with "?", so it follows the configured URL directly, and the
        // fixed version and getuserinfo flags are joined with "&".
        String url = ServerUrlConfig
                .getInstance().getUrl("BankCardLimit")
                + intentParams.getUnbind_h5() + "&version=isNewUnbind&getuserinfo=true";
        BrowserLauncher.openBrowserWithQuota(view, url, intentParams);

    }

    /**
     * bankCode must be non-null because it is lowercased. For example, bankCode "XYZ", bankName
     * "N", cardType "DC", cardNo "1234" and agreementNo "A1" give
     * "?bankcode=xyz&bankname=N&banktype=DC&banknumber=1234&agreementNo=A1".
     */
    private String buildCardQuery(SPBankCard spBankCard) {
        StringBuilder sb = new StringBuilder();
        sb.append("?").append("bankcode").append("=").append(spBankCard.bankCode.toLowerCase()).append("&")
                .append("bankname").append("=").append(spBankCard.bankName).append("&")
                .append("banktype").append("=").append(spBankCard.cardType).append("&")
                .append("banknumber").append("=").append(spBankCard.cardNo).append("&")
                .append("agreementNo").append("=").append(spBankCard.agreementNo);
        return sb.toString();
    }
}
