/*
 * Accepts ad outcome callbacks: a success signal, or a failure that carries untyped info.
 */
package com.pelrevan.ad;

public final class AdResultHandler {

    public void onFailure(Object info) {

    }

    public void onSuccess() {

    }
}
