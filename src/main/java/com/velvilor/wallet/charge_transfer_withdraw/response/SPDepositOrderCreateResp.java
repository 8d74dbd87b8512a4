/*
 * Holds the deposit order's four result strings in a public nested object with no accessors, so
 * callers read resultObject directly and must handle it being null.
 */
package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the deposit order request.
 */
public class SPDepositOrderCreateResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements java.io.Serializable {
        public String bioassayTicket;
        public String bankName;
        public String cardNo;
        public String acquireOrderNo;
    }
}
