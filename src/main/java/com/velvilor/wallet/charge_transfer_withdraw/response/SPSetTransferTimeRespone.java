package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the transfer arrival-time setting.
 */
public class SPSetTransferTimeRespone extends SPBaseNetResponse {
}
