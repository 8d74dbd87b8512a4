package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of /realname/v3/queryInfo.htm: the user's real name and certificate number.
 */
public class SPQueryRNInfoResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String trueName;
        public String certNo;
    }
}
