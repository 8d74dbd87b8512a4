package com.velvilor.wallet.bizbase.bean;

import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.wallet.R;

import java.io.Serializable;

/**
 * A way to pay from the user's account (queryInfos paymentTool items): a bank card, the balance or the new-card entry.
 * paymentType is NEW_CARD, BALANCE, CONVENIENCE or the card's kind; enabled and isDefault are "Y"/"N".
 */
public class SPPayCard implements Serializable {
    private static final long serialVersionUID = 1L;
    public int seqNum;
    public String agreementNo;
    public String bankCode;
    public String cardNo;
    public String cardType;
    public String desc;
    public String paymentType;
    public String enabled;
    public String isDefault;

    /** The entry that opens the add-card flow; its text names what the new card is for. */
    public static SPPayCard newCard(String type) {
        SPPayCard card = new SPPayCard();
        card.paymentType = "NEW_CARD";
        card.enabled = "Y";
        card.seqNum = Integer.MAX_VALUE;
        if (SPCashierType.DEPOSIT.getType().equals(type)) {
            card.desc = "使用新卡充值";
        } else if (SPCashierType.WITHDRAW.getType().equals(type)) {
            card.desc = "使用新卡提现";
        } else {
            card.desc = AppContext.getInstance().getApplication().getString(R.string.wifipay_new_card_pay_text);
        }
        return card;
    }

    /** The balance as a way to pay; the amount is shown by getName. */
    public static SPPayCard balanceCard(String availableBalance) {
        SPPayCard card = new SPPayCard();
        card.paymentType = "BALANCE";
        card.enabled = "Y";
        card.desc = "零钱";
        return card;
    }

    public boolean isEnable() {
        return !"N".equalsIgnoreCase(enabled);
    }

    public boolean isDefault() {
        return "Y".equalsIgnoreCase(isDefault);
    }

    public String getType() {
        return paymentType;
    }

    /** The text shown for this way to pay; the balance shows how much is left. */
    public String getName(String balance) {
        if ("BALANCE".equals(paymentType) && !TextUtils.isEmpty(balance)) {
            return desc + "(剩余¥" + balance + ")";
        }
        return desc;
    }
}
