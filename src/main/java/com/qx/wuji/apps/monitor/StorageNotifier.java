package com.qx.wuji.apps.monitor;

import java.util.Observable;

/** Tells the observers of an app's storage that it changed. */
public class StorageNotifier extends Observable {
    public static final StorageNotifier INSTANCE = new StorageNotifier();

    public void update() {
        setChanged();
        notifyObservers();
    }
}
