package com.qx.wuji.pms.model;

/**
 * What a handler returns; the handlers return null.
 */
public class HandleResult {
}
