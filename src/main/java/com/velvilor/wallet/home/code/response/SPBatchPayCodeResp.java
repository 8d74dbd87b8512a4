package com.velvilor.wallet.home.code.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.code.bean.SPPayCodeInfo;
import com.velvilor.wallet.home.code.bean.SPPayModes;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the batch payment-code request: the codes, the ways to pay and the batch number; the member the batch
 * belongs to is stamped on it when it is stored.
 */
public class SPBatchPayCodeResp extends SPBaseNetResponse {
    private String batchNo;
    private String memberId;
    private List<SPPayCodeInfo> payCodes = new ArrayList<>();
    private List<SPPayModes> payModes = new ArrayList<>();

    public String getBatchNo() { return batchNo; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public List<SPPayCodeInfo> getPayCodes() { return payCodes; }
    public List<SPPayModes> getPayModes() { return payModes; }
}
