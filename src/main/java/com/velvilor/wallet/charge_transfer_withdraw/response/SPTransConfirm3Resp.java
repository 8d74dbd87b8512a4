/*
 * Wraps the confirmation's single value, bioassayTicket, in a public nested object that callers
 * read straight from resultObject.
 */
package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the transfer confirmation.
 */
public class SPTransConfirm3Resp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements java.io.Serializable {
        public String bioassayTicket;
    }
}
