/*
 * Names the "/app/sub/config/info.htm" operation; GridDataLoader sends it with categoryType INDEX.
 */
package com.velvilor.wallet.home.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class SubConfigRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/app/sub/config/info.htm";
    }
}
