package com.velvilor.wallet.bindcard.respone;

import com.velvilor.wallet.bindcard.bean.SPBankProtocolBO;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the card-bin check: the card's bank and kind, whether an SMS check follows, and the bank's protocols.
 */
public class SPBindCardCheckBinResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public String bankCode;
        public String bankName;
        public String cardType;
        public String needSendSms;
        public ArrayList<SPBankProtocolBO> bankProtocols;
    }
}
