package com.qx.wuji.apps.setting.account.model;

/** A signed-in account. */
public class Account {
}
