/*
 * Forwards to QRCodeEncoder and BarcodeEncoder unchanged, so both methods return null when the
 * text cannot be encoded.
 */
package com.velvilor.wallet.home.code.source;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;

import java.util.Map;

/**
 * The code view's QR code and barcode.
 */
public class QrCodeGenerator {
    public static Bitmap createQrBitmap(String text, int size) {
        return QRCodeEncoder.createQRCode(text, size);
    }

    /**
     * A null format throws, since BarcodeEncoder reads format.format and catches only encoding
     * errors.
     */
    public static Bitmap createBarBitmap(String text, SPBarcodeFormat format, int width, int height,
                                         Map<EncodeHintType, ?> hints, boolean showText) {
        return BarcodeEncoder.encode(text, format, width, height, hints, showText);
    }
}
