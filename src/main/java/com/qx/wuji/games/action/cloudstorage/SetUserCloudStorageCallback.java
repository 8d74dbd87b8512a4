/*
 * Single-method callback told when setting user cloud storage succeeds.
 */
package com.qx.wuji.games.action.cloudstorage;

public interface SetUserCloudStorageCallback {
    void onSetUserCloudStorageSuccess();
}
