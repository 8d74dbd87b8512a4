package com.velvilor.wallet.user.response;

import com.velvilor.wallet.bindcard.bean.SPBankCard;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.util.ArrayList;

/**
 * Answer of the bound-card query: the user's bank cards.
 */
public class SPQueryHpsCardResp extends SPBaseNetResponse {
    public ArrayList<SPBankCard> resultObject;
}
