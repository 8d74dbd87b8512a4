/*
 * Network request whose operation path is the H5 sign routing endpoint under hps.
 */
package com.velvilor.wallet.home.bankcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class RouteH5SignRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/hps/routeH5Sign.htm";
    }
}
