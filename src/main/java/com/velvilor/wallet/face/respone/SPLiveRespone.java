package com.velvilor.wallet.face.respone;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of /bioassay/v1/authentication/qry.htm: the state of the face check ("ING" while it runs).
 */
public class SPLiveRespone extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject implements Serializable {
        private String bioassayAuthStatus;

        public String getBioassayAuthStatus() {
            return bioassayAuthStatus;
        }
    }
}
