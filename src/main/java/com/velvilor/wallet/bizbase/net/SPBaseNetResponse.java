/*
 * Maps server response fields for two schemes: an older one where resultCode holds a numeric code
 * with resultMessage, and a newer one where resultCode is SUCCESS or FAIL and the details sit in
 * errorCode and errorCodeDes.
 */
package com.velvilor.wallet.bizbase.net;

import com.velvilor.core.net.SPINetResponse;

import java.io.Serializable;

public class SPBaseNetResponse implements SPINetResponse, Serializable {
    private static final long serialVersionUID = 2797216830667718498L;
    public String errorClass;
    public String errorCode;
    public String errorCodeDes;
    public String mRequestTime;
    public String mResposeTime;
    public String requestUrl;
    public String resultCode;
    public String resultDetail;
    public String resultMessage;

    @Override
    public boolean isSuccessful() {
        // The comparison ignores case; a null resultCode counts as failure.
        return "0".equalsIgnoreCase(resultCode) || "SUCCESS".equalsIgnoreCase(resultCode);
    }

    @Override
    public String getErrorCode() {
        // E.g. resultCode "FAIL" returns errorCode, while resultCode "1001" is itself returned as
        // the error code.
        boolean isNewCode = "SUCCESS".equalsIgnoreCase(resultCode) || "FAIL".equalsIgnoreCase(resultCode);
        return isNewCode ? errorCode : resultCode;
    }

    @Override
    public String getErrorMessage() {
        boolean isNewMessage = "SUCCESS".equalsIgnoreCase(resultCode) || "FAIL".equalsIgnoreCase(resultCode);
        return isNewMessage ? errorCodeDes : resultMessage;
    }
}
