/*
 * Keeps a static map from a service name to a SparseArray indexed by instance id, so several
 * instances of one flow can be held at once. Each public method except unregister is synchronized
 * on the class, and unregister only delegates to removeService, which is synchronized. Entries
 * stay until they are removed, and a name's array is dropped once its last instance goes.
 */
package com.velvilor.wallet.bizbase.service;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a running flow (payment, bind card, browser...), kept by service name and instance id so that the
 * activity started for it finds them again.
 */
public final class ServiceRegistry {
    private static final Map<String, SparseArray<Object>> SERVICES = new HashMap<>();

    private ServiceRegistry() {
    }

    public static synchronized void register(String name, int instance, Object service) {
        SparseArray<Object> all = SERVICES.get(name);
        if (all == null) {
            all = new SparseArray<>();
            SERVICES.put(name, all);
        }
        // Registering a second time with the same name and id replaces the earlier object.
        all.put(instance, service);
    }

    public static synchronized boolean isRegistered(String name) {
        SparseArray<Object> all = SERVICES.get(name);
        return all != null && all.size() > 0;
    }

    public static synchronized Object getService(String name, int instance) {
        SparseArray<Object> all = SERVICES.get(name);
        return all == null ? null : all.get(instance);
    }

    /**
     * Returns the live array held in the map, not a copy, or null for an unknown name.
     */
    public static synchronized SparseArray<Object> getAll(String name) {
        return SERVICES.get(name);
    }

    public static synchronized void removeService(String name, int instance) {
        SparseArray<Object> all = SERVICES.get(name);
        if (all != null) {
            all.remove(instance);
            if (all.size() == 0) {
                SERVICES.remove(name);
            }
        }
    }

    public static void unregister(String name, int instance) {
        removeService(name, instance);
    }
}
