package com.velvilor.wallet.bindcard.respone;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the card photo recognition: the card number and its image (Base64 JPEG).
 */
public class SPRecognizeBankCardResp extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject implements Serializable {
        private String cardNo;
        private String cardNoImg;

        public String getCardNo() { return cardNo; }
        public String getCardNoImg() { return cardNoImg; }
    }
}
