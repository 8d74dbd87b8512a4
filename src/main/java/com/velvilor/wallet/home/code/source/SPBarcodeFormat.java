package com.velvilor.wallet.home.code.source;

import com.google.zxing.BarcodeFormat;

/**
 * The barcode formats the payment code is drawn in.
 */
public enum SPBarcodeFormat {
    CODE_128(BarcodeFormat.CODE_128), QR_CODE(BarcodeFormat.QR_CODE);

    final BarcodeFormat format;

    SPBarcodeFormat(BarcodeFormat format) {
        this.format = format;
    }
}
