package com.velvilor.wallet.pay.bean;

import com.velvilor.wallet.bizbase.bean.SPPayCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the cashier screens pass on: the product, the ways to pay, the chosen one and the extra request values.
 */
public class SPStartPayParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public ProductInfo productInfo;
    public HashMap<String, String> additionalParams;
    public ArrayList<SPPayCard> cards;
    public SPPayCard chosenCard;
    public String type;

    public static class ProductInfo implements Serializable {
        public String productName;
        public String productAmount;
        public String origOrderAmount;
        public String actPaymentAmount;
        public String discountAmount;
        public String productAccountName;
        public String productDiscountsDesc;
    }
}
