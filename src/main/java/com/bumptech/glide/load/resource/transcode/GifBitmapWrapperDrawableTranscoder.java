/*
 * Transcodes a d.a resource into an a.b resource by choosing one of the wrapped value's two parts.
 * If fS yields a bitmap resource, that resource goes through the injected Bitmap-to-j transcoder.
 * Otherwise the resource from fT is returned as is, so that path does no conversion.
 */
package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.j;
import com.bumptech.glide.load.resource.transcode.c;

public class GifBitmapWrapperDrawableTranscoder
        implements c<com.bumptech.glide.load.resource.d.a, com.bumptech.glide.load.resource.a.b> {
    /**
     * Supplied by the caller and used only when the wrapped value holds a bitmap resource.
     */
    private final c<Bitmap, j> vX;

    public GifBitmapWrapperDrawableTranscoder(c<Bitmap, j> bitmapDrawableResourceTranscoder) {
        this.vX = bitmapDrawableResourceTranscoder;
    }

    @Override
    public com.bumptech.glide.load.engine.j<com.bumptech.glide.load.resource.a.b> d(
            com.bumptech.glide.load.engine.j<com.bumptech.glide.load.resource.d.a> toTranscode) {
        final com.bumptech.glide.load.resource.d.a gifBitmap = toTranscode.get();
        final com.bumptech.glide.load.engine.j<Bitmap> bitmapResource = gifBitmap.fS();
        final com.bumptech.glide.load.engine.j<com.bumptech.glide.load.resource.a.b> result;

        if (bitmapResource != null) {
            // The raw cast is unchecked, so nothing at runtime confirms that the returned resource
            // holds an a.b.
            result = (com.bumptech.glide.load.engine.j<com.bumptech.glide.load.resource.a.b>)
                    (com.bumptech.glide.load.engine.j) vX.d(bitmapResource);
        } else {
            result = (com.bumptech.glide.load.engine.j<com.bumptech.glide.load.resource.a.b>)
                    (com.bumptech.glide.load.engine.j) gifBitmap.fT();
        }
        return result;
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
