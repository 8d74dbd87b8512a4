/*
 * Extends the login parameters with a business page's address and title.
 */
package com.velvilor.wallet.api;

public class PayParams extends LoginParams {
    public String pageUrl;//业务页面地址
    public String pageTitle;//业务页面标题
}
