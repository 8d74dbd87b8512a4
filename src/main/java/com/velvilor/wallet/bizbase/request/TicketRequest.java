/*
 * Builds the ticket request. The caller fills the nonce, timestamp, sign, package name and package
 * signature through TicketRequestBuilder, and build copies them into a request whose fields have
 * no setters. The class is final and its constructor private, so the builder is the only way to
 * create one. Every instance carries api version v2. It overrides the base request to use post
 * content format 1 and to turn off request encryption and response decryption.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Get ticket
 *
 */
public final class TicketRequest extends BaseNetRequest {

    public static final String sOperation = "/getTicket.htm";

    public static final String sApiVersion_GetTicket = "v2";

    private String nonceStr;
    private String timestamp;
    private String sign;
    private String pkgName;
    private String pkgSign;

    /**
     * Taken from the public v2 constant for every instance, never from the builder.
     */
    private String apiVersion = sApiVersion_GetTicket;

    private TicketRequest(TicketRequestBuilder builder) {
        this.nonceStr = builder.nonceStr;
        this.timestamp = builder.timestamp;
        this.sign = builder.sign;
        this.pkgName = builder.pkgName;
        this.pkgSign = builder.pkgSign;
    }

    /**
     * Each setter returns the builder for chaining, and any field left unset is copied as null.
     * The builder can be reused, and each build takes a snapshot of its current values.
     */
    public static final class TicketRequestBuilder {
        private String nonceStr;
        private String timestamp;
        private String sign;
        private String pkgName;
        private String pkgSign;

        public TicketRequestBuilder() {
        }

        public TicketRequestBuilder setNonceStr(String val) {
            nonceStr = val;
            return this;
        }

        public TicketRequestBuilder setTimestamp(String val) {
            timestamp = val;
            return this;
        }

        public TicketRequestBuilder setSign(String val) {
            sign = val;
            return this;
        }

        public TicketRequestBuilder setPkgName(String val) {
            pkgName = val;
            return this;
        }

        public TicketRequestBuilder setPkgSign(String val) {
            pkgSign = val;
            return this;
        }

        public TicketRequest build() {
            return new TicketRequest(this);
        }
    }

    @Override
    public String getOperation() {
        return sOperation;
    }

    @Override
    protected int getPostContentFormat() {
        return 1;
    }

    @Override
    protected boolean isReqNeedEncrypt() {
        return false;
    }

    @Override
    protected boolean isRespNeedDecrypt() {
        return false;
    }
}
