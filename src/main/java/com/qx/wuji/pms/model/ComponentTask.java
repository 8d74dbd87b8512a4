package com.qx.wuji.pms.model;

/**
 * A framework component, such as the game core.
 */
public class ComponentTask extends DownloadTask {
}
