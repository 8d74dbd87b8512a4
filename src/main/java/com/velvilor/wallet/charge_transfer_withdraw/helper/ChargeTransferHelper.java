/*
 * Static helpers shared by the deposit, transfer and withdraw screens; they hold no state, and
 * each call works only on its arguments. One helper picks which password or verification view to
 * show from the home info response, and another decides whether a price can be paid from the
 * balance or an eligible card. The error handler turns a failed ErrorInfo into a dialog, a
 * RiskHandler flow or a plain message, and most of its branches end by finishing the activity. The
 * last helper picks the card a payment screen starts with, falling back to a balance card.
 */
package com.velvilor.wallet.charge_transfer_withdraw.helper;

import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.helper.RiskHandler;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPPreWithdrawResp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;
import com.velvilor.wallet.charge_transfer_withdraw.view.PwdStatusView;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.framework.widget.AlertDialog2.PositiveListener;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

import java.util.List;

public class ChargeTransferHelper {

    /**
     * Shows the SMS code view when the response, its resultObject or its certNo is missing, bank
     * info when isSetDigitPwd is "Y", and the pay-password view for any other non-empty value; an
     * empty isSetDigitPwd leaves the view untouched.
     */
    public static void checkDigitPwdStatus(SPHomeCztInfoResp spHomeCztInfoResp, PwdStatusView statusView) {
        if (spHomeCztInfoResp == null || spHomeCztInfoResp.resultObject == null || spHomeCztInfoResp.resultObject.certNo == null) {
            statusView.showSmsCode();
        } else {
            if (!TextUtils.isEmpty(spHomeCztInfoResp.resultObject.isSetDigitPwd)) {
                if ("Y".equals(spHomeCztInfoResp.resultObject.isSetDigitPwd)) {
                    statusView.showBankInfo();
                } else {
                    statusView.showPayPassword();
                }
            }
        }
    }

