/*
 * Download state filled from JSON by parse and cleared by reset.
 */
package com.qx.wuji.ad.cds.api;

import org.json.JSONObject;

public interface DownloadInfo {

    void parse(JSONObject json);

    int getDownloadStatus();

    boolean hasValue();

    void reset();

}
