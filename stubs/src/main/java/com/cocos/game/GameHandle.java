/*
 * Imitates the game handle: runGame builds a plain dark-blue view holding a centred label with the
 * app id, hands it to the listener's onGameViewCreated and then reports onSuccess, and no game
 * code runs. Each setter keeps its listener in a map keyed by the listener's interface, a later
 * one replacing an earlier one, so a test can fetch it with getListener and call the host as the
 * game would. runScript always reports a failure, exitGame always reports success, and the
 * lifecycle callbacks do nothing.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Cocos engine's game handle (a native JS/GL engine that cannot be had). On the
 * class path it makes the runtime's core static. Running a game gives a plain game view that names
 * the game; the game's scripts do not run. Every listener the host sets is kept, so that a test can
 * act as the game and call the host through them (getListener).
 */
public class GameHandle implements CocosGameHandle, GameHandleInternal {
    private final Map<Class<?>, Object> listeners = new HashMap<>();
    private RelativeLayout gameView;
    private String appID;

    /**
     * Gives null for a type that was never set, because Class.cast passes null through rather than
     * throwing.
     */
    public <T> T getListener(Class<T> type) {
        return type.cast(listeners.get(type));
    }

    private void keep(Class<?> type, Object listener) {
        listeners.put(type, listener);
    }

    @Override
    public void runGame(Activity parent, String appID, Bundle options, CoreRunListener listener) {
        runGame(parent, parent.getResources(), appID, options, listener);
    }

    @Override
    public void runGame(Activity parent, Resources resources, String appID, Bundle options, CoreRunListener listener) {
        this.appID = appID;
        gameView = new RelativeLayout(parent);
        gameView.setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x5f));
        TextView name = new TextView(parent);
        name.setText(appID);
        name.setTextColor(Color.WHITE);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        gameView.addView(name, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listener.onGameViewCreated(gameView);
        listener.onSuccess();
    }

    @Override
    public void exitGame(String appID, CoreExitListener listener) {
        listener.onSuccess();
    }

    @Override
    public void done() {
    }

    @Override
    public void setOnGameQueryExitListener(OnGameQueryExitListener listener) {
        keep(OnGameQueryExitListener.class, listener);
    }

    @Override
    public void setOnGamePermissionListener(CorePermissionListener listener) {
        keep(CorePermissionListener.class, listener);
    }

    @Override
    public View getGameView() {
        return gameView;
    }

    @Override
    public String getAppID() {
        return appID;
    }

    @Override
    public String getVersionDesc() {
        return "";
    }

    @Override
    public String getVersionInfo() {
        return "1.0.0";
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void runScript(@NonNull String script, GameRunScriptListener callback) {
        callback.onFailure(new UnsupportedOperationException("the engine stand-in runs no script"));
    }

    @Override
    public void setGameUserInfoListener(GameUserInfoListener listener) {
        keep(GameUserInfoListener.class, listener);
    }

    @Override
    public void setPreviewImageListener(GamePreviewImageListener listener) {
        keep(GamePreviewImageListener.class, listener);
    }

    @Override
    public void setChooseImageListener(GameChooseImageListener listener) {
        keep(GameChooseImageListener.class, listener);
    }

    @Override
    public void setGameInterstitialAdListener(GameInterstitialAdListener listener) {
        keep(GameInterstitialAdListener.class, listener);
    }

    @Override
    public void setGameRewardedVideoAdListener(GameRewardedVideoAdListener listener) {
        keep(GameRewardedVideoAdListener.class, listener);
    }

    @Override
    public void setGameBannerAdListener(GameBannerAdListener listener) {
        keep(GameBannerAdListener.class, listener);
    }

    @Override
    public void setGameWujiInteractionListener(GameWujiInteractionListener listener) {
        keep(GameWujiInteractionListener.class, listener);
    }

    @Override
    public void setGameWujiToastListener(GameWujiToastListener listener) {
        keep(GameWujiToastListener.class, listener);
    }

    @Override
    public void setGameWujiLoadingListener(GameWujiLoadingListener listener) {
        keep(GameWujiLoadingListener.class, listener);
    }

    @Override
    public void setGameSystemInfoListener(GameWujiSystemInfoListener listener) {
        keep(GameWujiSystemInfoListener.class, listener);
    }

    @Override
    public void setGameLoginListener(GameLoginListener listener) {
        keep(GameLoginListener.class, listener);
    }

    @Override
    public void setGameWujiUserFriendListener(GameWujiUserFriendListener listener) {
        keep(GameWujiUserFriendListener.class, listener);
    }

    @Override
    public void setGameStorageListener(GameWujiStorageListener listener) {
        keep(GameWujiStorageListener.class, listener);
    }

    @Override
    public void setGameWujiPayListener(GameWujiPayListener listener) {
        keep(GameWujiPayListener.class, listener);
    }

    @Override
    public void setGameSessionListener(GameSessionListener listener) {
        keep(GameSessionListener.class, listener);
    }

    @Override
    public void setGameLoadSubpackageListener(GameLoadSubpackageListener listener) {
        keep(GameLoadSubpackageListener.class, listener);
    }

    @Override
    public void setGameQueryPermissionDialogListener(GameQueryPermissionDialogListener listener) {
        keep(GameQueryPermissionDialogListener.class, listener);
    }

    @Override
    public void setGameOpenSysPermTipDialogListener(GameOpenSysPermTipDialogListener listener) {
        keep(GameOpenSysPermTipDialogListener.class, listener);
    }

    @Override
    public void setGameOpenSettingDialogListener(GameOpenSettingDialogListener listener) {
        keep(GameOpenSettingDialogListener.class, listener);
    }

    @Override
    public void setCustomCommandListener(GameCustomCommandListener listener) {
        keep(GameCustomCommandListener.class, listener);
    }

    @Override
    public void setGameDrawFrameListener(GameDrawFrameListener listener) {
        keep(GameDrawFrameListener.class, listener);
    }

    @Override
    public void setSkippedFrameWarningListener(@NonNull SkippedFrameWarningListener listener) {
        keep(SkippedFrameWarningListener.class, listener);
    }
}
