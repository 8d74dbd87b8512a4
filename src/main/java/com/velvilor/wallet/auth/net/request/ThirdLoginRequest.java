/*
 * Request that carries an external token and a uhid value and names its login operation path. It
 * can only be created through the nested Builder, because the constructor is private.
 */
package com.velvilor.wallet.auth.net.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class ThirdLoginRequest extends BaseNetRequest {

    private String outToken;
    private String uhid;

    /**
     * Copies the builder's values as they are at this moment, so any field the builder never set
     * stays null.
     */
    private ThirdLoginRequest(Builder builder) {
        this.outToken = builder.outToken;
        this.uhid = builder.uhid;
    }

    @Override
    public String getOperation() {
        return "/v3/thirdLogin.htm";
    }

    public static final class Builder {
        private String outToken;
        private String uhid;

        public Builder setOutToken(String outToken) {
            this.outToken = outToken;
            return this;
        }

        public Builder setUhid(String uhid) {
            this.uhid = uhid;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public ThirdLoginRequest build() {
            return new ThirdLoginRequest(this);
        }
    }
}
