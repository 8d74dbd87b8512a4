/*
 * Single-method callback told when reading user cloud storage succeeds.
 */
package com.qx.wuji.games.action.cloudstorage;

public interface UserCloudStorageCallback {
    void onGetUserCloudStorageSuccess();
}
