package com.velvilor.wallet.home.widget.popup;

/**
 * The popup window's name for {@link PopupUtils}.
 */
public class PopupViewUtils extends PopupUtils {
}
