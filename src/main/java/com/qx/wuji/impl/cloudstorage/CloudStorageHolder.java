/*
 * Lazily supplies one shared CloudStorageService, built as a CloudStorageImpl on first request.
 */
package com.qx.wuji.impl.cloudstorage;

import com.qx.wuji.games.action.cloudstorage.CloudStorageService;

public class CloudStorageHolder {

    public static volatile CloudStorageService instance = null;

    private CloudStorageHolder() {
    }

    public static CloudStorageService getInstance() {
        if (instance == null) {
            synchronized (CloudStorageHolder.class) {
                // The second check under the class lock keeps two racing threads from each
                // building an instance.
                if (instance == null)
                    instance = new CloudStorageImpl();
            }
        }
        return instance;
    }
}
