/*
 * Network request whose only override returns the recognizeBankCard operation path.
 */
package com.velvilor.wallet.bindcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class RecognizeBankCardRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/hps/recognizeBankCard.htm";
    }
}
