/*
 * Network request for the risk verify code path, adding no fields or other overrides.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * VerifyCodeRequest
 *
 */
public class VerifyCodeRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/risk/getVerifyCode.htm";
    }
}
