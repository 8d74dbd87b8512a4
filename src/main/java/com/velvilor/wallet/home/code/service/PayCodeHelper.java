/*
 * Static helpers behind the payment-code screen. They pick the tip style SPPaymentCodeActivity
 * shows from the open status, the cached original status, certNo and merchantPayFlag, open the
 * related screens, and manage the cached batch of pay codes. saveBatchPayCodes stores a fetched
 * batch sorted by position, with each code passed through JNICrypto.sdpEnc8, and records the
 * request times. nextPayCode takes the head code, runs it through sdpEnc9, splices in the chosen
 * card's mapping code, and removes it from the cache. The methods that drive the screen cast their
 * Context to SPPaymentCodeActivity, so callers must pass that activity.
 */
package com.velvilor.wallet.home.code.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.home.code.activity.SPBarCodeActivity;
import com.velvilor.wallet.home.code.activity.SPPaymentCodeActivity;
import com.velvilor.wallet.home.code.activity.SPQRCodeActivity;
import com.velvilor.wallet.home.code.activity.SPVerifyPasswordActivity;
import com.velvilor.wallet.home.code.bean.SPPayCodeInfo;
import com.velvilor.wallet.home.code.bean.SPPayModes;
import com.velvilor.wallet.home.code.cache.PayCodeCache;
import com.velvilor.wallet.home.code.cache.PayCodeValidator;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;
import com.velvilor.wallet.home.code.view.SPQRCodeTipsView;
import com.velvilor.wallet.home.setting.SPValidatorIDCardActivity;
import com.velvilor.wallet.pay.activity.SPSelectCardActivity;
import com.zaltedex.crypto.JNICrypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayCodeHelper {
    /**
     * 根据openStatus处理界面显示
     */
    public static void handleOpenStatus(Context context, String openStatus, SPHomeCztInfoResp spHomeQRCodeInfo, int merchantPayFlag) {
        Logger2.debug("PAY_CODE_TAG", "openStatus==" + openStatus);
        // A non-empty cached original status other than ENABLED, combined with a valid cached
        // batch, shows the code view directly. An empty or ENABLED original status shows the
        // OPEN_STYLE tip instead.
        String orignStatus = PayCodeCache.getOriginalStatus(context);
        if ("ENABLED".equals(openStatus)) {
            // spHomeQRCodeInfo.resultObject must be non-null here.
            if (!TextUtils.isEmpty(spHomeQRCodeInfo.resultObject.certNo)) {
                // Flag 2 shows NO_OPEN_STYLE even when the status is ENABLED. A flag other than 2
                // or 3 makes no UI call at all.
                if (2 == merchantPayFlag) {
                    ((SPPaymentCodeActivity) context).showStyleTips("NO_OPEN_STYLE");
                } else if (3 == merchantPayFlag) {
                    // Without a valid cached batch, a new request is started and the network-none
                    // tip is shown meanwhile.
                    if (PayCodeHelper.hasValidPayCodes(context)) {
                        if (!TextUtils.isEmpty(orignStatus) && !"ENABLED".equals(orignStatus)) {
                            ((SPPaymentCodeActivity) context).showCodeView();
                        } else {
                            ((SPPaymentCodeActivity) context).showStyleTips("OPEN_STYLE");
                        }
                    } else {
                        ((SPPaymentCodeActivity) context).requestPayCode();
                        ((SPPaymentCodeActivity) context).showStyleTips("CODE_STYLE_NETWORK_NONE");
                    }
                }
            } else {
                ((SPPaymentCodeActivity) context).showStyleTips("NO_OPEN_STYLE");
            }
        } else {
            ((SPPaymentCodeActivity) context).showStyleTips("NO_OPEN_STYLE");
        }
    }

    /**
     * 点击提示显示样式二维码状态
     */
    public static void handleCodeStyle(Context context, SPQRCodeTipsView qrCodeTipsView, String style) {
        if ("OPEN_STYLE".equals(style)) {
            // The code view opens only when the cached batch is valid and the cached card list is
            // non-empty. Otherwise the tip switches to CODE_STYLE_NETWORK_NONE. Styles other than
            // these two are ignored.
            if (PayCodeHelper.hasValidPayCodes(context) && (PayCodeCache.getCardList(context) != null && PayCodeCache.getCardList(context).size() > 0)) {
                ((SPPaymentCodeActivity) context).showCodeView();
            } else {
                qrCodeTipsView.setShowStyle("CODE_STYLE_NETWORK_NONE");
            }
        } else if ("NO_OPEN_STYLE".equals(style)) {
            ((SPPaymentCodeActivity) context).showNoSpaceConfirm(context.getResources().getString(R.string.wifipay_pwd_crypto_error));
        }
    }

    /**
     * 处理提示区域点击事件
     */
    public static void handleStyleResult(Context context, SPQRCodeTipsView qrCodeTipsView, String style, SPHomeCztInfoResp spHomeQRCodeInfo, int merchantPayFlag) {
        String openStatus = PayCodeCache.getOpenStatus(context);
        String orignStatus = PayCodeCache.getOriginalStatus(context);
        // Tapping the network-none tip always reports goodNet or noNet first. It then either
        // re-requests codes (ENABLED with a certNo) or starts the register path. When ENABLED but
        // certNo is empty, nothing follows the report.
        if ("CODE_STYLE_NETWORK_NONE".equals(style)) {
            String status = NetworkUtil.isNetworkAvailable() ? "goodNet" : "noNet";
            AnalyticsReporter.reportRefreshNetwork(context, System.currentTimeMillis(), status);
            if ("ENABLED".equals(openStatus)) {
                if (!TextUtils.isEmpty(spHomeQRCodeInfo.resultObject.certNo)) {
                    ((SPPaymentCodeActivity) context).requestPayCode();
                    // Same original-status rule as handleOpenStatus: a non-empty value other than
                    // ENABLED shows the code view, otherwise the tip turns to OPEN_STYLE.
                    if (!TextUtils.isEmpty(orignStatus) && !"ENABLED".equals(orignStatus)) {
                        ((SPPaymentCodeActivity) context).showCodeView();
                    } else {
                        qrCodeTipsView.setShowStyle("OPEN_STYLE");
                    }
                }
            } else {
                // startTime is stamped before handleRegister so that reportRegisterNextPage sends
                // the moment of the tap.
                qrCodeTipsView.startTime = System.currentTimeMillis();
                // 开户页面
                handleRegister(context, qrCodeTipsView, spHomeQRCodeInfo, merchantPayFlag);
            }
        } else if ("OPEN_STYLE".equals(style)) {
            AnalyticsReporter.reportEmptyEventW(context);
            ((SPPaymentCodeActivity) context).showCodeView();

        } else if ("NO_OPEN_STYLE".equals(style)) {
            qrCodeTipsView.startTime = System.currentTimeMillis();
            handleRegister(context, qrCodeTipsView, spHomeQRCodeInfo, merchantPayFlag);
        }
    }

    /**
     * Acts only when certNo is present. Flag 3 opens password verification and reports the action
     * "password". Flag 2 shows the set-password dialog and reports an empty action. Any other flag
     * only sends the report.
     */
    private static void handleRegister(Context context, SPQRCodeTipsView qrCodeTipsView, SPHomeCztInfoResp spHomeQRCodeInfo, int merchantPayFlag) {
        String action = "";
        if (!TextUtils.isEmpty(spHomeQRCodeInfo.resultObject.certNo)) {
            if (3 == merchantPayFlag) {
                action = "password";
                openVerifyPassword(context);
            } else if (2 == merchantPayFlag) {
                showSetPasswordDialog(context);
            }
            AnalyticsReporter.reportRegisterNextPage(context, qrCodeTipsView.startTime, "register", action);
        }
    }

    /**
     * 网络没有时处理
     */
    public static void handleNetworkNone(Context context) {
        ((SPPaymentCodeActivity) context).showStyleTips("CODE_STYLE_NETWORK_NONE");
        // The cache (card list, request time and batch) is cleared whether or not a network is
        // available. A new request is issued only when one is.
        clearPayCodeCache(context);
        if (NetworkUtil.isNetworkAvailable()) {
            ((SPPaymentCodeActivity) context).requestPayCode();
        }
    }

    /**
     * 跳转到快捷支付绑卡页面
     */
    public static void bindCard(final BaseActivity activity) {
        Map<String, Object> payRequest = new HashMap<String, Object>();
        payRequest.put("bindcardsource", SPCashierType.PAYMENTCODE.getType());
        SPBindCardParam spBindCardParam = new SPBindCardParam();
        // The param is marked bindcard_no_verify. The result callback is empty, so nothing here
        // reacts to the outcome of binding.
        spBindCardParam.setBindcardVerify("bindcard_no_verify");

        Navigator.bindCard(activity, spBindCardParam, new WalletCallbacks.ResultCallback() {
            @Override
            public void onResult(int i, String s, Map map) {

            }
        }, false);
    }

    /**
     * The go-set button sits in the NegativeListener slot and opens SPValidatorIDCardActivity,
     * tagged with the PAYMENTCODE cashier type. The cancel listener does nothing.
     */
    public static void showSetPasswordDialog(final Context context) {
        ((SPPaymentCodeActivity) context).showCancelableDialog("", context.getString(R.string.wifipay_setpwd_alert_tip),
                context.getString(R.string.wifipay_go_set), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        Intent intent = new Intent(context, SPValidatorIDCardActivity.class);
                        intent.putExtra("cashier_type", SPCashierType.PAYMENTCODE.getType());
                        context.startActivity(intent);
                    }
                }, context.getString(R.string.wifipay_cancel), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {

                    }
                }, false);
    }


    public static void openVerifyPassword(final Context context) {
        // A fresh SPBindCardParam travels under bindcardParams. SPVerifyPasswordActivity hands all
        // of its extras to BindCardPasswordFragment.
        SPBindCardParam spBindCardParam = new SPBindCardParam();
        Intent intent = new Intent(context, SPVerifyPasswordActivity.class);
        intent.putExtra("bindcardParams", spBindCardParam);
        context.startActivity(intent);
    }

    public static void openBarCode(Context context, String paycode) {
        Intent intent = new Intent();
        intent.putExtra("SHOW_PAY_CODE", paycode);
        intent.setClass(context, SPBarCodeActivity.class);
        context.startActivity(intent);
    }

    public static void openQrCode(Context context, String paycode) {
        Intent intent = new Intent();
        // SHOW_PAY_CODE is the extra key that SPQRCodeActivity reads in loadQrCode.
        intent.putExtra("SHOW_PAY_CODE", paycode);
        intent.setClass(context, SPQRCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到选卡
     */
    public static void openSelectCard(Context context, ArrayList<SPPayCard> cardList, SPPayCard cardBean, String balance) {
        Intent intent = new Intent(context, SPSelectCardActivity.class);
        intent.putExtra("card_list", cardList);
        if (cardBean != null) {
            // DEFAULT_PAY carries the chosen card's seqNum and is left out when no card is passed.
            intent.putExtra("DEFAULT_PAY", cardBean.seqNum);
        }
        intent.putExtra("select_card_type", SPCashierType.PAYMENTCODE.getType());
        // The next line starts the selection with request code 2, so the result comes back to
        // SPPaymentCodeActivity.
        intent.putExtra("sp_balance", balance);
        ((SPPaymentCodeActivity) context).startActivityForResult(intent, 2);
    }


    public static void saveBatchPayCodes(Context activity, SPBatchPayCodeResp codeResp) {
        // The previous batch is cleared first. The new one is stamped with the member id and saved
        // by sortAndEncryptPayCodes. Two clocks are then recorded: elapsedRealtime, which ignores
        // wall-clock changes, and currentTimeMillis.
        PayCodeCache.saveBatchPayCodes(activity, (SPBatchPayCodeResp) null);
        codeResp.setMemberId(ServiceManager.getInstance().getAuthService().getUserInfo().getMemberId());
        sortAndEncryptPayCodes(activity, codeResp);
        PayCodeCache.saveRequestElapsedTime(activity, SystemClock.elapsedRealtime());
        PayCodeCache.saveRequestTime(activity, System.currentTimeMillis());
    }

    public static void clearPayCodeCache(Context activity) {
        PayCodeCache.saveCardList(activity, null);
        PayCodeCache.saveRequestTime(activity, null);
        PayCodeCache.saveBatchPayCodes(activity, (SPBatchPayCodeResp) null);
    }


    public static String nextPayCode(Context activity, SPBatchPayCodeResp codeResp, SPPayCard cardBean) {
        String payCodeValue = "";
        // An empty batch returns the empty string and leaves the cache untouched. A batch that
        // fails PayCodeValidator also returns empty, but it clears the cached batch.
        if (codeResp.getPayCodes().size() > 0) {
            if (PayCodeValidator.isValid(activity, codeResp)) {
                // The head code, already sorted and passed through sdpEnc8 when it was saved, goes
                // through sdpEnc9 before the mapping code is inserted. cardBean must be non-null.
                payCodeValue = JNICrypto.sdpEnc9(activity, codeResp.getPayCodes().get(0).getPayCode());
                Logger2.debug("PAY_CODE_TAG", "本地缓存收款码有效");
                Logger2.debug("PAY_CODE_TAG", "选择支付方式paymentType" + cardBean.paymentType);
                Logger2.debug("PAY_CODE_TAG", "选择支付方式agreementNo" + cardBean.agreementNo);
                // A balance card matches a pay mode whose agreementNo is literally BALANCE. Other
                // cards match on their own agreementNo.
                if ("BALANCE".equals(cardBean.paymentType)) {
                    payCodeValue = insertMappingCode(codeResp, payCodeValue, cardBean.paymentType);
                } else {
                    payCodeValue = insertMappingCode(codeResp, payCodeValue, cardBean.agreementNo);
                }

                // 收款码本身不写入日志
                Logger2.debug("PAY_CODE_TAG", "有效收款码codeStr==" + (TextUtils.isEmpty(payCodeValue) ? "" : "******"));

                // The used code is removed and the shorter batch is saved, so the next call takes
                // the following code.
                codeResp.getPayCodes().remove(0);
                PayCodeCache.saveBatchPayCodes(activity, codeResp);
            } else {
                PayCodeCache.saveBatchPayCodes(activity, (SPBatchPayCodeResp) null);
            }
        }

        return payCodeValue;
    }

    /**
     * Inserts each matching mode's mapping code at index 2. For example, ABCDEF with mapping XY
     * gives ABXYCDEF. Every match inserts, so a second match with ZW gives ABZWXYCDEF. A value
     * shorter than two characters makes insert throw. If nothing matches, the value comes back
     * unchanged.
     */
    private static String insertMappingCode(SPBatchPayCodeResp codeResp, String payCodeValue, String agreementNo) {
        for (SPPayModes payMode : codeResp.getPayModes()) {
            if (payMode.getAgreementNo().equals(agreementNo)) {
                Logger2.debug("PAY_CODE_TAG", "选择支付方式匹配成功" + payMode.getAgreementNo());
                payCodeValue = new StringBuilder(payCodeValue).insert(2, payMode.getMappingCode()).toString();
            }
        }
        return payCodeValue;
    }

    public static boolean hasValidPayCodes(Context activity) {
        SPBatchPayCodeResp codeResp = PayCodeCache.getBatchPayCodes(activity);
        // False for a missing or empty batch. Only a non-empty batch is passed to
        // PayCodeValidator.
        boolean b = codeResp != null && codeResp.getPayCodes().size() > 0;
        if (b) {
            b = PayCodeValidator.isValid(activity, codeResp);
        }
        return b;
    }

    /**
     * Returns the enabled default card if there is one, else the first enabled card after sorting
     * by seqNum, else a balance card built from availableBalance.
     */
    public static SPPayCard selectDefaultCard(ArrayList<SPPayCard> cardList, SPHomeCztInfoResp qrCodeInfo) {
        SPPayCard cardBean = null;
        if (cardList != null && !cardList.isEmpty()) {
            if (qrCodeInfo.resultObject != null && !TextUtils.isEmpty(qrCodeInfo.resultObject.availableBalance)) {

                // A balance of zero or less marks the first BALANCE entry as not enabled and not
                // default, with seqNum 99. For example, 0.00 does this while 0.01 does not.
                // Non-numeric text makes parseDouble throw.
                if (!(Double.parseDouble(qrCodeInfo.resultObject.availableBalance) > 0)) {
                    for (SPPayCard cardBeanItem : cardList) {
                        if (cardBeanItem.paymentType.equals("BALANCE")) {
                            cardBeanItem.enabled = "N";
                            cardBeanItem.isDefault = "N";
                            cardBeanItem.seqNum = 99;
                            break;
                        }
                    }

                }
            }

            // Sorts the caller's list in place, ascending by seqNum. For example, seqNums 3, 99, 1
            // become 1, 3, 99.
            Collections.sort(cardList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareSeqNum((SPPayCard) o1, (SPPayCard) o2);
                }

                public int compareSeqNum(SPPayCard c1, SPPayCard c2) {
                    return c1.seqNum - c2.seqNum;
                }
            });
            for (SPPayCard card : cardList) {
                if (card.isEnable()) {
                    cardBean = card;
                    break;
                }
            }
            // An enabled default card overrides the first enabled card found above.
            for (SPPayCard card : cardList) {
                if (card.isDefault() && card.isEnable()) {
                    cardBean = card;
                    break;
                }
            }

            if (cardBean != null) {
                // A disabled card is never kept; without an enabled card the balance fallback is used.
                if (!cardBean.isEnable()) {
                    cardBean = null;
                }
            }
        }

        // Also reached for a null or empty list. qrCodeInfo.resultObject must then be non-null.
        if (cardBean == null) {
            cardBean = SPPayCard.balanceCard(qrCodeInfo.resultObject.availableBalance);
        }

        return cardBean;
    }

    /**
     * Positions are parsed as integers and compared by subtraction. For example, positions 3, 1, 2
     * order the codes as 1, 2, 3. A non-numeric position throws NumberFormatException.
     */
    private static void sortAndEncryptPayCodes(final Context activity, SPBatchPayCodeResp codeResp) {
        // 排序有效收款码
        Collections.sort(codeResp.getPayCodes(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareIndex((SPPayCodeInfo) o1, (SPPayCodeInfo) o2);
            }

            public int compareIndex(SPPayCodeInfo p1, SPPayCodeInfo p2) {
                return Integer.parseInt(p1.getPosition()) - Integer.parseInt(p2.getPosition());
            }
        });
        // 加密有效收款码
        for (SPPayCodeInfo mData : codeResp.getPayCodes()) {
            // Each code is replaced in place by its sdpEnc8 output. The saved batch therefore
            // holds only these values, which nextPayCode later runs through sdpEnc9.
            mData.setPayCode(JNICrypto.sdpEnc8(activity, mData.getPayCode()));
        }
        // 保存有效收款码
        PayCodeCache.saveBatchPayCodes(activity, codeResp);
    }


    /**
     * 获取屏幕的亮度
     */
    public static int getScreenBrightness(Context activity) {
        // Returns 0 when the setting is missing. Otherwise it returns the system SCREEN_BRIGHTNESS
        // value, which Android keeps between 0 and 255.
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }

    /**
     * 保存最近10条本地历史记录
     */
    public static boolean addHistoryItem(Context activity, String paycode) {
        // Returns true only when paycode was not yet in the history. The saved list keeps at most
        // 10 codes, oldest first.
        boolean firstItem = false;
        List<String> list = PayCodeCache.getHistory(activity);
        if (list != null && list.size() > 0) {
            // A duplicate leaves the stored history unchanged and returns false.
            if (list.contains(paycode)) {
                firstItem = false;
            } else {
                // At 10 entries the oldest, at index 0, is dropped before appending, so an
                // eleventh code keeps the list at 10.
                if (list.size() >= 10) {
                    list.remove(0);
                    list.add(paycode);
                    PayCodeCache.saveHistory(activity, list);
                } else {
                    list.add(paycode);
                    PayCodeCache.saveHistory(activity, list);
                }
                firstItem = true;
            }
        } else {
            if (list == null) {
                list = new ArrayList();
            }
            list.add(paycode);
            PayCodeCache.saveHistory(activity, list);
            firstItem = true;
        }
        return firstItem;
    }


    /**
     * 判断有效收款码在历史记录中是否存在
     */
    public static boolean isNotInHistory(Context activity, String paycode) {
        // A missing or empty history counts as not containing the code.
        List<String> list = PayCodeCache.getHistory(activity);
        if (list != null && list.size() > 0) {
            return !list.contains(paycode);
        }
        return true;
    }
}
