/*
 * Request for a range of versions of one type. Both bounds are 0 until set, and the setters store
 * values exactly as given and return this for chaining.
 */
package com.qx.wuji.pms.request;

public class CodeRangeRequest extends BaseRequest {
    private int maxVersion;
    private int minVersion;

    public CodeRangeRequest(int type) {
        super(type);
    }

    public CodeRangeRequest setMinVersion(int version) {
        this.minVersion = version;
        return this;
    }

    public CodeRangeRequest setMaxVersion(int version) {
        this.maxVersion = version;
        return this;
    }

    public int getMinVersion() {
        return this.minVersion;
    }

    public int getMaxVersion() {
        return this.maxVersion;
    }
}
