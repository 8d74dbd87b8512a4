package com.elbebex.core.model;

import android.net.Uri;

/** Stand-in for the host app's download table: the address its changes are announced on. */
public class DownloadContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.elbebex.downloads/downloads");
}
