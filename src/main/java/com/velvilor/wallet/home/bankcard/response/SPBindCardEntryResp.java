package com.velvilor.wallet.home.bankcard.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the bind-card route: how a new card is signed (signWay).
 */
public class SPBindCardEntryResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String signWay;
    }
}
