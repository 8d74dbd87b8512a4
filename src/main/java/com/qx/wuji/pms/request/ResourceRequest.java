/*
 * Request for one named resource of a type. The name is fixed at construction, and hash, priority,
 * timeout and path are set through chained setters that return this.
 */
package com.qx.wuji.pms.request;

public class ResourceRequest extends BaseRequest {
    private String extra;
    private String hash;
    private String name;
    private String path;
    /**
     * priority and timeout read -1 until their setters are called, which tells an unset value
     * apart from an explicit 0.
     */
    private int priority = -1;
    private long timeout = -1;

    public ResourceRequest(String name, int type) {
        super(type);
        // Only the name is taken here; every other field keeps its default until a setter runs.
        this.name = name;
    }

    public ResourceRequest setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public ResourceRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ResourceRequest setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public ResourceRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public int getPriority() {
        return this.priority;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public String getHash() {
        return this.hash;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getPath() {
        return this.path;
    }
}
