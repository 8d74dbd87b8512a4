/*
 * Supplies a WalletCallbacks.ResultCallback for configuration through a single getter.
 */
package com.velvilor.wallet.bizbase.common;

import com.velvilor.wallet.api.WalletCallbacks;

public interface ConfigProvider {
	WalletCallbacks.ResultCallback getConfig();
}
