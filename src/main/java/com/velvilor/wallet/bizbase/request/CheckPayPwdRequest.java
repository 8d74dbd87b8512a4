/*
 * Network request whose only customization is the payment password check path.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class CheckPayPwdRequest extends BaseNetRequest {

	@Override
	public String getOperation() {
		return "/payPwd/checkPwd.htm";
	}
}
