/*
 * Declares a single no-argument callback type for ad lifecycle events.
 */
package com.pelrevan.ad;

public class AdCallbacks {

    public interface AdLifecycle {

        void onEvent();
    }
}
