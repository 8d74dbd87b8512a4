/*
 * Request that adds a hash to the base type. setHash returns this for chaining, and hash stays
 * null until it is called.
 */
package com.qx.wuji.pms.request;

public class ExtraRequest extends BaseRequest {
    private String extra;
    private String hash;

    public ExtraRequest(int type) {
        super(type);
    }

    public ExtraRequest setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public String getHash() {
        return this.hash;
    }

    public String getExtra() {
        return this.extra;
    }
}
