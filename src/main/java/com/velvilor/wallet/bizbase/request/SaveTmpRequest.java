/*
 * Carries one caller-supplied value to the save-temporary path, together with fixed app and type
 * fields. The constructor is private, so instances come only from SaveTmpRequestBuilder. Calling
 * build without setValue leaves value null.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Save key/value to server SDK side
 *
 */
public class SaveTmpRequest extends BaseNetRequest {

    /**
     * app and type are the same for every instance, and no setter changes them.
     */
    private String app = "ZF733";
    private String type = "1";

    private String value;

    private SaveTmpRequest(SaveTmpRequestBuilder builder) {
        this.value = builder.value;
    }

    public static final class SaveTmpRequestBuilder {
        private String value;

        public SaveTmpRequestBuilder() {
        }

        public SaveTmpRequestBuilder setValue(String val) {
            value = val;
            return this;
        }

        public SaveTmpRequest build() {
            return new SaveTmpRequest(this);
        }
    }

    @Override
    public String getOperation() {
        return "/saveTmp.htm";
    }
}
