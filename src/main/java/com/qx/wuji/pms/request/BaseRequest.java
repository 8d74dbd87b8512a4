/*
 * Base for all requests. It holds the type, which handlers use for per-type settings such as the
 * max age key, and a tag that is "-1" until setTag is called.
 */
package com.qx.wuji.pms.request;

public abstract class BaseRequest {
    private String tag = "-1";
    private int type;

    protected BaseRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public BaseRequest setTag(String tag) {
        this.tag = tag;
        // Returns this, so setTag can be chained after a constructor.
        return this;
    }

    public String getTag() {
        return this.tag;
    }
}
