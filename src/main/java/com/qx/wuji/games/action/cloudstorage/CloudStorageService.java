/*
 * Contract for the four cloud-storage operations. Each takes an errMsg string and reports success
 * through its own single-method callback.
 */
package com.qx.wuji.games.action.cloudstorage;

public interface CloudStorageService {
    void removeUserCloudStorage(String errMsg, RemoveUserCloudStorageCallback callback);

    void setUserCloudStorage(String errMsg, SetUserCloudStorageCallback callback);

    void getUserCloudStorage(String errMsg, UserCloudStorageCallback callback);

    void getFriendCloudStorage(String errMsg, FriendCloudStorageCallback callback);
}
