/*
 * Network request whose only override returns the doSign operation path.
 */
package com.velvilor.wallet.bindcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class DoSignRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/hps/doSign.htm";
    }
}