    public static boolean hasEnoughBalance(String price, String balance, List<SPPayCard> payCards) {
        // Both amounts pass through MoneyUtils.yuanToFen and are compared as doubles; when the
        // price does not exceed the balance the result is true without looking at cards, e.g.
        // price "5.00" with balance "5.00".
        if (Double.parseDouble(MoneyUtils.yuanToFen(price)) > Double.parseDouble(MoneyUtils.yuanToFen(balance))) {
            for (SPPayCard payCard : payCards) {
                // When the price exceeds the balance, a card qualifies only if it is enabled, its
                // payment type is not BALANCE and its card type is not "CR"; an empty list gives
                // false.
                if (!payCard.paymentType.equals("BALANCE") && payCard.isEnable() && !TextUtils.equals("CR", payCard.cardType)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static void handleResultError(final BaseActivity activity, SPDepositTransferWithdrawParams transferWithdrawParams, ErrorInfo errorInfo) {
        // For the live-check risk code, the bioassay ticket is copied from the NET_RESULT_OBJECT
        // extra into a "bioassayTicket" extra before the dispatch below, so errorInfo already
        // holds it when passed on; the response class to cast to follows the transaction type.
        if (SPResponseCode.RISK_CHECK_LIVE.getCode().equals(errorInfo.getCode())) {
            if (SPCashierType.DEPOSIT.getType().equals(transferWithdrawParams.getType())) {
                errorInfo.putExtra("bioassayTicket", ((SPDepositOrderCreateResp) errorInfo.getExtra("NET_RESULT_OBJECT")).resultObject.bioassayTicket);
            } else if (SPCashierType.WITHDRAW.getType().equals(transferWithdrawParams.getType())) {
                SPBaseNetResponse baseNetResponse = (SPBaseNetResponse) errorInfo.getExtra("NET_RESULT_OBJECT");
                // A withdraw error may come from either the pre-withdraw or the confirm step, so
                // the response class is tested before casting.
                if (baseNetResponse instanceof SPPreWithdrawResp) {
                    errorInfo.putExtra("bioassayTicket", ((SPPreWithdrawResp) errorInfo.getExtra("NET_RESULT_OBJECT")).getResultObject().bioassayTicket);
                } else if (baseNetResponse instanceof SPWithdrawConfirmResp) {
                    errorInfo.putExtra("bioassayTicket", ((SPWithdrawConfirmResp) errorInfo.getExtra("NET_RESULT_OBJECT")).getResultObject().getBioassayTicket());
                }
            } else if (SPCashierType.TRANSFER.getType().equals(transferWithdrawParams.getType())) {
                errorInfo.putExtra("bioassayTicket", ((SPTransConfirm3Resp) errorInfo.getExtra("NET_RESULT_OBJECT")).resultObject.bioassayTicket);
            }
        }
        if (SPResponseCode.HPS_VALIDCODE_ERROR.getCode().equals(errorInfo.getCode())
                || SPResponseCode.MAS_CODE_8.getCode().equals(errorInfo.getCode())
                || SPResponseCode.MAS_CODE_17.getCode().equals(errorInfo.getCode())) { // 验证码错误提示
            // Verification-code errors only show a message; the activity stays open so the user
            // can try again.
            activity.showNoSpaceConfirm(errorInfo.getMessage());
        } else if (SPResponseCode.ACCOUNT_LOCKED_CONTACT_SERVICE.getCode().equals(errorInfo.getCode())) {
            // The negative button carries the resolve action: it opens the self-appeal page and
            // closes the activity, while cancel only closes it.
            activity.showCancelableDialog(null, errorInfo.getMessage(), activity.getString(R.string.wifipay_to_solve), new NegativeListener() {
                @Override
                public void onNegative() {
                    BrowserLauncher.openBrowser(activity, AppConstants.selfAppealUrl);
                    activity.finish();
                }
            }, activity.getString(R.string.wifipay_common_cancel), new PositiveListener() {
                @Override
                public void onPositive() {
                    activity.finish();
                }
            }, false);
        } else if (!RiskHandler.create(activity, errorInfo)
                .handleRisk(new RiskHandler.ResultCallback() {
                    @Override
                    public void onConfirmed() {
                        activity.finish();
                    }

                    @Override
                    public void onCancelled() {
                        activity.finish();
                    }
                })) {
            if (SPResponseCode.PAY_PWD_LOCKED.getCode().equals(errorInfo.getCode())) {
                // Locked password: the user can start password retrieval or close the screen with
                // the close-exit animation.
                activity.showDialogFull("", errorInfo.getMessage(), ResourceUtils.getString(R.string.wifipay_forget_pwd), new NegativeListener() {
                    @Override
                    public void onNegative() {
                        handleForgetPwd(activity);
                    }
                }, ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), new PositiveListener() {
                    @Override
                    public void onPositive() {
                        activity.finish();
                        activity.overridePendingTransition(0, R.anim.wifipay_activity_close_exit);
                    }
                }, false, null);
            } else if (SPResponseCode.PAY_PWD_ERROR.getCode().equals(errorInfo.getCode())) {
                activity.showDialogFull("", errorInfo.getMessage(), ResourceUtils.getString(R.string.wifipay_forget_pay_pwd), new NegativeListener() {
                    @Override
                    public void onNegative() {
                        handleForgetPwd(activity);
                    }
                }, ResourceUtils.getString(R.string.wifipay_common_repeat), new PositiveListener() {
                    @Override
                    public void onPositive() {
                        // Result code 5 goes back to the caller on the repeat button, unlike the
                        // other finishes in this method, which set no result.
                        activity.setResult(5);
                        activity.finish();
                    }
                }, false, null);
            } else {
                // Any other error shows its message and closes the screen.
                activity.showErrorMessage(errorInfo.getMessage());
                activity.finish();
            }
        }
    }

    public static void handleForgetPwd(BaseActivity activity) {
        // Starts password retrieval with a null second argument, then closes the current activity.
        new RetrievePwdPresenter(activity, null).start();
        activity.finish();
    }

    /**
     * Takes the first card flagged default, otherwise the first card; a disabled pick is discarded
     * rather than replaced by another enabled card. In that case, and for a null or empty list,
     * SPPayCard.newCard(walletBalance) is returned instead.
     */
    public static SPPayCard selectDefaultCard(List<SPPayCard> payCardList, String walletBalance) {

        SPPayCard tmpCard = null;
        boolean hasCard = (payCardList != null && !payCardList.isEmpty());
        if (hasCard) {
            tmpCard = payCardList.get(0);
            for (SPPayCard card : payCardList) {
                if (card.isDefault()) {
                    tmpCard = card;
                    break;
                }
            }
            if (!tmpCard.isEnable()) {
                tmpCard = null;
            }
        }
        if (tmpCard == null) {
            tmpCard = SPPayCard.newCard(walletBalance);
        }
        return tmpCard;
    }
}
