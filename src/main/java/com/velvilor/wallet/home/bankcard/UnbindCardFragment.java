/*
 * Hosts the card-unbinding page in a hybrid fragment and reacts to event ids passed to dispatch.
 * onActivityCreated reads the agreement number and card number from the "parms" argument, then
 * starts a query whose result is kept in homeCztInfo. When an unbind event arrives, that stored
 * result decides whether the user first sees a dialog or goes straight to SPUnBindCardActivity.
 */
package com.velvilor.wallet.home.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.business.SPQuotaIntentParams;
import com.velvilor.wallet.bizbase.hybrid.HybridFragment;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.home.bankcard.activity.SPUnBindCardActivity;

public class UnbindCardFragment extends HybridFragment {
    /**
     * Null until queryCztInfo succeeds; an error leaves it null.
     */
    private SPHomeCztInfoResp homeCztInfo;
    private SPQuotaIntentParams quotaParams;
    private String agreementNo;
    private String cardNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // args comes from HybridFragment; if "parms" is missing, agreementNo and cardNo stay null
        // and are passed on as null extras.
        quotaParams = (SPQuotaIntentParams) args.getSerializable("parms");
        if (quotaParams != null) {
            agreementNo = quotaParams.getAgreementNo();
            cardNo = quotaParams.getCardNo();
        }
        queryCztInfo();
    }

    @Override
    public void dispatch(String eventId, String targetPath) {
        // Only an isSetDigitPwd of exactly "N" shows the alert; any other value, or a query that
        // has not returned yet, goes straight to delete.
        if ("unbind_card".equals(eventId)) {
            if (homeCztInfo != null && "N".equals(homeCztInfo.resultObject.isSetDigitPwd)) {
                showSetDigitPwdAlert();
            } else {
                delete();
            }
        } else if ("unbind_close".equals(eventId)) {
            this.getActivity().finish();
        }
        if ("open_wifi_browser".equals(eventId)) {
            // targetPath is handed to DeviceInfo2 as a deep link, with the base activity as
            // context.
            DeviceInfo2.getInstance().handleDeepLink(this.getBaseActivity(), targetPath);
        }
    }

    private void queryCztInfo() {
        QueryInfosRequest queryInfosReq = new QueryInfosRequest();
        queryInfosReq.addParam("isNeedPaymentTool", "N");
        // The callback runs after the request completes, so homeCztInfo may still be null when the
        // first unbind event arrives.
        queryInfosReq.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp response, Object loadingCtx) {
                onQueryResult(response, loadingCtx);
            }

            public void onQueryResult(@NonNull SPHomeCztInfoResp response, Object loadingCtx) {
                // Both the success and the error path clear the fragment's dialogs before anything
                // else.
                UnbindCardFragment.this.clearDialogs();
                if (response != null) {
                    UnbindCardFragment.this.homeCztInfo = response;
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object loadingCtx) {
                UnbindCardFragment.this.clearDialogs();
                return false;
            }
        });
    }

    /**
     * Passes the agreement id and card number to SPUnBindCardActivity, then finishes this page's
     * activity at once.
     */
    private void delete() {
        Intent intent = new Intent(this.getActivity(), SPUnBindCardActivity.class);
        intent.putExtra("agreement_id", agreementNo);
        intent.putExtra("card_no", cardNo);
        this.startActivityForResult(intent, 4097);
        this.getActivity().finish();
    }

    /**
     * The only listener given is a NegativeListener, which finishes the activity without starting
     * the unbind.
     */
    private void showSetDigitPwdAlert() {
        showDialog(null, ResourceUtils.getString(R.string.wifipay_alert_cancel_set_card), ResourceUtils.getString(R.string.wifipay_common_confirm),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        UnbindCardFragment.this.getActivity().finish();
                    }
                }, null, null);
    }
}
