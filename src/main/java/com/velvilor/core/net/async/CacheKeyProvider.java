/*
 * Interface with a single method that returns a list of string keys.
 */
package com.velvilor.core.net.async;

import java.util.List;

public interface CacheKeyProvider {

    List<String> getCacheParamsKey();
}
