/*
 * Single-method string lookup by key, with a caller-supplied default value argument.
 */
package com.qx.wuji.apps.host.spi;

public interface KeyValueStore {

    String get(final String key, final String defValue);
}
