/*
 * canHandle tells whether handle applies to a response and code.
 */
package com.velvilor.wallet.home.code.handler;

import com.velvilor.core.assertion.ErrorInfo;

public interface CodeHandler {
    boolean canHandle(ErrorInfo resp, Object code);
    void handle(Object code,Object payCodeListener);
}
