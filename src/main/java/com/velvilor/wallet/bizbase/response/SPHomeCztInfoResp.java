/*
 * Holds the parsed queryInfos answer: resultObject carries the account fields, and paymentTool
 * wraps the list of SPPayCard ways to pay.
 */
package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of /query/v3/queryInfos.htm: the user's account, real name, password state and ways to pay.
 */
public class SPHomeCztInfoResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String loginName;
        public String availableBalance;
        public String certNo;
        public String trueName;
        public String isSetDigitPwd;
        public String certCardExpiredStatus;
        /**
         * A primitive boolean, so a missing value reads as false.
         */
        public boolean isFreeze;
        public PaymentTool paymentTool;
    }

    public static class PaymentTool implements Serializable {
        /**
         * Starts as an empty list, so a PaymentTool built without items still returns a list
         * rather than null.
         */
        private ArrayList<SPPayCard> items = new ArrayList<>();

        public ArrayList<SPPayCard> getItems() {
            return items;
        }
    }
}
