package com.qx.wuji.apps.scheme.actions;

/** The games' name for the choose-image callback. */
public final class ChooseImageCallbacks {
    private ChooseImageCallbacks() {
    }

    public interface Listener extends ChooseImageAction.Callback {
    }
}
