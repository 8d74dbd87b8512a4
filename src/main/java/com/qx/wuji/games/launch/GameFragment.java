/*
 * Hosts a game's view in a fragment, adds a title bar with menu and exit buttons, and keeps the
 * game runtime's handle in step with the fragment lifecycle and visibility. onCreateView builds
 * the views through initGameView before setupSystemUiListener, because the listener needs gameView
 * to be set. resume() and pause() are shared by setUserVisibleHint and by onResume/onPause; the
 * latter two call them only while the user-visible hint is true. Both methods toggle the
 * isForeground flag and a blank cover view laid over the game. A static GameHandler, replaced on
 * each onCreateView, shows a config-driven notice for any message it receives, and onDetach drops
 * its pending messages along with those of uiHandler.
 */
package com.qx.wuji.games.launch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.ads.AdManager;
import com.qx.wuji.apps.core.fragment.AppPage;
import com.qx.wuji.apps.core.fragment.BaseFragment;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.media.MediaSlaveManager;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.res.widget.menu.MenuHelper;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.adapter.ShareCallbacks;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.utils.ActivityUiUtils;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.apps.utils.KeyboardUtils;
import com.qx.wuji.apps.view.FloatContainer;
import com.qx.wuji.apps.view.FloatViewManager;
import com.qx.wuji.apps.view.items.MenuItemProvider;
import com.qx.wuji.apps.view.presenter.MenuPresenter;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.games.view.GameViewProvider;
import com.pelrevan.menu.AppMenuController;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameFragment extends BaseFragment implements MenuHelper.Host {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private FrameLayout rootLayout;
    private View gameView;
    /**
     * Blank full-size view placed over the game in pause() and removed 500 ms after resume(); it
     * is created once on first pause and then reused.
     */
    private View pauseCover;
    /**
     * Volatile because it is read from listener and posted-runnable callbacks; pause() sets it
     * false and resume() sets it true, and the delayed cover removal checks it again before
     * acting.
     */
    private volatile boolean isForeground = true;
    private View titleBarRightMenu;
    private ImageView titleBarMenuImage;
    private ImageView titleBarExitImage;
    private View titleBarMenuLine;
    /**
     * Wrap rootLayout and the game_na_layout container; resume() enables both only in landscape,
     * and getMenuHelper builds on the second one.
     */
    private FloatContainer rootLayoutHelper;
    private FloatContainer naLayoutHelper;
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries only the notice
     * auto-hide timer, which onDetach cancels.
     */
    private final Handler uiHandler = new Handler();

    private View noticeLayout;
    public View rootView;

    private MenuHelper menuHelper;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;


    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d("WujiGameFragment", "onCreateView obj: " + this);
        }
        // Inflated without attaching, so the fragment container adds the view itself.
        rootView = inflater.inflate(R.layout.wuji_game_fragment, container, false);
        // The field is static, so this replaces any handler made by an earlier instance; the new
        // handler holds only a weak reference to this fragment.
        handler= new GameHandler(this);
        initGameView(rootView);
        // Must follow initGameView, since the listener is attached to gameView and is skipped when
        // that is null.
        setupSystemUiListener();

        return rootView;
    }

    /**
     * Reads the "minipro" JSON. When minipro_alert is 0 the notice is hidden. Otherwise it is
     * shown, unless the current app key is whitelisted, and it hides itself after
     * minipro_alert_interval seconds. If the provider or the object is missing, the notice keeps
     * the visibility set in the layout.
     */
    private void setupNotice(View rootView){
        noticeLayout = rootView.findViewById(R.id.noticeLayout);
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the notice and reports the close with reason "click".
                noticeLayout.setVisibility(View.GONE);
                reportAlertClose("click");
            }
        });
        JsonProvider provider = AppPathManager.getJsonProvider();
        if (provider != null) {
            JSONObject object = provider.fetchJson("minipro");
            if (object != null) {
                if (0 == object.optInt("minipro_alert", 0)) {
                    // hide notice
                    noticeLayout.setVisibility(View.GONE);
                } else {
                    JSONArray array = object.optJSONArray("minipro_alert_whtielist");
                    if (!isAppKeyWhitelisted(array)) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        //上报申请展示小程序alert
                        reportAlertShow();
                        // The interval is in seconds, default 2; for example, a value of 3 gives a
                        // delay of 3000 ms below.
                        final int timeout = object.optInt("minipro_alert_interval", 2);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The check keeps a notice the user already tapped away from being
                                // reported a second time with "timeup".
                                if (noticeLayout.getVisibility() != View.GONE) {
                                    noticeLayout.setVisibility(View.GONE);
                                    reportAlertClose("timeup");
                                }
                            }
                        }, timeout * 1000);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the array is non-null and non-empty, a current app exists with a
     * non-empty key, and some element equals that key exactly; in every other case it returns
     * false.
     */
    private boolean isAppKeyWhitelisted(JSONArray array) {
        boolean isWhitelisted = false;
        if (array != null && array.length() > 0
                && ActivityTracker.getCurrent() != null
                && !TextUtils.isEmpty(ActivityTracker.getCurrent().getAppKey())) {

            String appKey = ActivityTracker.getCurrent().getAppKey();
            for (int i = 0; i < array.length(); i++) {
                if (appKey.equals(array.optString(i))) {
                    isWhitelisted = true;
                    break;
                }
            }
        }
        return isWhitelisted;
    }

    /**
     * The game view goes in at index 0, so later children of rootLayout (such as the pause cover)
     * draw above it. If createGameView returns null, nothing is added and resume() then does
     * nothing.
     */
    public void initGameView(View rootView) {


        rootLayout = (FrameLayout) rootView.findViewById(R.id.rootLayout);
        gameView = GameViewProvider.getInstance().createGameView(getContext());
        if (gameView != null) {
            rootLayout.addView(gameView, 0,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        initTitleBar(rootView);


        FrameLayout naLayout = (FrameLayout) rootView.findViewById(R.id.game_na_layout);
        naLayoutHelper = new FloatContainer(naLayout);
        rootLayoutHelper = new FloatContainer(rootLayout);

        //add layout change listener and get layout height, set it to FloatViewManager.class
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs once: after the first layout pass it hands rootLayout's measured height to
            // FloatViewManager.setType and unregisters itself, so later layouts never change the
            // value.
            @Override
            public void onGlobalLayout() {
                FloatViewManager.setType(rootLayout.getMeasuredHeight());
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private void setupSystemUiListener() {
        if (gameView == null) {
            return;
        }
        gameView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (DEBUG) {
                    Log.d("WujiGameFragment", "onSystemUiVisibilityChange:" + visibility
                            + ",mIsForeground:" + isForeground);
                }
                // 在前台也刷新状态栏和导航栏的显示
                if (isForeground || isGameFocused()) {//只有小游戏当前前台显示才刷新导航条
                    // Reapplies the activity's system bar state after the bars change, but only
                    // while the game is in front or the top page holds a GameFragment.
                    ActivityUiUtils.refreshSystemUi(mActivity);
                }
            }
        });
    }

    /**
     * True when the page returned by getCurrentPage holds any GameFragment, not necessarily this
     * instance; false when there is no page.
     */
    private boolean isGameFocused() {
        boolean result = false;
        AppPage page = getCurrentPage();
        if (page != null && page.getFragment() instanceof GameFragment) {
            result = true;
        }
        return result;
    }

    private void initTitleBar(View rootView) {

        titleBarRightMenu = rootView.findViewById(R.id.titlebar_right_menu);
        titleBarMenuImage = (ImageView) rootView.findViewById(R.id.titlebar_right_menu_img);
        titleBarMenuLine = rootView.findViewById(R.id.titlebar_right_menu_line);
        titleBarExitImage = (ImageView) rootView.findViewById(R.id.titlebar_right_menu_exit);
        // The title bar uses the white icon set, unlike the black icons on the loading screen.
        titleBarMenuImage.setImageDrawable(getResources().getDrawable(R.drawable.wujiactionbar_menu_white_selector));
        titleBarExitImage.setImageDrawable(getResources().getDrawable(R.drawable.wujiactionbar_exit_white_selector));
        titleBarMenuLine.setBackgroundResource(R.color.wujiapps_action_bar_menu_line_white);
        titleBarRightMenu.setBackgroundResource(R.drawable.wujiapps_action_bar_right_menu_bg_solid);
        titleBarMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightMenu();
            }
        });
        titleBarExitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit order: if an ad is available for the current app, it is shown and the task
                // moves to the back once the ad closes; otherwise a full-screen activity exits
                // through exitFromFullScreen, and any other activity exits through exitNormally.
                // Both casts require the host to be a WujiAppActivity.
                if (AdManager.getInstance().isAdAvailable(ActivityTracker.getCurrentAppId())) {
                    AdManager.getInstance().showAd((WujiAppActivity) mActivity, new AdManager.CloseCallback() {
                        @Override
                        public void close() {
                            // The fragment may have lost its activity by the time the ad closes.
                            if (mActivity != null) {
                                mActivity.moveTaskToBack(true);
                            }
                        }
                    });
                } else if (((WujiAppActivity) mActivity).isFullScreen()) {
                    exitFromFullScreen();
                } else {
                    exitNormally();
                }
            }
        });
    }

    /**
     * Multi-window mode exists only from API 24, so older devices skip the check. In split screen,
     * the method shows a toast and finishes the whole task. It runs on every configuration change
     * and at the end of each resume().
     */
    private void checkSplitScreen() {
        // 小游戏不支持分屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mActivity != null && mActivity.isInMultiWindowMode()) {
                ScreenUtils.makeToast(AppPathManager.getAppContext(), R.string.wuji_not_support_split_screen).show();
                mActivity.finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkSplitScreen();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (DEBUG) {
            Log.d("WujiGameFragment", "setUserVisibleHint isVisibleToUser: "+isVisibleToUser);
        }
        // Before the fragment is added, a visibility change is ignored; after that, the game
        // handle gets focus plus resume or pause, and then the fragment's own resume() or pause()
        // runs.
        if (this.isAdded()) {
            CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
            if (gameHandle != null) {
                gameHandle.onWindowFocusChanged(isVisibleToUser);
            }
            if (isVisibleToUser) {
                if (gameHandle != null) {
                    gameHandle.onResume();
                }
                resume();
            } else {
                if (gameHandle != null) {
                    gameHandle.onPause();
                }
                pause();
            }
        }
    }

    /**
     * Does nothing without a game view. The cover is removed after 500 ms, and the runnable checks
     * isForeground so that a pause within that window keeps it. Orientation is forced from the
     * activity's landscape flag, the float containers follow that flag, all media slaves are
     * muted, float views are shown, and split screen is checked again.
     */
    public void resume() {
        if (gameView != null) {
            isForeground = true;
            if (rootLayout != null) {
                // delay to remove pause cover view
                if (pauseCover != null) {
                    ImageLoader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isForeground) {
                                rootLayout.removeView(pauseCover);
                            }
                        }
                    }, 500);
                }
            }

            // instanceof is false for null, so the orientation step is skipped when the fragment
            // has no WujiAppActivity.
            if (mActivity != null && mActivity instanceof WujiAppActivity) {
                // 强制恢复横竖屏
                boolean isLandscape = ((WujiAppActivity) mActivity).isLandscape();
                if (isLandscape) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                rootLayoutHelper.setEnabled(isLandscape);
                naLayoutHelper.setEnabled(isLandscape);
                ActivityUiUtils.refreshSystemUi(mActivity);
            }

            MediaSlaveManager.setMutedAll(true);
            FloatViewManager.notifyShow();
            checkSplitScreen();
        }
    }

    /**
     * Expects rootLayout from onCreateView. Removing the cover before adding it keeps exactly one
     * copy and makes it the top child. Float views are hidden, and an open menu is dismissed with
     * false passed to dismissWithAnimation.
     */
    public void pause() {
        isForeground = false;
        if (pauseCover == null) {
            pauseCover = new View(mActivity);
        }
        rootLayout.removeView(pauseCover);
        rootLayout.addView(pauseCover, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        FloatViewManager.notifyHide();

        if (menuController != null && menuController.isShowing()) {
            menuController.dismissWithAnimation(false);
        }
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d("WujiGameFragment", "onResume() obj: "+ this);
        }
        super.onResume();
        // The game handle resumes even when this fragment is not user-visible; only the
        // fragment-level resume() depends on the hint.
        CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
        if (gameHandle != null) {
            gameHandle.onResume();
        }
        if (getUserVisibleHint()) {
            resume();
        }

    }

    @Override
    public void onPause() {
        if (DEBUG) {
            Log.d("WujiGameFragment", "onPause() obj: "+ this);
        }
        super.onPause();
        // As in onResume, the handle pauses unconditionally, while pause() runs only for a visible
        // fragment.
        CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
        if (gameHandle != null) {
            gameHandle.onPause();
        }
        if (getUserVisibleHint()) {
            pause();
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d("WujiGameFragment", "onDestroy() obj: "+ this);
        }
        if (gameView != null) {
            // Clearing the listener stops system bar callbacks from reaching a destroyed fragment.
            gameView.setOnSystemUiVisibilityChangeListener(null);
        }

        // The handle is fetched and destroyed before the runtime is released, because release()
        // may drop the handle it would return.
        CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
        if (gameHandle != null) {
            gameHandle.onDestroy();
        }

        GameCoreRuntime.getInstance().release();

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        CocosGameHandle gameHandle = GameCoreRuntime.getInstance().getGameHandle();
        if (gameHandle != null) {
            gameHandle.onStop();
        }
    }

    /**
     * Hides the soft keyboard when the context is an Activity, builds the menu on first use, then
     * shows it at the offset from getMenuOffset.
     */
    @Override
    protected void showRightMenu(){
        Context context = getContext();
        if (context instanceof Activity) {
            KeyboardUtils.hideKeyboard(context, ((Activity) context)
                    .getWindow().getDecorView().getWindowToken());
        }
        createMenu();
        int offset = getMenuOffset();
        menuController.show(offset);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected boolean isNeedExit() {
        return false;
    }

    @Override
    public boolean isRequireLogin() {
        return false;
    }

    @Override
    protected void createMenu() {
        final FragmentActivity fragmentHost = getActivity();
        if (fragmentHost != null && menuController == null) {
            menuController = new AppMenuController(fragmentHost,
                    titleBarRightMenu, 0, new MenuItemProvider());
            menuController.setUiFlags(ActivityUiUtils.getMenuUiFlags());
            new MenuPresenter(menuController, this).bind();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the pending notice timer and every queued GameHandler message. The handler is
        // static, so this clears whichever instance's handler is current.
        uiHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the notice-shown event with app key, name and category. Any exception, including a
     * missing current app, is swallowed, so reporting never interrupts the UI.
     */
    private void reportAlertShow(){
        try {
            JSONObject js = new JSONObject();
            js.put("appkey", ActivityTracker.getCurrent().getAppKey());
            js.put("name", ActivityTracker.getCurrent().getName());
            js.put("category", ActivityTracker.getAppCategory()+"");
            AppPathManager.get().onEvent("minipro_alert_apr",js.toString());
        }catch (Exception e){

        }
    }

    /**
     * Same payload as reportAlertShow plus a reason, which is "click" or "timeup" from
     * setupNotice.
     */
    private void reportAlertClose(String flag){
        try {
            JSONObject js = new JSONObject();
            js.put("appkey", ActivityTracker.getCurrent().getAppKey());
            js.put("name", ActivityTracker.getCurrent().getName());
            js.put("category", ActivityTracker.getAppCategory()+"");
            js.put("reason",flag);
            AppPathManager.get().onEvent("minipro_alert_close",js.toString());
        }catch (Exception e){

        }
    }

    public FloatContainer getRootLayoutHelper() {
        return rootLayoutHelper;
    }

    @Override
    public MenuHelper getMenuHelper() {
        // Built lazily on the na layout's container; returns null until initGameView has created
        // naLayoutHelper.
        if(menuHelper == null &&  naLayoutHelper!=null && naLayoutHelper.getContainer()!=null){
           menuHelper = new MenuHelper(this, naLayoutHelper.getContainer(), 0);
        }
        return menuHelper;
    }

    @Override
    public void callShare() {
        if (DEBUG) {
            Log.i("WujiGameFragment" , "callShare");
        }
        AppInfo mAppInfo = GameCoreRuntime.getInstance().getAppInfo();
        try {
            JSONObject params = new JSONObject();
            params.put("title", mAppInfo.getShareInfo().appName);
            params.put("content", mAppInfo.getShareInfo().description);
            params.put("imageUrl", mAppInfo.getShareInfo().iconUrl);
            AppPathManager.getShareManager().share(mActivity, params, new ShareCallbacks.Listener() {
                @Override
                public void onShareSuccess() {
                    ScreenUtils.makeToast(mActivity, R.string.share_tip_success).show();
                }

                @Override
                public void onShareFail() {
                    ScreenUtils.makeToast(mActivity, R.string.share_tip_fail).show();
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Public and static, so code elsewhere can post a message here to trigger setupNotice on the
     * fragment that created it.
     */
    public static  GameHandler handler;
    /**
     * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive.
     * Every message, whatever its contents, runs setupNotice, and it is dropped if the fragment
     * has been collected.
     */
    public static  class GameHandler extends Handler {
        WeakReference<GameFragment> fragmentRef;
        GameHandler(GameFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GameFragment fragment = fragmentRef.get();
            if(fragment!=null){
                fragment.setupNotice(fragment.rootView);
            }
        }
    }

}
