/*
 * Encodes pixels as JPEG bytes held in memory. convertArgbToJpeg checks its input, copies packed
 * ARGB ints into a new ARGB_8888 bitmap and passes it to convertBitmapToJpeg, which compresses
 * into a byte stream at the given quality. Both methods return null instead of bytes on their
 * failure paths.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.io;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * The bitmap must be non-null; quality goes straight to Bitmap.compress, which takes 0 to 100
     * for JPEG.
     */
    public static byte[] convertBitmapToJpeg(Bitmap bitmap, int quality) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byte[] jpegByteArray = stream.toByteArray();
            stream.flush();
            stream.close();
            return jpegByteArray;
        } catch (IOException e) {
            Logger2.error("ImageUtil", "convertBitmapToJPEGByteArray fail", e);
            return null;
        }
    }

    public static byte[] convertArgbToJpeg(int[] argb, int width, int height, int quality) {
        Logger2.debug("ImageUtil", "convertARGBDataToJpegByteArray: width: " + width + ", height: " + height + " , argb raw data: " + argb);
        // Returns before any bitmap is allocated when the array is missing or either dimension is
        // zero or negative.
        if (argb == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Offset 0 with stride equal to width means rows are packed back to back, so argb needs at
        // least width * height entries, e.g. 12 ints for a 4 x 3 image.
        bitmapCreateBitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return convertBitmapToJpeg(bitmapCreateBitmap, quality);
    }
}
