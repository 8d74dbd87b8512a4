package com.qx.wuji.apps.scheme.actions;

import java.util.ArrayList;

/** Choosing images from the album. */
public final class ChooseImageAction {
    private ChooseImageAction() {
    }

    /** The picked files' paths, or why none were picked. */
    public interface Callback {
        void onSuccess(ArrayList<String> paths);

        void onFail(String msg);
    }
}
