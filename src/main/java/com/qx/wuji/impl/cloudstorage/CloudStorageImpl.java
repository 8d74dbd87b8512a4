/*
 * Answers each cloud-storage request by calling the matching success method on its callback at
 * once, on the calling thread, without reading the params string. The friend query always returns
 * one fixed text.
 */
package com.qx.wuji.impl.cloudstorage;

import com.qx.wuji.games.action.cloudstorage.CloudStorageService;
import com.qx.wuji.games.action.cloudstorage.FriendCloudStorageCallback;
import com.qx.wuji.games.action.cloudstorage.RemoveUserCloudStorageCallback;
import com.qx.wuji.games.action.cloudstorage.SetUserCloudStorageCallback;
import com.qx.wuji.games.action.cloudstorage.UserCloudStorageCallback;

public class CloudStorageImpl implements CloudStorageService {
    @Override
    public void setUserCloudStorage(String params, SetUserCloudStorageCallback callback) {
        // The callback runs before this method returns, so callers see completion synchronously.
        callback.onSetUserCloudStorageSuccess();
    }

    @Override
    public void getUserCloudStorage(String params, UserCloudStorageCallback callback) {
        callback.onGetUserCloudStorageSuccess();
    }

    @Override
    public void removeUserCloudStorage(String params, RemoveUserCloudStorageCallback callback) {
        callback.onRemoveUserCloudStorageSuccess();
    }

    @Override
    public void getFriendCloudStorage(String params, FriendCloudStorageCallback callback) {
        callback.onGetFriendCloudStorageSuccess("get return from server");
    }
}
