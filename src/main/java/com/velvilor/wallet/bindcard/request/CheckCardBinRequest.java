/*
 * Network request whose only override returns the checkCardBin operation path.
 */
package com.velvilor.wallet.bindcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class CheckCardBinRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/hps/v2/checkCardBin.htm";
    }
}
