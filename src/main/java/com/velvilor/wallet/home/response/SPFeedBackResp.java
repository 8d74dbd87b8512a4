package com.velvilor.wallet.home.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the feedback upload.
 */
public class SPFeedBackResp extends SPBaseNetResponse {
}
