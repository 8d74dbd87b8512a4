package com.velvilor.wallet.user.bean;

import com.velvilor.wallet.bindcard.bean.SPBankCard;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the retrieve-password screen starts with: its title, the flow type and amount, the first page and the
 * user's bank cards.
 */
public class SPRetrievePwdParams implements Serializable {
    public String title;
    public String type;
    public String amount;
    public int fragmentId;
    public ArrayList<SPBankCard> cardInfos;
}
