package com.velvilor.wallet.bindcard.bean;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the bind-card pre-sign: the request number the SMS check quotes.
 */
public class BindCardPreSignResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String requestNo;
    }
}
