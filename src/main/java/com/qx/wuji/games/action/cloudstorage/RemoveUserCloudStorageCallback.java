/*
 * Single-method callback told when removing user cloud storage succeeds.
 */
package com.qx.wuji.games.action.cloudstorage;

public interface RemoveUserCloudStorageCallback {
    void onRemoveUserCloudStorageSuccess();
}
