/*
 * Opens the pay-password recovery screen, SPRetrievePPActivity, and chooses its starting step from
 * two chained server queries. The real-name query runs first, and when it reports success a card
 * query follows. If that query also succeeds, the screen opens on the old-password fragment with
 * the user's bank cards. If the real-name query fails for a reason other than login expiry, the
 * screen opens on the SMS fragment without cards. Title, type and amount are copied into
 * SPRetrievePwdParams, and the optional callback is notified only after the card-based launch.
 */
package com.velvilor.wallet.user.modifypassword;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.bean.SPBankCard;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.request.QueryRealNameRequest;
import com.velvilor.wallet.bizbase.response.SPQueryRNInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.user.activity.SPRetrievePPActivity;
import com.velvilor.wallet.user.bean.SPRetrievePwdParams;
import com.velvilor.wallet.user.net.QueryHpsCardRequest;
import com.velvilor.wallet.user.response.SPQueryHpsCardResp;

import java.util.ArrayList;

public class RetrievePwdPresenter {
    private BaseActivity view;
    /**
     * Empty unless set by the three-argument constructor or startRetrieve; it later chooses how
     * card-query errors are shown.
     */
    private String mType = "";
    /**
     * May be null; each use is guarded.
     */
    private RetrieveCallback callback;
    /**
     * 标题
     */
    private String mTitle = "";

    /**
     * Copied into each SPRetrievePwdParams built here.
     */
    private String amount = "";

    public RetrievePwdPresenter(BaseActivity view, RetrieveCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * from becomes mType, and start() passes it back unchanged through startRetrieve.
     */
    public RetrievePwdPresenter(BaseActivity view, RetrieveCallback callback, String from) {

        this.view = view;
        this.callback = callback;
        this.mType = from;
    }

    /**
     * Fields are set before the query because both network callbacks read mTitle and mType when
     * they build the params.
     */
    public void startRetrieve(String title, String source, SPQueryRNInfoResp info) {
        this.mTitle = title;
        this.mType = source;
        queryRetrieveInfo(info);
    }

    /**
     * Reuses the current title and type, so values from the constructor carry through.
     */
    public void start() {
        startRetrieve(this.mTitle, this.mType, null);
    }

    public void queryRetrieveInfo(SPQueryRNInfoResp info) {
        QueryRealNameRequest request = new QueryRealNameRequest();
        // The current time in milliseconds is sent as reqTime.
        request.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().execute(new GenericNetCallback<SPQueryRNInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPQueryRNInfoResp response, Object id) {
                onQuerySuccess(response, id);
            }

            @Override
            public void onStart(Object id) {
                super.onStart(id);
                view.hideLoading();
            }

            @Override
            public void onCancel(Object id) {
                super.onCancel(id);
                view.clearDialogs();
            }

            public void onQuerySuccess(@NonNull SPQueryRNInfoResp result, Object id) {
                // The reply's content is not read; any reply delivered as success moves on to the
                // card query.
                loadCardsAndStart();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo info, Object id) {
                boolean handled = true;

                String resultCode = info.getCode();
                if (NetResponseCodes.getLoginExpiredCodes().contains(resultCode)) {
                    // Login-expiry codes return false so the default error processing applies and
                    // no screen opens.
                    handled = false;
                } else {
                    SPRetrievePwdParams params = new SPRetrievePwdParams();
                    params.title = mTitle;
                    // Fallback path: the recovery screen starts on the SMS fragment and gets no
                    // card list.
                    params.fragmentId = R.id.wifipay_fragment_pp_sms;
                    params.type = mType;
                    params.amount = amount;
                    Intent intent = new Intent(view, SPRetrievePPActivity.class);
                    intent.putExtra("retrive_param", params);
                    // Both launches use request code 7, so the host's onActivityResult sees the
                    // same code whichever path was taken.
                    view.startActivityForResult(intent, 7);
                }
                return handled;
            }
        });

    }

    private void loadCardsAndStart() {
        QueryHpsCardRequest netRequest = new QueryHpsCardRequest();
        // As in the real-name query, the current time in milliseconds is sent as reqTime.
        netRequest.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        netRequest.buildNetCall().execute(new GenericNetCallback<SPQueryHpsCardResp>() {

            @Override
            public void onSuccess(@NonNull SPQueryHpsCardResp response, Object id) {
                onHpsCardSuccess(response, id);

            }

            public void onHpsCardSuccess(@NonNull SPQueryHpsCardResp result, Object id) {
                // An unsuccessful body opens nothing and leaves the callback uncalled.
                if (result.isSuccessful()) {
                    ArrayList<SPBankCard> cardInfo = result.resultObject;
                    SPRetrievePwdParams params = new SPRetrievePwdParams();
                    params.title = mTitle;
                    params.type = mType;
                    params.cardInfos = cardInfo;
                    params.amount = amount;
                    // Card path: the recovery screen starts on the old-password fragment and
                    // receives the cards from the response.
                    params.fragmentId = R.id.wifipay_fragment_pp_old;

                    Intent intent = new Intent(view, SPRetrievePPActivity.class);
                    intent.putExtra("retrive_param", params);
                    view.startActivityForResult(intent, 7);
                    // The callback runs only after the launch, so a caller that closes itself in
                    // onRetrieveDone is already covered by the new screen.
                    if (callback != null) {
                        callback.onRetrieveDone();
                    }
                }

            }

            @Override
            public boolean handleError(@NonNull ErrorInfo info, Object id) {
                boolean handled = false;

                String resultCode = info.getCode();
                if (NetResponseCodes.getLoginExpiredCodes().contains(resultCode)) {
                    handled = false;

                } else {
                    handled = true;

                    // For the CALLAPPPAY type the error appears in a one-button cancelable dialog
                    // whose button does nothing more; every other type uses showNoSpaceConfirm.
                    if (TextUtils.equals(mType, SPCashierType.CALLAPPPAY.getType())) {
                        view.showCancelableDialog("", info.getMessage(), "确定", new AlertDialog2.NegativeListener() {
                            @Override
                            public void onNegative() {

                            }
                        }, "", null, false);

                    } else {
                        view.showNoSpaceConfirm(info.getMessage());
                    }


                }
                return handled;
            }
        });
    }

    /**
     * Lets the caller react once the card-based recovery screen has been started;
     * SPModifyOldPPActivity uses it to close itself.
     */
    public interface RetrieveCallback {
        void onRetrieveDone();
    }
}
