/*
 * Network request bound to the discern path; it likewise returns false from isReqNeedEncrypt, so
 * BaseNetRequest treats it as not needing encryption.
 */
package com.velvilor.wallet.face.net;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class DiscernRequest extends BaseNetRequest {
    public static final String sOperation = "/bioassay/v1/discern.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }

    @Override
    protected boolean isReqNeedEncrypt() {
        return false;
    }
}
