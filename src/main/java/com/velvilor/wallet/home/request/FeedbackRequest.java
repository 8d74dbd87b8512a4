/*
 * Names the "/member/insertFeedBack.htm" operation, leaving all other request behaviour to
 * BaseNetRequest.
 */
package com.velvilor.wallet.home.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class FeedbackRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/member/insertFeedBack.htm";
    }
}
