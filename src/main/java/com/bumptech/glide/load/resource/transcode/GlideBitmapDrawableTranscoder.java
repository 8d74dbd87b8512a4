/*
 * Converts a bitmap resource by building a j from the stored Resources and the input's bitmap. It
 * then wraps that j in a k together with the stored pool, and the k is the returned resource.
 */
package com.bumptech.glide.load.resource.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.j;
import com.bumptech.glide.load.resource.bitmap.k;
import com.bumptech.glide.load.resource.transcode.c;

public class GlideBitmapDrawableTranscoder implements c<Bitmap, j> {
    /**
     * Handed to every k that d builds.
     */
    private final com.bumptech.glide.load.engine.a.c oG;
    private final Resources uj;

    public GlideBitmapDrawableTranscoder(Resources resources, com.bumptech.glide.load.engine.a.c bitmapPool) {
        this.uj = resources;
        this.oG = bitmapPool;
    }

    @Override
    public com.bumptech.glide.load.engine.j<j> d(com.bumptech.glide.load.engine.j<Bitmap> toTranscode) {
        j drawable = new j(uj, toTranscode.get());
        return new k(drawable, oG);
    }

    @Override
    public String getId() {
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
