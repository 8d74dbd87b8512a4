/*
 * Declares what a host app uses to drive a game handle: lifecycle and result forwarding calls,
 * script execution, and setters for many host-side listeners. Most features pair a listener, set
 * by the host, whose methods receive a handle, with that handle's methods for reporting success,
 * failure or progress. GameHandleLoader creates the handle by instantiating a class named
 * com.cocos.game.GameHandle and casting it to this interface. Constants at the end give user-info
 * keys, gender codes and request codes.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public interface CocosGameHandle {

    /**
     * These permission kinds are shared by GameAuthoritySettingHandle, GameAuthDialogHandle and
     * the permission map passed to GameOpenSettingDialogListener.
     */
    enum Permission {
        LOCATION,
        RECORD,
        USER_INFO,
        WRITE_PHOTOS_ALBUM,
        CAMERA,
        LOGIN,
    }

    View getGameView();

    String getAppID();

    String getVersionDesc();

    String getVersionInfo();

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();

    /**
     * These mirror the host Activity callbacks of the same names, and their requestCode values can
     * be compared with the request-code constants declared below.
     */
    void onWindowFocusChanged(boolean hasFocus);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * The outcome is reported to callback through onSuccess, with a result string plus a Bundle,
     * or through onFailure with a Throwable.
     */
    void runScript(@NonNull String script, GameRunScriptListener callback);

    void setGameUserInfoListener(GameUserInfoListener listener);

    void setPreviewImageListener(GamePreviewImageListener listener);

    void setChooseImageListener(GameChooseImageListener listener);

    void setGameInterstitialAdListener(GameInterstitialAdListener listener);

    void setGameRewardedVideoAdListener(GameRewardedVideoAdListener listener);

    void setGameBannerAdListener(GameBannerAdListener listener);

    void setGameWujiInteractionListener(GameWujiInteractionListener listener);

    void setGameWujiToastListener(GameWujiToastListener listener);

    void setGameWujiLoadingListener(GameWujiLoadingListener listener);

    void setGameSystemInfoListener(GameWujiSystemInfoListener listener);

    void setGameLoginListener(GameLoginListener listener);

    void setGameWujiUserFriendListener(GameWujiUserFriendListener listener);

    void setGameStorageListener(GameWujiStorageListener listener);

    void setGameWujiPayListener(GameWujiPayListener listener);

    void setGameSessionListener(GameSessionListener listener);

    void setGameLoadSubpackageListener(GameLoadSubpackageListener listener);

    void setGameQueryPermissionDialogListener(GameQueryPermissionDialogListener listener);

    void setGameOpenSysPermTipDialogListener(GameOpenSysPermTipDialogListener listener);

    void setGameOpenSettingDialogListener(GameOpenSettingDialogListener listener);

    void setCustomCommandListener(GameCustomCommandListener listener);

    void setGameDrawFrameListener(GameDrawFrameListener listener);

    @Deprecated
    void setSkippedFrameWarningListener(@NonNull SkippedFrameWarningListener listener);

    interface GameRunScriptListener {
        void onSuccess(String result, Bundle error);

        void onFailure(Throwable error);
    }

    interface GameUserInfoListener {
        void queryUserInfo(GameUserInfoHandle handle);
    }

    interface GameUserInfoHandle {
        void success(String result);

        void failure(String error, String errorMessage);
    }

    /**
     * The handle offers cancel, failure and success as the three ways to end a preview request.
     */
    interface GamePreviewImageListener {
        void onPreviewImage(GamePreviewImageHandle handle, int currentImageIdx, ArrayList<String> previewImageList);
    }

    interface GamePreviewImageHandle {
        void cancel();

        void failure();

        void success();
    }

    interface GameChooseImageListener {
        void onChooseImage(GameChooseImageHandle handle, int count);
    }

    /**
     * As a subinterface, an implementer must provide both onChooseImage overloads: the one taking
     * a count and the one taking a Bundle of options.
     */
    interface GameChooseImageListenerV2 extends GameChooseImageListener {
        void onChooseImage(GameChooseImageHandle handle, @NonNull Bundle options);
    }

    /**
     * success hands back the chosen images as a list of string-to-string maps.
     */
    interface GameChooseImageHandle {
        void cancel();

        void failure();

        void success(ArrayList<HashMap<String, String>> result);
    }

    interface SkippedFrameWarningListener {
        void onFramesSkipped(int count);
    }

    /**
     * Passed to onSettingDialogOpen. changePermission reports each toggle of a Permission, and
     * finish ends the settings interaction.
     */
    interface GameAuthoritySettingHandle {
        void finish();

        void changePermission(Permission permission, boolean onOrOff);
    }

    /**
     * Interstitial ads go through load, show and destroy, and each call carries the
     * GameInterstitialAdHandle on which load, show and close results are reported.
     */
    interface GameInterstitialAdListener {
        void load(GameInterstitialAdHandle handle, String adId);

        void show(GameInterstitialAdHandle handle);

        void destroy(GameInterstitialAdHandle handle);
    }

    /**
     * Rewarded video ads have no destroy step, and their handle's onClose also says whether
     * playback ended.
     */
    interface GameRewardedVideoAdListener {
        void load(GameRewardedVideoAdHandle handle, String adId);

        void show(GameRewardedVideoAdHandle handle);
    }

    /**
     * Banner load also receives a position and size as left, top, width and height, and the banner
     * handle adds onResize for reporting new dimensions.
     */
    interface GameBannerAdListener {
        void load(GameBannerAdHandle handle, String adId, int left, int top, int width, int height);

        void show(GameBannerAdHandle handle);

        void hide(GameBannerAdHandle handle);

        void destroy(GameBannerAdHandle handle);
    }

    /**
     * On all three ad handles, the failure callbacks take an error text and a code, both as
     * strings.
     */
    interface GameInterstitialAdHandle {
        void onLoadSuccess();

        void onLoadFail(String error, String code);

        void onShowSuccess();

        void onShowFail(String error, String code);

        void onClose();
    }

    interface GameRewardedVideoAdHandle {
        void onLoadSuccess();

        void onLoadFail(String error, String code);

        void onShowSuccess();

        void onShowFail(String error, String code);

        void onClose(boolean isEnded);
    }

    interface GameBannerAdHandle {
        void onLoadSuccess();

        void onLoadFail(String error, String code);

        void onShowSuccess();

        void onShowFail(String error, String code);

        void onResize(int width, int height);
    }

    /**
     * Every method gets a GameWujiInteractionHandle for the matching result. showModal is answered
     * with modalClickSuccess or modalClickCancel, and showActionSheet with showActionSheetSuccess
     * carrying the tapped index. The two guides and share each have their own success and failure
     * pair.
     */
    interface GameWujiInteractionListener {
        void showModal(GameWujiInteractionHandle handle, String title, String content, boolean showCancel,
                String cancelText, String cancelColor, String confirmText, String confirmColor);

        void showActionSheet(GameWujiInteractionHandle handle, String params);

        void showAddToDesktopGuide(GameWujiInteractionHandle handle, String type, String content);

        void showFavoriteGuide(GameWujiInteractionHandle handle, String type, String content);

        void share(GameWujiInteractionHandle handle, String title, String content, String imageUrl, String path,
                String query);
    }

    interface GameWujiInteractionHandle {
        void modalClickSuccess();

        void modalClickCancel();


        void showActionSheetSuccess(int tapIndex);

        void showActionSheetFail(String error, String code);


        void showAddToDesktopGuideSuccess();

        void showAddToDesktopGuideFail(String error, String code);


        void showFavoriteGuideSuccess();

        void showshowFavoriteGuideFail();


        void shareSuccess();

        void shareFail(String error, String code);
    }

    /**
     * Toast requests, like loading requests below, report show and hide outcomes through separate
     * success and failure methods on their handles.
     */
    interface GameWujiToastListener {
        void showToast(GameWujiToastHandle handler, String title, String icon, String image, int duration,
                boolean mask);

        void hideToast(GameWujiToastHandle handler);
    }

    interface GameWujiToastHandle {
        void showToastSuccess();

        void showToastFail();

        void hideToastSuccess();

        void hideToastFail();
    }

    interface GameWujiLoadingListener {
        void showLoading(GameWujiLoadingHandle handler, String title, boolean mask);

        void hideLoading(GameWujiLoadingHandle handler);
    }

    interface GameWujiLoadingHandle {
        void showLoadingSuccess();

        void showLoadingFail();

        void hideLoadingSuccess();

        void hideLoadingFail();

    }

    /**
     * getSystemInfo reports through onGetSystemInfoSuccess on the handle, while getSystemInfoSync
     * returns the JSONObject directly but still receives the handle.
     */
    interface GameWujiSystemInfoListener {
        void getSystemInfo(GameWujiSystemInfoHandle handler);

        JSONObject getSystemInfoSync(GameWujiSystemInfoHandle handler);
    }

    interface GameWujiSystemInfoHandle {
        void onGetSystemInfoSuccess(JSONObject jsonobject);
        void onGetSystemInfoFail();
    }

    /**
     * The host finishes login through the handle: loginSuccess with a code string, or loginFail
     * with an error and a code.
     */
    interface GameLoginListener {
        void login(GameLoginHandle gameLoginHandle);
    }

    interface GameLoginHandle {
        void loginSuccess(String code);

        void loginFail(String error, String code);
    }

    /**
     * Each cloud-storage call passes its arguments as a single params string, and among the
     * success callbacks only getFriendCloudStorage's returns data.
     */
    interface GameWujiUserFriendListener {
        void setUserCloudStorage(GameWujiUserFriendHandle gameLoginHandle, String params);

        void getUserCloudStorage(GameWujiUserFriendHandle gameLoginHandle, String params);

        void removeUserCloudStorage(GameWujiUserFriendHandle gameLoginHandle, String params);

        void getFriendCloudStorage(GameWujiUserFriendHandle gameLoginHandle, String params);
    }

    interface GameWujiUserFriendHandle {
        void onSetUserCloudStorageSuccess();

        void onSetUserCloudStorageFailure(String error, String code);

        void onGetUserCloudStorageSuccess();

        void onGetUserCloudStorageFailure(String error, String code);

        void onRemoveUserCloudStorageSuccess();

        void onRemoveUserCloudStorageFailure(String error, String code);

        void onGetFriendCloudStorageSuccess(String data);

        void onGetFriendCloudStorageFail(String error, String code);
    }

    /**
     * Each operation exists in an asynchronous form and a Sync form, and all of them take the
     * handle. getStorageSync and getStorageInfoSync also return their result directly, while the
     * asynchronous forms report through the handle.
     */
    interface GameWujiStorageListener {
        void getStorage(GameWujiStorageHandle handler, String key);

        String getStorageSync(GameWujiStorageHandle handler, String key);

        void setStorage(GameWujiStorageHandle handler, String key, String data);

        void setStorageSync(GameWujiStorageHandle handler, String key, String data);

        void removeStorage(GameWujiStorageHandle handler, String key);

        void removeStorageSync(GameWujiStorageHandle handler, String key);

        void clearStorage(GameWujiStorageHandle handler);

        void clearStorageSync(GameWujiStorageHandle handler);

        void getStorageInfo(GameWujiStorageHandle handler);

        StorageInfo getStorageInfoSync(GameWujiStorageHandle handler);
    }

    /**
     * Return type of getStorageInfoSync, holding the same three values that onGetStorageInfo
     * passes in the asynchronous form. Because it is nested in an interface it is implicitly
     * public and static, and its fields are mutable.
     */
    class StorageInfo {
        public ArrayList<String> keys;
        public long currentSize;
        public long limitSize;
    }

    interface GameWujiStorageHandle {
        void onGetStorageSuccess( String data);

        void onGetStorageFail();
        void onSetStorageSuccess();

        void onSetStorageFail();

        void onRemoveStorageSuccess();

        void onRemoveStorageFail();

        void onClearStorageSuccess();

        void onClearStorageFail();

        void onGetStorageInfo(ArrayList<String> keys, long currentSize, long limitedSize);

    }

    /**
     * Payment parameters arrive as one params string, and the handle ends the request with
     * onSuccess or with onFailure carrying an error and a code.
     */
    interface GameWujiPayListener {
        void wujiPay(GameWujiPayHandle handler, String params);
    }

    interface GameWujiPayHandle {
        void onFailure(String error, String code);

        void onSuccess();
    }

    interface GameSessionListener {
        void checkSession(GameSessionHandle handler);
    }

    interface GameSessionHandle {
        void onSuccess();

        void onFail();
    }

    /**
     * The handle reports byte progress as written and total counts through progress, and the end
     * result through success or failure with an error string.
     */
    interface GameLoadSubpackageListener {
        void onLoadSubpackage(GameLoadSubpackageHandle handler, String name);
    }

    interface GameLoadSubpackageHandle {
        void success();

        void failure(String error);

        void progress(long writtenBytes, long totalBytes);
    }

    /**
     * System and game permissions are answered separately, and only the game permission has a
     * cancel path.
     */
    interface GameAuthDialogHandle {
        void handleSystemPermission(@NonNull Permission permission, boolean granted);
        void handleGamePermission(@NonNull Permission permission, boolean granted);
        void cancelGamePermission(@NonNull Permission permission);
    }

    /**
     * This listener and GameQueryPermissionDialogListener declare the same onAuthDialogShow
     * signature, so one object can implement both.
     */
    interface GameOpenSysPermTipDialogListener {
        void onAuthDialogShow(GameAuthDialogHandle handle, Permission permission);
    }

    interface GameQueryPermissionDialogListener {
        void onAuthDialogShow(GameAuthDialogHandle handle, Permission permission);
    }

    /**
     * onSettingDialogOpen gets an on/off flag for each Permission plus a handle for changes, and
     * onPermissionChanged gets one permission's new state.
     */
    interface GameOpenSettingDialogListener {
        void onSettingDialogOpen(GameAuthoritySettingHandle handle, Map<Permission, Boolean> permissionSettings);
        void onPermissionChanged(Permission permission, boolean onOrOff);
    }

    /**
     * A custom command ends with success or failure. Result values are added with pushResultNull
     * or with the pushResult overloads for boolean, long, double and String values and for arrays
     * of booleans, shorts, ints, floats, doubles, bytes and Strings.
     */
    interface GameCustomCommandHandle {
        void success();
        void failure(@NonNull String msg);

        void pushResultNull();

        void pushResult(@NonNull boolean z);
        void pushResult(@NonNull long l);
        void pushResult(@NonNull double d);
        void pushResult(@NonNull String str);
        void pushResult(@NonNull boolean[] x);
        void pushResult(@NonNull short[] x);
        void pushResult(@NonNull int[] x);
        void pushResult(@NonNull float[] x);
        void pushResult(@NonNull double[] x);
        void pushResult(@NonNull byte[] x);
        void pushResult(@NonNull String[] x);
    }

    interface GameCustomCommandListener {
        void onCallCustomCommand(GameCustomCommandHandle handle, Bundle params);
    }

    /**
     * Fields of an interface are implicitly public static final, so these are compile-time
     * constants shared by every implementer. Gender uses one of three codes, 0 to 2.
     */
    int GAME_USERINFO_GENDER_UNKNOWN = 0;
    int GAME_USERINFO_GENDER_MALE = 1;
    int GAME_USERINFO_GENDER_FEMALE = 2;
    /**
     * All user-info keys share the rt_game_userinfo_ prefix.
     */
    String KEY_GAME_USERINFO_NICK_NAME = "rt_game_userinfo_nick_name";
    String KEY_GAME_USERINFO_USER_ID = "rt_game_userinfo_user_id";
    String KEY_GAME_USERINFO_COUNTRY = "rt_game_userinfo_country";
    String KEY_GAME_USERINFO_PROVINCE = "rt_game_userinfo_province";
    String KEY_GAME_USERINFO_CITY = "rt_game_userinfo_city";
    String KEY_GAME_USERINFO_AVATAR_URL = "rt_game_userinfo_avatar_url";
    String KEY_GAME_USERINFO_GENDER = "rt_game_userinfo_gender";

    /**
     * The four request codes, 65501 to 65504, are all different, so results for the
     * query-permission and open-setting flows and their settings screens can be told apart. Each
     * flow has a plain code and a _SETTING_ code.
     */
    int QUERY_PERMISSION_REQUEST_CODE = 65501;
    int QUERY_PERMISSION_SETTING_REQUEST_CODE = 65502;

    int OPEN_SETTING_REQUEST_CODE = 65503;
    int OPEN_SETTING_SETTING_REQUEST_CODE = 65504;

    interface GameDrawFrameListener {
        void onDrawFrame();
    }
}
