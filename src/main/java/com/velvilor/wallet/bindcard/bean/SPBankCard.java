package com.velvilor.wallet.bindcard.bean;

import java.io.Serializable;

/**
 * A bank card bound to the wallet (queryHpsCard).
 */
public class SPBankCard implements Serializable {
    public String agreementNo;
    public String bankCode;
    public String bankName;
    public String cardNo;
    public String cardType;
}
