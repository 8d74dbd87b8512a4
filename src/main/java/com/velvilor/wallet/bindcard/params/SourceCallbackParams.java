/*
 * Holds a source string and a result callback, both set only by the constructor; as a
 * ConfigProvider it returns the callback from getConfig, and getSource returns the source for
 * callers that need it.
 */
package com.velvilor.wallet.bindcard.params;

import android.support.annotation.NonNull;

import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.common.ConfigProvider;

public class SourceCallbackParams implements ConfigProvider {
    private String source;
    private WalletCallbacks.ResultCallback resultCallback;

    public SourceCallbackParams(@NonNull String source, @NonNull WalletCallbacks.ResultCallback callback){
        this.source = source;
        resultCallback = callback;
    }

    public String getSource(){
        return source;
    }
    @Override
    public WalletCallbacks.ResultCallback getConfig() {
        return resultCallback;
    }
}
