/*
 * Network request for the app setup query path, with no extra fields.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class SetupRequest extends BaseNetRequest {

	@Override
	public String getOperation() {
		return "/app/qry/setup.htm";
	}
}
