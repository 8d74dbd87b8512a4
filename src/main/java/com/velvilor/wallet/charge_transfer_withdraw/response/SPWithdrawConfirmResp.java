/*
 * Exposes the confirmation's ticket, bank name and card number through read-only getters on a
 * nested serializable object. resultObject itself is reached only through getResultObject(), which
 * returns null when nothing filled it.
 */
package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the withdrawal confirmation.
 */
public class SPWithdrawConfirmResp extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject implements java.io.Serializable {
        private String bioassayTicket;
        private String bankName;
        private String cardNo;

        public String getBioassayTicket() {
            return bioassayTicket;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCardNo() {
            return cardNo;
        }
    }
}
