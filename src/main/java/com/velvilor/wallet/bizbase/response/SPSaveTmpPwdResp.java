package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of /saveTmp.htm: the id under which the temporary password is kept.
 */
public class SPSaveTmpPwdResp extends SPBaseNetResponse {
    public String resultObject;
}
