/*
 * Pass-through transcoder: d returns its input unchanged, and fV shares one stateless instance
 * across all types through an unchecked cast.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.j;

public class e<Z> implements c<Z, Z> {
    private static final e<?> wa = new e<>();

    public static <Z> c<Z, Z> fV() {
        return (c<Z, Z>) wa;
    }

    @Override
    public j<Z> d(j<Z> trasform) {
        return trasform;
    }

    @Override
    public String getId() {
        return "";
    }
}
