/*
 * Empty marker interface for HTTP listeners; it declares no methods.
 */
package com.qx.wuji.http;

public interface HttpListener {
}
