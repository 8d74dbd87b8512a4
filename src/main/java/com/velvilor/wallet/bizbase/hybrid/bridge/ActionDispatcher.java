/*
 * Callback that receives a bridge action key and its optional string argument.
 */
package com.velvilor.wallet.bizbase.hybrid.bridge;

public interface ActionDispatcher {
    void dispatch(String action, String arg);
}
