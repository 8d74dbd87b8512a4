package com.velvilor.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapSampler {

    /**
     * Returns the largest power of two that keeps both halved sides at least the requested size.
     * Example: a 4000x3000 image with 500x500 requested gives halves of 2000x1500. The loop goes
     * 1, 2, 4 and stops at 4 because 1500/4 = 375 < 500, so decoding yields 1000x750.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        // An image already within the requested bounds keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Two passes: the first fills only the dimensions into options, the second decodes using the
     * computed sample size.
     */
    public static Bitmap decodeSampled(FileDescriptor descriptor, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        /**
         * decode the option of the bitmap, but not the bitmap itself
         * the returned bitmap should be null
         */
        BitmapFactory.decodeFileDescriptor(descriptor, null, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        //if sampleSize is 1, the image loaded into memory is exactly the original image size
        if (options.inSampleSize <= 1) {
            // A sample size of 1 decodes at full size without options.
            return BitmapFactory.decodeFileDescriptor(descriptor);
        } else {
            return BitmapFactory.decodeFileDescriptor(descriptor, null, options);
        }
    }
}
