/*
 * Calls each game API the way the game engine does. A listener is taken from the handle of the
 * game started in launchGame and invoked with a recording handle built by handle(); the test then
 * checks the list of calls the host made back on that handle. Some answers come from other threads
 * or from the main looper, so tests wait with awaitCall or idle the looper before reading calls.
 * Flows that open other screens are completed by building those activities from the recorded
 * intents and feeding their results back to the game's activity. HostAccountManager.errorCode and
 * UserInfoServer.users are static, so tests put back what they change.
 */
package com.qx.wuji.games.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.GameHandle;
import com.google.gson.JsonObject;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.games.launcher.GameLauncherTest;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.hoststub.HostAccountManager;
import com.qx.wuji.impl.media.image.ui.ChooseImageActivity;
import com.qx.wuji.impl.media.image.ui.ImgPreviewActivity;
import com.velvilor.wallet.WalletHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.GameSubpackages;
import stubserver.UserInfoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game APIs, called as the engine calls them: through the listeners the host set on the running game's handle. */
@RunWith(RobolectricTestRunner.class)
public class GameApisTest {
    private static final String APP_KEY = "apis";
    /**
     * Synchronized because answers may be recorded from background threads while the test thread
     * reads them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private WujiAppActivity activity;
    private GameHandle game;

    @Before
    public void launchGame() throws Exception {
        // A game is launched and shown before every test, so each test gets its own activity and
        // reads the handle of the game now running.
        activity = GameLauncherTest.launchShown(APP_KEY);
        game = (GameHandle) GameCoreRuntime.getInstance().getGameHandle();
    }

    @After
    public void signInWorksAgain() {
        // errorCode is static; if a test left it set to make sign-in fail, sign-in would fail in
        // every later test.
        HostAccountManager.errorCode = 0;
    }

    /** A handle of the given kind that notes each call the host makes on it, as "name[args]". */
    private <T> T handle(Class<T> type) {
        // The proxy implements only the given handle interface, so every method the host calls on
        // it arrives here.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's own methods are not recorded. equals compares identity, hashCode is
                // always 0 and toString gives the interface's simple name, so the host can log or
                // hash the handle without adding anything to calls.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            // A call such as loginSuccess("abc") is recorded as "loginSuccess[abc]". A call with
            // no arguments gets args null and is recorded by its name alone, for example
            // "onSuccess".
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    private void awaitCall(String prefix) throws InterruptedException {
        // Waits until any recorded call begins with prefix, so "success" also matches
        // "success[...]".
        WalletHost.await(() -> calls.stream().anyMatch(call -> call.startsWith(prefix)));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps a button of the dialog shown last; the dialog answers from the main looper. */
    private static void tap(int button) {
        // The button is taken from the dialog shown most recently, so each tap must follow the
        // call that opened its dialog.
        latestDialog().getButton(button).performClick();
        WalletHost.idle();
    }

    /**
     * Sign-in answers loginSuccess with a code; checkSession then succeeds. With errorCode 10004
     * the next login fails, and the same code appears in the message.
     */
    @Test
    public void loginGivesTheHostSignInCodeOpensASessionAndFailsWithItsErrorCode() throws Exception {
        game.getListener(CocosGameHandle.GameLoginListener.class).login(handle(CocosGameHandle.GameLoginHandle.class));
        // The pattern requires exactly 36 characters drawn from 0-9, a-f and the hyphen, the shape
        // of a UUID string.
        assertTrue(calls.get(0).matches("loginSuccess\\[[0-9a-f-]{36}]"));

        game.getListener(CocosGameHandle.GameSessionListener.class).checkSession(handle(CocosGameHandle.GameSessionHandle.class));
        assertEquals("onSuccess", calls.get(1));

        HostAccountManager.errorCode = 10004;
        game.getListener(CocosGameHandle.GameLoginListener.class).login(handle(CocosGameHandle.GameLoginHandle.class));
        assertEquals("loginFail[10004, sign-in failed (10004)]", calls.get(2));
    }

    /**
     * The user's record is published under the game's app key for the first query only. Removing
     * it in finally keeps it away from the second query and from other tests, even when an
     * assertion fails.
     */
    @Test
    public void userInfoComesFromTheGameServerOrTheCallFails() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("nickName", "Player One");
        UserInfoServer.users.put(APP_KEY, user);
        try {
            game.getListener(CocosGameHandle.GameUserInfoListener.class).queryUserInfo(handle(CocosGameHandle.GameUserInfoHandle.class));
            awaitCall("success");
            // calls.get(0) reads "success[{...}]". Skipping the 8 characters of "success[" and
            // dropping the final "]" leaves the JSON text the host passed.
            assertEquals("Player One", new JSONObject(calls.get(0).substring(8, calls.get(0).length() - 1)).getString("nickName"));
        } finally {
            UserInfoServer.users.remove(APP_KEY);
        }
        game.getListener(CocosGameHandle.GameUserInfoListener.class).queryUserInfo(handle(CocosGameHandle.GameUserInfoHandle.class));
        awaitCall("failure");
        // With no record for the key, the host answers failure with -1.
        assertEquals("failure[-1, getuserinfo fail]", calls.get(1));
    }

    /**
     * Only the asynchronous calls answer through the handle. setStorageSync, getStorageSync and
     * getStorageInfoSync return their values directly and add nothing to calls.
     */
    @Test
    public void storageSetsGetsRemovesClearsAndCountsKilobytes() {
        CocosGameHandle.GameWujiStorageListener storage = game.getListener(CocosGameHandle.GameWujiStorageListener.class);
        CocosGameHandle.GameWujiStorageHandle handle = handle(CocosGameHandle.GameWujiStorageHandle.class);
        // The 3000-character value, plus "Ann" and the two keys, comes to about three thousand
        // characters. getStorageInfoSync reports this as a currentSize of 2 against a limitSize of
        // 10240, both counted in kilobytes.
        char[] level = new char[3000];
        Arrays.fill(level, 'x');
        storage.setStorage(handle, "level", new String(level));
        storage.setStorageSync(handle, "name", "Ann");
        storage.getStorage(handle, "name");
        CocosGameHandle.StorageInfo info = storage.getStorageInfoSync(handle);
        assertEquals(Arrays.asList("onSetStorageSuccess", "onGetStorageSuccess[Ann]"), calls);
        assertTrue(info.keys.containsAll(Arrays.asList("level", "name")));
        assertEquals(2, info.currentSize);
        assertEquals(10240, info.limitSize);

        storage.removeStorage(handle, "name");
        // A removed key reads back as the empty string, not as null.
        assertEquals("", storage.getStorageSync(handle, "name"));
        storage.clearStorage(handle);
        assertEquals(0, storage.getStorageInfoSync(handle).keys.size());
        assertEquals(Arrays.asList("onRemoveStorageSuccess", "onClearStorageSuccess"), calls.subList(2, 4));

        // 10240 * 1024 characters fill the whole limitSize of 10240 kilobytes. After this sync
        // write no further value fits, so the asynchronous set that follows answers
        // onSetStorageFail.
        char[] full = new char[10240 * 1024];
        Arrays.fill(full, 'x');
        storage.setStorageSync(handle, "level", new String(full)); // storage is full now
        storage.setStorage(handle, "name", "Ann");
        assertEquals("onSetStorageFail", calls.get(4));
    }

    /**
     * getSystemInfoSync returns its JSON directly rather than through the handle. The window is
     * expected to be taller than it is wide, because the test's screen is portrait.
     */
    @Test
    public void systemInfoDescribesTheDeviceAndTheRuntime() throws Exception {
        JSONObject info = game.getListener(CocosGameHandle.GameWujiSystemInfoListener.class)
                .getSystemInfoSync(handle(CocosGameHandle.GameWujiSystemInfoHandle.class));
        assertEquals("android", info.getString("platform"));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertEquals("1.0.0", info.getString("coreVersion"));
        assertTrue(info.getInt("screenWidth") > 0);
        assertTrue(info.getInt("windowHeight") > info.getInt("windowWidth"));
    }

    /**
     * Toast and loading each answer on the handle for every show and hide. The loading text is
     * searched for in the activity's content view: it must be visible while shown and absent after
     * hideLoading.
     */
    @Test
    public void toastAndLoadingShowAndHide() throws Exception {
        CocosGameHandle.GameWujiToastListener toast = game.getListener(CocosGameHandle.GameWujiToastListener.class);
        toast.showToast(handle(CocosGameHandle.GameWujiToastHandle.class), "已保存", "success", null, 1500, false);
        toast.hideToast(handle(CocosGameHandle.GameWujiToastHandle.class));

        CocosGameHandle.GameWujiLoadingListener loading = game.getListener(CocosGameHandle.GameWujiLoadingListener.class);
        loading.showLoading(handle(CocosGameHandle.GameWujiLoadingHandle.class), "正在读取存档", true);
        View root = activity.findViewById(android.R.id.content);
        assertTrue(WalletHost.find(root, "正在读取存档").isShown());
        loading.hideLoading(handle(CocosGameHandle.GameWujiLoadingHandle.class));
        assertNull(WalletHost.find(root, "正在读取存档"));
        assertEquals(Arrays.asList("showToastSuccess", "hideToastSuccess", "showLoadingSuccess", "hideLoadingSuccess"), calls);
    }

    /**
     * A positive tap answers modalClickSuccess and a negative tap answers modalClickCancel. The
     * action sheet's adapter holds the items in order. A click on position 1 answers success with
     * that index, and cancelling the sheet answers -2 with "cancel".
     */
    @Test
    public void modalAndActionSheetAnswerTheChoice() throws Exception {
        CocosGameHandle.GameWujiInteractionListener interaction = game.getListener(CocosGameHandle.GameWujiInteractionListener.class);
        interaction.showModal(handle(CocosGameHandle.GameWujiInteractionHandle.class), "退出关卡", "进度不会保存", true, "", "", "退出", "#f00");
        tap(DialogInterface.BUTTON_POSITIVE);
        interaction.showModal(handle(CocosGameHandle.GameWujiInteractionHandle.class), "退出关卡", "进度不会保存", true, "", "", "退出", "#f00");
        tap(DialogInterface.BUTTON_NEGATIVE);

        interaction.showActionSheet(handle(CocosGameHandle.GameWujiInteractionHandle.class), "{\"itemList\":[\"重新开始\",\"分享\"],\"itemColor\":\"#333\"}");
        // The sheet's list is looked up in the latest dialog by the host's own resource id.
        ListView list = latestDialog().findViewById(com.qx.wuji.apps.R.id.list);
        assertEquals("分享", list.getAdapter().getItem(1));
        // Clicks position 1, with id 1; no item view is passed.
        list.performItemClick(null, 1, 1);
        interaction.showActionSheet(handle(CocosGameHandle.GameWujiInteractionHandle.class), "{\"itemList\":[\"重新开始\"]}");
        tap(DialogInterface.BUTTON_NEGATIVE);
        // An empty item refuses the whole sheet.
        interaction.showActionSheet(handle(CocosGameHandle.GameWujiInteractionHandle.class), "{\"itemList\":[\"重新开始\",\"\"]}");
        // No tap follows the last sheet: the empty item fails it at once with -1, before any
        // dialog needs an answer.
        assertEquals(Arrays.asList("modalClickSuccess", "modalClickCancel", "showActionSheetSuccess[1]", "showActionSheetFail[-2, cancel]",
                "showActionSheetFail[-1, item is null]"), calls);
    }

    /**
     * Writes a 40 by 30 PNG into folder, creating the folder first, so the album picker has a real
     * image file to list.
     */
    private static File photo(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * One flow covers the album, the camera and the preview, all recording into the same list. The
     * camera's success is therefore calls.get(1) and the preview's is calls.get(2).
     */
    @Test
    public void imagesComeFromTheAlbumAndTheCameraAsSmallCopiesAndArePreviewed() throws Exception {
        photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.png");
        CocosGameHandle.GameChooseImageListenerV2 choose = (CocosGameHandle.GameChooseImageListenerV2)
                game.getListener(CocosGameHandle.GameChooseImageListener.class);
        Bundle album = new Bundle();
        album.putStringArrayList("sourceType", new ArrayList<>(Collections.singletonList("album")));
        // The sourceType list chooses the source; "album" starts the picker activity for a result.
        choose.onChooseImage(handle(CocosGameHandle.GameChooseImageHandle.class), album);
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ChooseImageActivity picker = Robolectric.buildActivity(ChooseImageActivity.class, pick).setup().get();
        ((View) WalletHost.find(picker.findViewById(android.R.id.content), "beach.png").getParent()).performClick();
        // The row that holds the file name has just been tapped, which selects it, so the apply
        // button reads Apply (1/1).
        WalletHost.find(picker.findViewById(android.R.id.content), "Apply (1/1)").performClick();
        // The picker's result code and result intent are handed to the game's activity, as the
        // system does when the picker closes.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitCall("success");
        // The image comes back as a copy named wujigame_choose_img_, then digits, then the
        // original name, together with a numeric size.
        assertTrue(calls.get(0).matches("success\\[\\[\\{path=.*wujigame_choose_img_\\d+_beach.png, size=\\d+}]]"));

        // The camera: the device's camera app takes the photo into the file the game's activity offers it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "device.camera.Capture";
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the host find a camera app. The
        // no-camera test below leaves this out, and its call fails.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // With the permission already granted, the host starts the capture without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Bundle fromCamera = new Bundle();
        fromCamera.putStringArrayList("sourceType", new ArrayList<>(Collections.singletonList("camera")));
        choose.onChooseImage(handle(CocosGameHandle.GameChooseImageHandle.class), fromCamera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is the URI the host wants the photo written to; the test writes a PNG
        // there, as the camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns RESULT_OK with no data, so the host has to read the photo from the
        // output URI it offered.
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        // The prefix requires the returned path to lie under the activity's cache directory.
        awaitCall("success[[{path=" + activity.getCacheDir());
        // Cuts the path out of "success[[{path=..., size=...}]]": it starts 5 characters after the
        // "p" of "path=" and ends before ", size".
        String path = calls.get(1).substring(calls.get(1).indexOf("path=") + 5, calls.get(1).indexOf(", size"));

        game.getListener(CocosGameHandle.GamePreviewImageListener.class)
                .onPreviewImage(handle(CocosGameHandle.GamePreviewImageHandle.class), 0, new ArrayList<>(Collections.singletonList(path)));
        assertEquals("success", calls.get(2));
        // Preview answers success and starts ImgPreviewActivity.
        assertEquals(ImgPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the permission denied, the host asks for it using request code 1. The test then answers
     * that request with PERMISSION_DENIED, and only after that is "failure" recorded.
     */
    @Test
    public void aCameraPhotoFailsWhenTheUserRefusesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        Bundle fromCamera = new Bundle();
        fromCamera.putStringArrayList("sourceType", new ArrayList<>(Collections.singletonList("camera")));
        ((CocosGameHandle.GameChooseImageListenerV2) game.getListener(CocosGameHandle.GameChooseImageListener.class))
                .onChooseImage(handle(CocosGameHandle.GameChooseImageHandle.class), fromCamera);
        // Request code 1 is the code that onRequestPermissionsResult is called back with on the
        // next line.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("failure"), calls);
    }

    @Test
    public void aCameraPhotoFailsWhenNoCameraAppIsThere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Bundle fromCamera = new Bundle();
        fromCamera.putStringArrayList("sourceType", new ArrayList<>(Collections.singletonList("camera")));
        ((CocosGameHandle.GameChooseImageListenerV2) game.getListener(CocosGameHandle.GameChooseImageListener.class))
                .onChooseImage(handle(CocosGameHandle.GameChooseImageHandle.class), fromCamera);
        // The permission is granted, but no activity handles the capture intent, so "failure" is
        // the only call recorded.
        assertEquals(Collections.singletonList("failure"), calls);
    }

    /**
     * The query listener asks in the game's own dialog and answers handleGamePermission. The
     * system tip listener explains a system permission and answers handleSystemPermission.
     * Positive taps answer true and negative taps answer false, and a positive tap on the system
     * tip also opens the app's details settings.
     */
    @Test
    public void permissionDialogsGrantAndDeny() {
        CocosGameHandle.GameQueryPermissionDialogListener query = game.getListener(CocosGameHandle.GameQueryPermissionDialogListener.class);
        query.onAuthDialogShow(handle(CocosGameHandle.GameAuthDialogHandle.class), CocosGameHandle.Permission.CAMERA);
        // The camera dialog's window must show the wording for using the camera.
        assertNotNull(WalletHost.find(latestDialog().getWindow().getDecorView(), "使用你的摄像头"));
        tap(DialogInterface.BUTTON_POSITIVE);
        query.onAuthDialogShow(handle(CocosGameHandle.GameAuthDialogHandle.class), CocosGameHandle.Permission.LOCATION);
        tap(DialogInterface.BUTTON_NEGATIVE);

        CocosGameHandle.GameOpenSysPermTipDialogListener system = game.getListener(CocosGameHandle.GameOpenSysPermTipDialogListener.class);
        system.onAuthDialogShow(handle(CocosGameHandle.GameAuthDialogHandle.class), CocosGameHandle.Permission.RECORD);
        tap(DialogInterface.BUTTON_NEGATIVE);
        system.onAuthDialogShow(handle(CocosGameHandle.GameAuthDialogHandle.class), CocosGameHandle.Permission.RECORD);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("handleGamePermission[CAMERA, true]", "handleGamePermission[LOCATION, false]",
                "handleSystemPermission[RECORD, false]", "handleSystemPermission[RECORD, true]"), calls);
    }

    /**
     * The settings page opens with CAMERA granted, so its box starts checked. A user tap asks the
     * game to change the permission, recorded as changePermission[CAMERA, false]. The box then
     * follows the game's answer given to onPermissionChanged, here true, so it ends checked and no
     * second call is made.
     */
    @Test
    public void theSettingsPageSwitchesAPermissionAndShowsTheGameAnswer() {
        CocosGameHandle.GameOpenSettingDialogListener settings = game.getListener(CocosGameHandle.GameOpenSettingDialogListener.class);
        settings.onSettingDialogOpen(handle(CocosGameHandle.GameAuthoritySettingHandle.class),
                Collections.singletonMap(CocosGameHandle.Permission.CAMERA, true));
        android.widget.CheckBox camera = (android.widget.CheckBox) WalletHost.find(activity.findViewById(android.R.id.content), "使用你的摄像头");
        camera.performClick();
        settings.onPermissionChanged(CocosGameHandle.Permission.CAMERA, true);
        assertTrue(camera.isChecked());
        assertEquals(Collections.singletonList("changePermission[CAMERA, false]"), calls);
    }

    @Test
    public void aSubpackageIsDownloadedAndInstalledIntoTheGame() throws Exception {
        // Publishes version 4 of subpackage stage2, holding stage.js, for the game's app key.
        // Loading it must unpack the files under files/app/<appKey>/<version>/<name>, here
        // files/app/apis/4/stage2/stage.js.
        GameSubpackages.publish(APP_KEY, "4", "stage2", Collections.singletonMap("stage.js", "stage2();"));
        game.getListener(CocosGameHandle.GameLoadSubpackageListener.class)
                .onLoadSubpackage(handle(CocosGameHandle.GameLoadSubpackageHandle.class), "stage2");
        awaitCall("success");
        assertTrue(new File(activity.getFilesDir(), "app/" + APP_KEY + "/4/stage2/stage.js").exists());
    }

    @Test
    public void aSubpackageThatCannotBeDownloadedFailsTheGameCall() throws Exception {
        game.getListener(CocosGameHandle.GameLoadSubpackageListener.class)
                .onLoadSubpackage(handle(CocosGameHandle.GameLoadSubpackageHandle.class), "stage9");
        // stage9 was never published, so its download fails and the failure message begins with
        // "subpackage download fail".
        awaitCall("failure");
        assertTrue(calls.get(0).startsWith("failure[subpackage download fail"));
    }

    /**
     * Each of the four cloud storage calls answers once, in call order; the friends query answers
     * with the fixed text checked below.
     */
    @Test
    public void cloudStorageCallsAnswerSuccess() {
        CocosGameHandle.GameWujiUserFriendListener cloud = game.getListener(CocosGameHandle.GameWujiUserFriendListener.class);
        CocosGameHandle.GameWujiUserFriendHandle handle = handle(CocosGameHandle.GameWujiUserFriendHandle.class);
        cloud.setUserCloudStorage(handle, "[{\"key\":\"score\",\"value\":\"9\"}]");
        cloud.getUserCloudStorage(handle, "[\"score\"]");
        cloud.removeUserCloudStorage(handle, "[\"score\"]");
        cloud.getFriendCloudStorage(handle, "[\"score\"]");
        assertEquals(4, calls.size());
        assertEquals("onGetFriendCloudStorageSuccess[get return from server]", calls.get(3));
    }

    @Test
    public void traceCommandReportsItsEventAndOtherCommandsEchoTheirArguments() {
        // A command Bundle holds argc and, for each index i, the argument's type under "type" + i
        // and its value under the key i.
        CocosGameHandle.GameCustomCommandListener command = game.getListener(CocosGameHandle.GameCustomCommandListener.class);
        Bundle trace = new Bundle();
        trace.putInt("argc", 2);
        trace.putString("type0", "string");
        trace.putString("0", "rt.trace");
        trace.putString("type1", "string");
        trace.putString("1", "{\"funId\":\"level_done\",\"ext\":{\"level\":3}}");
        // rt.trace with a JSON argument logs its funId and the rest of the JSON under the
        // HostStatistics tag, then answers success.
        command.onCallCustomCommand(handle(CocosGameHandle.GameCustomCommandHandle.class), trace);
        // For funId level_done, the log message is "level_done" followed by the JSON with funId
        // removed: level_done {"ext":{"level":3}}.
        assertTrue(ShadowLog.getLogsForTag("HostStatistics").stream().anyMatch(log -> log.msg.equals("level_done {\"ext\":{\"level\":3}}")));

        Bundle echo = new Bundle();
        echo.putInt("argc", 2);
        echo.putString("type0", "long");
        echo.putLong("0", 7L);
        echo.putString("type1", "float");
        // Argument 0 is the long 7 and argument 1 claims the type float. The recorded answers are
        // pushResult[7] and then a failure naming the float type.
        command.onCallCustomCommand(handle(CocosGameHandle.GameCustomCommandHandle.class), echo);
        assertEquals(Arrays.asList("success", "pushResult[7]", "failure[error type float]"), calls);
    }

    /**
     * Invoking the engine's query-exit listener with "back" makes the host finish the game's
     * activity.
     */
    @Test
    public void queryExitFinishesTheGame() throws Exception {
        // The engine's query-exit listener type is internal to its package.
        Class<?> type = Class.forName("com.cocos.game.GameHandleInternal$OnGameQueryExitListener");
        java.lang.reflect.Method onQueryExit = type.getMethod("onCoreQueryExit", String.class);
        // setAccessible lets the call reach a method declared on a type that is not public.
        onQueryExit.setAccessible(true);
        onQueryExit.invoke(game.getListener(type), "back");
        assertTrue(activity.isFinishing());
    }
}
