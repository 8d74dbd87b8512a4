/*
 * Callback through which the friend-storage query delivers its result string.
 */
package com.qx.wuji.games.action.cloudstorage;

public interface FriendCloudStorageCallback {
    void onGetFriendCloudStorageSuccess(String data);
}
