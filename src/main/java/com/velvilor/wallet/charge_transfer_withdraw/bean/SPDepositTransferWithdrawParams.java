/*
 * Mutable serializable holder that one screen fills through setters and later steps read back
 * through getters. It checks nothing, so every string field stays null and justPreWithdraw stays
 * false until set. Amounts, fees and dates are kept as the strings they arrived as, with no
 * parsing or formatting here. Serializing an instance with a payCard set also needs SPPayCard to
 * be serializable, or writing it throws NotSerializableException.
 */
package com.velvilor.wallet.charge_transfer_withdraw.bean;

import com.velvilor.wallet.bizbase.bean.SPPayCard;

import java.io.Serializable;

/**
 * What a deposit, withdraw or transfer carries from its input screen to the password panel and the order
 * request (the extra "payParams").
 */
public class SPDepositTransferWithdrawParams implements Serializable {
    /**
     * The accessors are getmAmount and setmAmount, so bean tools that derive property names from
     * accessors see mAmount, not amount.
     */
    private String mAmount;
    /**
     * The pay password is held as plain text, both in this object and in its serialized form.
     */
    private String payPwd;
    private String agreementNo;
    private String type;
    private String businessName;
    private String payeeLoginName;
    private String payeeName;
    private String memo;
    private String paymentType;
    private String paymentDate;
    private String cardNo;
    private String bankName;
    /**
     * This field and the three after it have the same names as the four values
     * SPPreWithdrawResp.ResultObject exposes, and they are kept as strings like there.
     */
    private String preWithdrawId;
    private String paymentFee;
    private String minPaymentFee;
    private String realityWithdrawAmount;
    private String memberId;
    /**
     * Only a reference is stored, so the caller and this holder share one SPPayCard object and
     * later changes to it show here.
     */
    private SPPayCard payCard;
    /**
     * Being a primitive, it reads false rather than null when never set.
     */
    private boolean justPreWithdraw;

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPayeeLoginName() {
        return payeeLoginName;
    }

    public void setPayeeLoginName(String payeeLoginName) {
        this.payeeLoginName = payeeLoginName;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPreWithdrawId() {
        return preWithdrawId;
    }

    public void setPreWithdrawId(String preWithdrawId) {
        this.preWithdrawId = preWithdrawId;
    }

    public String getPaymentFee() {
        return paymentFee;
    }

    public void setPaymentFee(String paymentFee) {
        this.paymentFee = paymentFee;
    }

    public String getMinPaymentFee() {
        return minPaymentFee;
    }

    public void setMinPaymentFee(String minPaymentFee) {
        this.minPaymentFee = minPaymentFee;
    }

    public String getRealityWithdrawAmount() {
        return realityWithdrawAmount;
    }

    public void setRealityWithdrawAmount(String realityWithdrawAmount) {
        this.realityWithdrawAmount = realityWithdrawAmount;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public SPPayCard getPayCard() {
        return payCard;
    }

    public void setPayCard(SPPayCard payCard) {
        this.payCard = payCard;
    }

    public boolean isJustPreWithdraw() {
        return justPreWithdraw;
    }

    public void setJustPreWithdraw(boolean justPreWithdraw) {
        this.justPreWithdraw = justPreWithdraw;
    }
}
