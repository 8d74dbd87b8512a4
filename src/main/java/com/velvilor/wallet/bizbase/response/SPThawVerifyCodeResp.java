package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of /risk/getVerifyCode.htm: the request number the unfreeze call quotes.
 */
public class SPThawVerifyCodeResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String requestNo;
    }
}
