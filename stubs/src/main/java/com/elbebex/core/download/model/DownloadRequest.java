package com.elbebex.core.download.model;

import android.net.Uri;

/** Stand-in for the host app's download request: what to fetch and where to keep it. */
public class DownloadRequest {
    public final Uri uri;
    public String iconUrl;
    public String dir;
    public String name;
    public String description;
    public String userAgent;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDestination(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
