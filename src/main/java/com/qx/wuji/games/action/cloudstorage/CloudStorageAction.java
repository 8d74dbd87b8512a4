/*
 * Bridges the game engine's cloud-storage listener to the CloudStorageService returned by
 * AppPathManager. Each of the four methods passes its errMsg string straight to the matching
 * service call. It supplies a callback that relays the outcome to the same friendHandle. The
 * service is looked up again on every call, and nothing is kept between calls.
 */
package com.qx.wuji.games.action.cloudstorage;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.AppPathManager;

public class CloudStorageAction implements CocosGameHandle.GameWujiUserFriendListener {
    @Override
    public void setUserCloudStorage(final CocosGameHandle.GameWujiUserFriendHandle friendHandle, String errMsg) {
        // Each callback interface declares only a success method, so friendHandle is called only
        // when the service reports success.
        AppPathManager.getCloudStorageService().setUserCloudStorage(errMsg, new SetUserCloudStorageCallback() {
            @Override
            public void onSetUserCloudStorageSuccess() {
                friendHandle.onSetUserCloudStorageSuccess();
            }
        });
    }

    @Override
    public void getUserCloudStorage(final CocosGameHandle.GameWujiUserFriendHandle friendHandle, String errMsg) {
        AppPathManager.getCloudStorageService().getUserCloudStorage(errMsg, new UserCloudStorageCallback() {
            @Override
            public void onGetUserCloudStorageSuccess() {
                friendHandle.onGetUserCloudStorageSuccess();
            }
        });
    }

    @Override
    public void removeUserCloudStorage(final CocosGameHandle.GameWujiUserFriendHandle friendHandle, String errMsg) {
        AppPathManager.getCloudStorageService().removeUserCloudStorage(errMsg, new RemoveUserCloudStorageCallback() {
            @Override
            public void onRemoveUserCloudStorageSuccess() {
                friendHandle.onRemoveUserCloudStorageSuccess();
            }
        });
    }

    @Override
    public void getFriendCloudStorage(final CocosGameHandle.GameWujiUserFriendHandle friendHandle, String errMsg) {
        // Only the friend query returns data, and the service's string is handed on to the handle
        // unchanged.
        AppPathManager.getCloudStorageService().getFriendCloudStorage(errMsg, new FriendCloudStorageCallback() {
            @Override
            public void onGetFriendCloudStorageSuccess(String data) {
                friendHandle.onGetFriendCloudStorageSuccess(data);
            }
        });
    }
}
