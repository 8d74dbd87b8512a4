package com.velvilor.wallet.home.bankcard.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the bind-card token call: the token the H5 bind-card page is opened with.
 */
public class SPBindCardH5KeyResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String requestTokenNo;
    }
}
