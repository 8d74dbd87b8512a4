/*
 * Network request for the path that asks whether a digit payment password is set.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class IsDigitPwdSetRequest extends BaseNetRequest {

	@Override
	public String getOperation() {
		return "/payPwd/isSetDigitPwd.htm";
	}
}
