package com.velvilor.wallet.bindcard.respone;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the bind-card sign: the card's agreement and the request that sets the pay password.
 */
public class SPBindCardDoSignResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String agreementNo;
        public String setPayPwdRequestNo;
    }
}
