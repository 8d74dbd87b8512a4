/*
 * Network request for the v3 info query, with its path exposed as a public constant. When
 * EnvConfig.isOtherEnabled() is true at construction, it copies the "extra_real_name_info" value
 * from the app login callback into realNaInfo. Otherwise realNaInfo stays null. The value is cast
 * to String, so any other type throws ClassCastException.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class QueryInfosRequest extends BaseNetRequest {

	public static final String sOperation = "/query/v3/queryInfos.htm";
    public String realNaInfo;
	@Override
	public String getOperation() {
		return sOperation;
	}

	public QueryInfosRequest(){
	    if (EnvConfig.isOtherEnabled()){
            realNaInfo = (String) ServiceManager.getInstance().getAuthService().getAppLoginCallback().getExtraValue("extra_real_name_info");
        }
    }
}
