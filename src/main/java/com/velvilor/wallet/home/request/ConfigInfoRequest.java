/*
 * Names the "/app/config/info.htm" operation; HeadDataLoader sends it for header data.
 */
package com.velvilor.wallet.home.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ConfigInfoRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/app/config/info.htm";
    }
}
