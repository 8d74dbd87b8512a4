package com.velvilor.wallet.home.code.source;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Draws a code as a black-on-white bitmap through zxing; null when the text cannot be encoded. Every caller
 * passes showText false: the screens show the code's text in their own views.
 */
public class BarcodeEncoder {
    public static Bitmap encode(String text, SPBarcodeFormat format, int width, int height,
                                Map<EncodeHintType, ?> hints, boolean showText) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format.format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
