/*
 * A download task that also carries the plugin's type.
 */
package com.qx.wuji.pms.model;

public class PluginInfo extends DownloadTask {
    public int pluginType;
}
