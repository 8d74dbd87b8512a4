/*
 * Network request whose only override returns the preSign operation path.
 */
package com.velvilor.wallet.bindcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class PreSignRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/hps/preSign.htm";
    }
}
