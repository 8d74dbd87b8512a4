package com.velvilor.wallet.home.code.source;

import android.graphics.Bitmap;

/**
 * A square QR code of the given size.
 */
public class QRCodeEncoder {
    public static Bitmap createQRCode(String text, int size) {
        return BarcodeEncoder.encode(text, SPBarcodeFormat.QR_CODE, size, size, null, false);
    }
}
