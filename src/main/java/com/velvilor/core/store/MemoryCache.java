/*
 * Static in-process cache with two separate stores, a HashMap for string keys and a SparseArray
 * for int keys. Each store is guarded by locking on itself, so "1" and 1 never collide.
 */
package com.velvilor.core.store;

import android.util.SparseArray;

import com.velvilor.core.assertion.Asserts;

import java.util.HashMap;
import java.util.Map;

public final class MemoryCache {
	private static Map<String, Object> mapCache = new HashMap<>();
	private static SparseArray<Object> sparseCache = new SparseArray<>();

	public static void put(String key, Object object) {
		synchronized (mapCache) {
			mapCache.put(key, object);
		}
	}

	public static void add(int key, Object object) {
		synchronized (sparseCache) {
			sparseCache.put(key, object);
		}
	}

	public static Object get(int key) {
		synchronized (sparseCache) {
			return sparseCache.get(key);
		}
	}

	public static Object get(String key) {
		// Only this lookup passes its key to Asserts.assertNotNull; put does not.
		Asserts.assertNotNull(key);
		synchronized (mapCache) {
			return mapCache.get(key);
		}
	}


	public static void remove(int key) {
		synchronized (sparseCache) {
			sparseCache.remove(key);
		}
	}
}
