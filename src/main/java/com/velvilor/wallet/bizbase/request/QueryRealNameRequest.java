/*
 * Network request for the v3 real name info query path, with no extra fields.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class QueryRealNameRequest extends BaseNetRequest {

	@Override
	public String getOperation() {
		return "/realname/v3/queryInfo.htm";
	}

}
