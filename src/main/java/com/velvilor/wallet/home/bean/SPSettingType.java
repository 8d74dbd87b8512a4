package com.velvilor.wallet.home.bean;

/**
 * The page a configured element belongs to (pageType): the wallet home or the balance page.
 */
public enum SPSettingType {
    WALLET_INDEX, WALLET_MONEY
}
