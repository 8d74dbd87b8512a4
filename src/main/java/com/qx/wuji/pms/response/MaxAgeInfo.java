/*
 * Parsed max-age response. maxAge is stored per type as seconds, and versionInfo may be null.
 */
package com.qx.wuji.pms.response;

import com.qx.wuji.pms.model.ComponentTask;

public class MaxAgeInfo {
    public long maxAge;
    public ComponentTask versionInfo;
}
