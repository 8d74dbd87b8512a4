package com.velvilor.wallet.home.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.bean.SPAdvertSwitch;

import java.util.List;

/**
 * Answer of the advert switch query: the display rule of each advert code.
 */
public class SPAdvertSwitchResp extends SPBaseNetResponse {
    public List<SPAdvertSwitch> adCodeList;
}
