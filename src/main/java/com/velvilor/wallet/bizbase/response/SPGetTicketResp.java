package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of /getTicket.htm: the encoded ticket info.
 */
public class SPGetTicketResp extends SPBaseNetResponse {
    public String resultObject;
}
