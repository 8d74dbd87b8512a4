package com.velvilor.wallet.pay.business;

/**
 * The password screen's side of the pay flow: asked to take the password again (after "forgot password" is
 * declined), which is what the flow's result call means for it.
 */
public interface PayFlowCallback extends PayResultListener {
    void onReInputPassword();

    @Override
    default void onResult() {
        onReInputPassword();
    }
}
