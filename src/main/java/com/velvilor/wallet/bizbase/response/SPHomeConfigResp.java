package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of /app/qry/setup.htm: the wallet's switches (maintenance, no-password pay, protocol check).
 */
public class SPHomeConfigResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String v;
        public String globalMaintain;
        public String withoutPwdBtn;
        public String withoutPayPwdSignSwitch;
        public String signProtocolCheck;
    }
}
