/*
 * Maps each pair of source class and target class to a transcoder, registered through a and read
 * through g. Equal classes skip the table and get e's shared pass-through transcoder, and an
 * unregistered pair throws.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.i.g;

import java.util.HashMap;
import java.util.Map;

public class d {

    private static final g vY = new g();
    private final Map<g, c<?, ?>> vZ =
            new HashMap<g, c<?, ?>>();

    public <Z, R> void a(Class<Z> decodeClass, Class<R> transcodedClass,
                         c<Z, R> transcoder) {
        vZ.put(new g(decodeClass, transcodedClass), transcoder);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <Z, R> c<Z, R> g(Class<Z> decodeClass, Class<R> transcodedClass) {
        if (decodeClass.equals(transcodedClass)) {
            return (c<Z, R>) e.fV();
        }

        final c<Z, R> result;
        // One static key object serves every lookup from every d instance, so filling it through i
        // and reading the map both happen under its lock.
        synchronized (vY) {
            vY.i(decodeClass, transcodedClass);
            result = (c<Z, R>) vZ.get(vY);
        }
        if (result == null) {
            throw new IllegalArgumentException("No transcoder registered for " + decodeClass + " and"
                    + " " + transcodedClass);
        }
        return result;
    }
}
