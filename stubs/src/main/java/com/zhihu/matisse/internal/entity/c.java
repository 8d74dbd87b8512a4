package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;

import java.util.Set;

/**
 * Stand-in for the Matisse album picker library (not served by any registry): the picker's
 * settings, one instance, under the member names the callers use.
 */
public final class c {
    private static final c INSTANCE = new c();

    /** The image types offered. */
    public Set<MimeType> bIY;
    /** The picker's theme. */
    public int bJb;
    /** Whether picked images show their order number. */
    public boolean bJc;
    /** How many images may be picked. */
    public int bJd;
    /** Whether the camera is offered; the stand-in offers the album only. */
    public boolean bJo;
    /** Loads the thumbnails. */
    public com.zhihu.matisse.a.a.a bJl;
    public int orientation;

    private c() {
    }

    /** The settings, reset to their defaults. */
    public static c YX() {
        INSTANCE.bIY = MimeType.ofImage();
        INSTANCE.bJb = 0;
        INSTANCE.bJc = false;
        INSTANCE.bJd = 1;
        INSTANCE.bJo = false;
        INSTANCE.bJl = new com.zhihu.matisse.a.a.a();
        INSTANCE.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        return INSTANCE;
    }

    /** The settings as last set. */
    public static c getInstance() {
        return INSTANCE;
    }
}
