/*
 * Handles a response whose body parses to a Boolean. check accepts any value, null included, and
 * handle reports a successful fetch, then passes the value unchanged to onResult.
 */
package com.qx.wuji.pms.handler;

import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.model.HandleResult;
import com.qx.wuji.pms.network.LaunchStatusDelegation;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.utils.ResponseParser;

public class BooleanCheckHandler extends LaunchStatusDelegation<Boolean> {

    @Override
    protected HandleResult handle(Boolean obj) {
        launchStatus.onFetchSuccess();
        launchStatus.onResult(obj);
        // The handler returns no HandleResult; the outcome reaches the caller only through the
        // callback.
        return null;
    }

    @Override
    protected boolean check(Boolean obj) {
        return true;
    }

    @Override
    protected Boolean parse(String str) {
        return ResponseParser.parseBooleanResponse(str);
    }

    public BooleanCheckHandler(PmsCallback launchStatus, BaseRequest request) {
        super(launchStatus, request);
    }
}
