/*
 * Holds a bind-card parameter and the callback that should receive its result, both set only by
 * the constructor; as a ConfigProvider it returns the callback from getConfig, and getParam
 * returns the parameter.
 */
package com.velvilor.wallet.bindcard.params;

import android.support.annotation.NonNull;

import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.common.ConfigProvider;

public final class SignParams implements ConfigProvider{
	private SPBindCardParam param;
	private WalletCallbacks.ResultCallback callback;

	public SignParams(@NonNull SPBindCardParam param,@NonNull WalletCallbacks.ResultCallback callback){
		this.param = param;
		this.callback = callback;
	}

	public SPBindCardParam getParam(){
		return param;
	}

	@Override
	public WalletCallbacks.ResultCallback getConfig() {
		return callback;
	}
}
