/*
 * Holds the bill list answer as public fields with no logic. resultObject nests the page, whose
 * list has one ListBean per bill. Every bill value, amounts and times included, is kept as a
 * String, so any parsing or sums fall to the reader.
 */
package com.velvilor.wallet.home.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.bean.SPReduceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the bill list query: one page of bills and whether more follow.
 */
public class SPWalletDetailResp extends SPBaseNetResponse {
    /**
     * Java leaves this null until it is set, so check it before reading hasNextPage or list.
     */
    public ResultObjectBean resultObject;

    public static class ResultObjectBean implements Serializable {
        public boolean hasNextPage;
        /**
         * Null when never set, which is not the same as an empty page.
         */
        public List<ListBean> list;

        /** One bill; tradeTime is "yyyy-MM-dd HH:mm:ss". */
        public static class ListBean implements Serializable {
            public String ext;
            public String isOncentActivity;
            public String oncentCardNo;
            public String oncentPasswd;
            public String activityType;
            public String activityInfo;
            public String tradeTime;
            public String bizDesc;
            public String bizCode;
            public String direction;
            /**
             * Text, not a number: parse it before comparing or adding amounts.
             */
            public String amount;
            public String status;
            public String statusDesc;
            public String party;
            public String partyName;
            public String goodsInfo;
            public String transType;
            public String cardNo;
            public String merchantOrderNo;
            public String orderId;
            public String memo;
            public String goodsReductionAmount;
            public List<SPReduceInfo> reduceInfos;
        }
    }
}
