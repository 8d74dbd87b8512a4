/*
 * Keeps only resultStatus from the raw map; a null map, or a map missing that key, gives null.
 */
package com.zaltedex.aggregate.app;

import java.util.Map;

/**
 * Alipay 支付结果: the map that PayTask.payV2 answers.
 */
public class AliPayResult {
    private final String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
