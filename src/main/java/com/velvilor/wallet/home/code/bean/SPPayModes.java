package com.velvilor.wallet.home.code.bean;

import java.io.Serializable;

/**
 * A way to pay by code: the card's agreement (or BALANCE) and the code part that selects it.
 */
public class SPPayModes implements Serializable {
    private String agreementNo;
    private String mappingCode;

    public String getAgreementNo() { return agreementNo; }
    public String getMappingCode() { return mappingCode; }
}
