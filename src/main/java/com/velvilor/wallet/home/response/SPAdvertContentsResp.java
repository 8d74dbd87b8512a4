package com.velvilor.wallet.home.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.util.List;

/**
 * Answer of the advert contents query: the adverts of each code.
 */
public class SPAdvertContentsResp extends SPBaseNetResponse {
    public List<SPAdvertDetailResp> contents;
}
