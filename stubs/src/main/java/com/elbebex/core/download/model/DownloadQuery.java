package com.elbebex.core.download.model;

/** Stand-in for the host app's download query: one download by id, or all of them. */
public class DownloadQuery {
    public long id = -1;

    public DownloadQuery setFilterById(long id) {
        this.id = id;
        return this;
    }
}
