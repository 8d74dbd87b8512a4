package com.qx.wuji.apps.host.spi;

import org.json.JSONObject;

/**
 * Implementations decide how filePath is resolved and what a failed read returns.
 */
public interface JsonProvider {

    /**
     * 获取Json内容
     * @param filePath 文件路径
     * @return 文件内容的JSONObject
     */
    JSONObject fetchJson(String filePath);
}
