package com.qx.wuji.apps.error;

/**
 * What went wrong with a downloaded package; null means nothing did.
 */
public class ErrorInfo {
}
