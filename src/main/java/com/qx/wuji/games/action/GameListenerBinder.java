/*
 * Connects a Cocos game handle to the app's handlers for images, login, session and user info,
 * payment, ads, permission dialogs, custom commands, frame drawing, subpackage loading, system
 * info, storage, interaction, toast, loading and cloud storage. The constructor only keeps the
 * handle. registerListeners then creates one handler of each kind, keeps it in a field and passes
 * it to the matching setter on the handle. Only the cloud storage step is guarded, so a failure
 * there is logged and the earlier registrations stay in place.
 */
package com.qx.wuji.games.action;

import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.games.action.ad.BannerAdListener;
import com.qx.wuji.games.action.ad.InterstitialAdListener;
import com.qx.wuji.games.action.ad.RewardedVideoAdListener;
import com.qx.wuji.games.action.cloudstorage.CloudStorageAction;
import com.qx.wuji.games.action.command.CustomCommandAction;
import com.qx.wuji.games.action.frame.DrawFrameAction;
import com.qx.wuji.games.action.image.ChooseImageAction;
import com.qx.wuji.games.action.image.PreviewImageAction;
import com.qx.wuji.games.action.interaction.InteractionHandler;
import com.qx.wuji.games.action.login.GameLoginAction;
import com.qx.wuji.games.action.login.GameSessionChecker;
import com.qx.wuji.games.action.login.GameUserInfoQuery;
import com.qx.wuji.games.action.pay.WujiPayProcessor;
import com.qx.wuji.games.action.permission.QueryPermissionDialogListener;
import com.qx.wuji.games.action.permission.SettingDialogListener;
import com.qx.wuji.games.action.permission.SysPermTipDialogListener;
import com.qx.wuji.games.action.storage.StorageAction;
import com.qx.wuji.games.action.subpackage.SubpackageLoadAction;
import com.qx.wuji.games.action.systeminfo.SystemInfoAction;
import com.qx.wuji.games.action.ui.LoadingAction;
import com.qx.wuji.games.action.ui.ToastAction;

public class GameListenerBinder {

    /**
     * Set once by the constructor. It must be non-null before registerListeners runs, because
     * otherwise the first setter call throws a NullPointerException.
     */
    private CocosGameHandle gameHandle;

    /**
     * This field and the handler fields after it stay null until registerListeners runs. After
     * that they hold the same instances the handle was given.
     */
    private ChooseImageAction chooseImageHandler;

    private PreviewImageAction previewImageHandler;

    private GameLoginAction loginHandler;

    private GameUserInfoQuery userInfoHandler;

    private GameSessionChecker sessionHandler;

    private WujiPayProcessor wujiPayHandler;

    private BannerAdListener bannerAdHandler;

    private RewardedVideoAdListener rewardedVideoAdHandler;

    private InterstitialAdListener interstitialAdHandler;

    private SettingDialogListener openSettingDialogHandler;

    private SysPermTipDialogListener openSysPermTipDialogHandler;

    private QueryPermissionDialogListener queryPermissionDialogHandler;

    private CustomCommandAction customCommandHandler;

    private DrawFrameAction drawFrameHandler;

    private SubpackageLoadAction loadSubpackageHandler;

    private SystemInfoAction systemInfoHandler;

    private InteractionHandler wujiInteractionHandler;

    private ToastAction wujiToastHandler;

    private LoadingAction wujiLoadingHandler;

    private CloudStorageAction wujiUserFriendHandler;

    private StorageAction storageHandler;

    /**
     * Registration waits for registerListeners, so creating the binder has no effect on the handle
     * by itself.
     */
    public GameListenerBinder(CocosGameHandle gameHandle) {
        this.gameHandle = gameHandle;
    }

    /**
     * Each call builds new handlers and registers them again, replacing both the field values and
     * the handle's listeners with the new instances.
     */
    public void registerListeners() {

        chooseImageHandler = new ChooseImageAction();
        gameHandle.setChooseImageListener(chooseImageHandler);

        previewImageHandler = new PreviewImageAction();
        gameHandle.setPreviewImageListener(previewImageHandler);

        loginHandler = new GameLoginAction();
        gameHandle.setGameLoginListener(loginHandler);

        userInfoHandler = new GameUserInfoQuery();
        gameHandle.setGameUserInfoListener(userInfoHandler);

        sessionHandler = new GameSessionChecker();
        gameHandle.setGameSessionListener(sessionHandler);

        wujiPayHandler = new WujiPayProcessor();
        gameHandle.setGameWujiPayListener(wujiPayHandler);

        bannerAdHandler = new BannerAdListener();
        gameHandle.setGameBannerAdListener(bannerAdHandler);

        rewardedVideoAdHandler = new RewardedVideoAdListener();
        gameHandle.setGameRewardedVideoAdListener(rewardedVideoAdHandler);

        interstitialAdHandler = new InterstitialAdListener();
        gameHandle.setGameInterstitialAdListener(interstitialAdHandler);

        openSettingDialogHandler = new SettingDialogListener();
        gameHandle.setGameOpenSettingDialogListener(openSettingDialogHandler);

        openSysPermTipDialogHandler = new SysPermTipDialogListener();
        gameHandle.setGameOpenSysPermTipDialogListener(openSysPermTipDialogHandler);

        queryPermissionDialogHandler = new QueryPermissionDialogListener();
        gameHandle.setGameQueryPermissionDialogListener(queryPermissionDialogHandler);

        customCommandHandler = new CustomCommandAction();
        gameHandle.setCustomCommandListener(customCommandHandler);

        drawFrameHandler = new DrawFrameAction();
        gameHandle.setGameDrawFrameListener(drawFrameHandler);

        loadSubpackageHandler = new SubpackageLoadAction();
        gameHandle.setGameLoadSubpackageListener(loadSubpackageHandler);

        systemInfoHandler = new SystemInfoAction();
        gameHandle.setGameSystemInfoListener(systemInfoHandler);

        storageHandler = new StorageAction();
        gameHandle.setGameStorageListener(storageHandler);

        wujiInteractionHandler = new InteractionHandler();
        gameHandle.setGameWujiInteractionListener(wujiInteractionHandler);

        wujiToastHandler = new ToastAction();
        gameHandle.setGameWujiToastListener(wujiToastHandler);

        wujiLoadingHandler = new LoadingAction();
        gameHandle.setGameWujiLoadingListener(wujiLoadingHandler);

        // Wrapped on its own and placed last. If constructing or registering the cloud storage
        // handler throws, wujiUserFriendHandler keeps its earlier value (null on the first call)
        // or stays unregistered, while every handler above is already set.
        try{
            wujiUserFriendHandler = new CloudStorageAction();
            gameHandle.setGameWujiUserFriendListener(wujiUserFriendHandler);
        }catch (Exception exception){
            Log.d("exception",exception.toString());
        }catch (Throwable throwable){
            // Catching Throwable also covers errors such as NoClassDefFoundError, which the
            // Exception clause misses. Both cases are only logged at debug level and are not
            // rethrown.
            Log.d("Throwable",throwable.toString());
        }

    }
}
