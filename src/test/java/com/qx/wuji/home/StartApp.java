package com.qx.wuji.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elbebex.core.download.DownloadManager;
import com.elbebex.dm.DownloadListActivity;
import com.qx.wuji.activity.DebugFunActivity;
import com.cocos.game.CocosGameHandle;
import com.cocos.game.GameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.games.action.ad.RewardedVideoAdListener;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.demo.test.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bindcard.CardCamera;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.home.code.activity.SPPaymentCodeActivity;
import com.velvilor.wallet.home.code.activity.SPVerifyPasswordActivity;
import com.velvilor.wallet.home.code.view.SPQRCodeView;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;
import com.velvilor.wallet.face.ui.FaceLivenessTest;
import com.velvilor.wallet.face.ui.SPAgreementActivity;
import com.velvilor.wallet.face.ui.SPFaceLiveIdentifyResultActivity;
import com.velvilor.wallet.face.ui.SPFaceLivenessActivity;
import com.velvilor.wallet.face.ui.SPFaceLivenessEntryActivity;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import stubserver.GameServer;
import stubserver.StubServer;
import stubserver.WalletHomeGateway;
import stubserver.WalletUserGateway;
import stubserver.WalletPayGateway;

/**
 * The program's start (README, "Start"): runs the app under Robolectric as the Android host, with the
 * stand-in server on loopback, opens the launcher, prints each screen's visible text and writes its PNG
 * under target/. Not a test (surefire runs it only when named); arguments come in -Dstart.args:
 * {@code game=<scanned url>} answers the debugger's scan with that code, as the camera would;
 * {@code browser=<url or stand-in path>} opens the wallet's embedded browser on that page, as a host app would;
 * {@code settings} opens the debug settings screen by its component, as the device's activity manager would;
 * {@code wallet-home} opens the wallet's home screen, as a host app would;
 * {@code face=<bioassay ticket>} starts the wallet's face check for a pay, as a host app would;
 * {@code bindcard=<card number>} adds a bank card, scanning a card with that number with the device's camera;
 * {@code paycode} opens the wallet's payment code from the wallet home's grid, for an account with a pay password;
 * {@code pay=<prepayId>} starts an order pay for that order (placed at the stand-in gateway), as a host app would;
 * {@code wallet-app=deposit|transfer|withdraw} taps that sub app of the wallet home's grid, as its user would;
 * {@code ad} (after game=): the game asks for a rewarded video and shows it;
 * {@code downloads=<url or stand-in path>}: the host downloads that file and opens its download list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CardCamera.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("wuji.update.url", StubServer.start() + "/update");
        System.setProperty("wuji.server.url", StubServer.baseUrl());
        System.setProperty("track.gateway.url", StubServer.baseUrl() + "/track"); // tracking and analytics
        System.setProperty("analytics.upload.url", StubServer.baseUrl() + "/analytics"); // tracking and analytics
        System.setProperty("aggregate.upload.url", StubServer.baseUrl() + "/aggregate"); // tracking and analytics
        System.setProperty("wallet.sdk.gateway.url", StubServer.baseUrl() + "/wallet/independent-sdk-gw"); // wallet base
        System.setProperty("wallet.gateway.url", StubServer.baseUrl() + "/wallet/wallet-gw"); // wallet base
        System.setProperty("wallet.customer.url", StubServer.baseUrl() + "/wallet/customer"); // wallet base
        System.setProperty("wallet.pay.url", StubServer.baseUrl() + "/wallet/pay"); // wallet base
        System.setProperty("wuji.game.package.url", StubServer.baseUrl()); // game launch: game packages' host
        System.setProperty("wuji.ad.url", StubServer.baseUrl() + "/ad/request"); // game ads: the ad server
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // game ads: the device's user agent
        // The device gives the package its signature, which the wallet's ticket check reads.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        DebugMainActivity main = Robolectric.buildActivity(DebugMainActivity.class).setup().get();
        settle();
        show(main, "start");
        WujiAppActivity gameActivity = null;
        for (String arg : System.getProperty("start.args", "").trim().split("\\s+")) {
            if (arg.startsWith("game=")) {
                if (gameActivity != null) { // a second scan: the user leaves the game shown first
                    gameActivity.findViewById(R.id.titlebar_right_menu_exit).performClick();
                }
                main.findViewById(R.id.scanCodeButton).performClick();
                Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
                Intent answer = new Intent().putExtra("SCAN_RESULT", arg.substring(5));
                shadowOf(main).receiveResult(scan, Activity.RESULT_OK, answer);
                Intent game = shadowOf(main.getApplication()).getNextStartedActivity();
                System.out.println("started " + game.getComponent().getClassName() + " " + game.getExtras());
                // Game launch: the stand-in game server holds a game for the scanned id, its package a .cpk zip.
                GameServer.publish(game.getStringExtra("gameId"), "Demo Game", 1,
                        Collections.singletonMap("game.js", "console.log('demo');"));
                gameActivity = Robolectric.buildActivity(WujiAppActivity.class, game).setup().get();
                for (int i = 0; i < 100 && !com.qx.wuji.games.launcher.GameLauncherTest.gameShown(gameActivity); i++) {
                    settle();
                }
                show(gameActivity, "game");
            } else if (arg.equals("ad")) {
                // Game ads: the game launched by game= asks for a rewarded video and shows it, through the listener
                // the host sets on the engine (as the game APIs' binder does); the device plays the video.
                GameHandle engine = (GameHandle) GameCoreRuntime.getInstance().getGameHandle();
                engine.setGameRewardedVideoAdListener(new RewardedVideoAdListener());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.baseUrl() + "/ad/video/ad1-wifigame_"
                        + ActivityTracker.getAppKey() + ".mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
                CocosGameHandle.GameRewardedVideoAdHandle heard = new CocosGameHandle.GameRewardedVideoAdHandle() {
                    public void onLoadSuccess() { System.out.println("ad loaded"); }
                    public void onLoadFail(String error, String code) { System.out.println("ad failed " + error + " " + code); }
                    public void onShowSuccess() { System.out.println("ad shown"); }
                    public void onShowFail(String error, String code) { System.out.println("ad not shown " + error); }
                    public void onClose(boolean isEnded) { System.out.println("ad closed, reward " + isEnded); }
                };
                engine.getListener(CocosGameHandle.GameRewardedVideoAdListener.class).load(heard, "start");
                settle();
                engine.getListener(CocosGameHandle.GameRewardedVideoAdListener.class).show(heard);
                settle();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
                show(gameActivity, "ad");
            } else if (arg.startsWith("downloads=")) {
                // Download list: the host downloads a file (a path is the stand-in server's) through its download
                // manager, then opens its download list by its component.
                String url = arg.substring(10);
                new DownloadManager(main).enqueue(new DownloadManager.Request(Uri.parse(url.startsWith("/") ? StubServer.baseUrl() + url : url)));
                settle();
                show(Robolectric.buildActivity(DownloadListActivity.class, new Intent().setClassName(main,
                        "com.elbebex.dm.DownloadListActivity")).setup().get(), "downloads");
            } else if (arg.equals("settings")) {
                // The debug settings screen, which nothing in the app opens: started by its component, as the device's
                // activity manager does (am start -n), once the manifest declares it.
                Intent intent = new Intent().setClassName(main, "com.qx.wuji.activity.DebugFunActivity");
                main.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                show(Robolectric.buildActivity(DebugFunActivity.class, intent).setup().get(), "settings");
            } else if (arg.startsWith("pay=")) {
                // The host starts an order pay for an order its merchant placed (the stand-in gateway holds it): the
                // wallet signs the host's user in and its cashier asks for the pay password.
                WalletPayGateway.placeOrder(arg.substring(4), "游戏点券", "600");
                WalletApi.startOrderPay(main, "{\"appId\":\"WUJI\",\"mchId\":\"10001\",\"prepayId\":\"" + arg.substring(4)
                        + "\"}", true, (code, message, ext) -> System.out.println("pay result " + code + " " + ext));
                SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                        startedForResult(main, SPAuthBridgeActivity.class)).setup().get();
                Intent cashier = startedForResult(bridge, SPPayEntryActivity.class);
                shadowOf(bridge).clearNextStartedActivities(); // what was started so far
                Robolectric.buildActivity(SPPayEntryActivity.class, cashier).setup();
                WalletHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
                show(Robolectric.buildActivity(SPPassWordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "pay");
            } else if (arg.startsWith("browser=")) {
                // The host opens the wallet's browser; a path is a page of the stand-in server.
                String url = arg.substring(8);
                SPBrowserParams params = new SPBrowserParams();
                params.setUrl(url.startsWith("/") ? StubServer.baseUrl().replace("127.0.0.1", "h5.localhost") + url : url);
                WalletApi.openBrowser(main, 1, params);
                SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
                SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class,
                        shadowOf(bridge).getNextStartedActivityForResult().intent).setup().get();
                System.out.println("loaded " + shadowOf((WebView) page.findViewById(com.velvilor.wallet.R.id.wifipay_hybrid_webView)).getLastLoadedUrl());
                show(page, "browser");
            } else if (arg.equals("wallet-home")) {
                // Wallet home: the host opens the wallet's home screen.
                WalletApi.openWalletHome(main, 1);
                SPHomeActivity home = Robolectric.buildActivity(SPHomeActivity.class,
                        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
                settle();
                show(home, "wallet-home");
            } else if (arg.startsWith("wallet-app=")) {
                // wallet deposit, withdraw and transfer: in the wallet home the user taps the grid's sub app
                // (deposit, transfer or withdraw); the host signs in first, and the app's screen opens.
                String name = Map.of("deposit", "充值", "transfer", "转账", "withdraw", "提现").get(arg.substring(11));
                WalletApi.openWalletHome(main, 1);
                SPHomeActivity home = Robolectric.buildActivity(SPHomeActivity.class,
                        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
                ViewGroup grid = home.findViewById(com.velvilor.wallet.R.id.wifipay_rv_grid);
                for (int i = 0; i < 100 && WalletHost.find(grid, name) == null; i++) {
                    settle();
                }
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (WalletHost.find(grid.getChildAt(i), name) != null) {
                        grid.getChildAt(i).performClick();
                    }
                }
                Intent tapped = null; // the sub app's intent, after the sign-in's screens
                for (int i = 0; i < 100 && tapped == null; i++) {
                    settle();
                    for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
                        tapped = next.getAction() != null && next.getAction().startsWith("com.openpay.action.WP_") ? next : tapped;
                    }
                }
                Activity app = SPHomeActivityTest.start(tapped);
                settle();
                show(app, "wallet-app");
            } else if (arg.startsWith("face=")) {
                // face liveness: the host starts the face check for a pay with its bioassay ticket; the user allows
                // the camera and storage and taps start; the camera stand-in gives the frames.
                WalletApi.startLoginOrder(main, arg.substring(5), (code, message, data) -> System.out.println("face check: " + code + " " + message));
                Robolectric.buildActivity(SPAuthBridgeActivity.class, FaceLivenessTest.started(SPAuthBridgeActivity.class)).setup();
                ActivityController<SPFaceLivenessEntryActivity> entry = Robolectric.buildActivity(SPFaceLivenessEntryActivity.class,
                        FaceLivenessTest.started(SPFaceLivenessEntryActivity.class)).setup();
                SPAgreementActivity agreement = Robolectric.buildActivity(SPAgreementActivity.class,
                        FaceLivenessTest.started(SPAgreementActivity.class)).setup().get();
                show(agreement, "face");
                shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                agreement.findViewById(com.velvilor.wallet.R.id.wifipay_authentication_submit_btn).performClick();
                Activity liveness = Robolectric.buildActivity(SPFaceLivenessActivity.class,
                        FaceLivenessTest.started(SPFaceLivenessActivity.class)).setup().get();
                settle();
                show(liveness, "face-liveness");
                Activity result = Robolectric.buildActivity(SPFaceLiveIdentifyResultActivity.class,
                        FaceLivenessTest.started(SPFaceLiveIdentifyResultActivity.class)).setup().get();
                entry.newIntent(FaceLivenessTest.started(SPFaceLivenessEntryActivity.class));
                show(result, "face-result");
            } else if (arg.startsWith("bindcard=")) {
                // Wallet bank cards: "add card" as the bank-card page starts it, then the device's camera
                // photographs a card bearing that number.
                CardCamera.picture = CardCamera.cardPhoto(arg.substring(9));
                shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                SPBindCardParam param = new SPBindCardParam();
                param.setBindcardVerify("bindcard_no_verify");
                param.setBindCardScene("bindcard");
                param.setBizCode("sign");
                Navigator.bindCard(main, param, (code, msg, map) -> System.out.println("bind-card result " + code + " " + msg), true);
                SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
                settle();
                SPBindCardActivity bind = Robolectric.buildActivity(SPBindCardActivity.class,
                        shadowOf(bridge).getNextStartedActivityForResult().intent).setup().get();
                settle();
                show(bind, "bindcard");
                bind.getFragment(com.velvilor.wallet.R.id.wifipay_fragment_card_number).getView()
                        .findViewById(com.velvilor.wallet.R.id.wifipay_bindcard_card_id_scan).performClick();
                settle();
                View camera = bind.getFragment(com.velvilor.wallet.R.id.wifipay_fragment_scanner_bankcard).getView();
                CardCamera.showSurface((SurfaceView) camera.findViewById(com.velvilor.wallet.R.id.camera_surface));
                camera.findViewById(com.velvilor.wallet.R.id.camera_take).performClick();
                settle();
                settle();
                show(bind, "bindcard-scanned");
            } else if (arg.equals("paycode")) {
                // Wallet payment code: an account with a real name, a pay password and a card (the stand-in's state)
                // opens it from the wallet home's grid (a sub app of the stand-in's home configuration), verifies
                // the password the first time, then opens it again and shows a code.
                WalletHomeGateway.trueName = "张三";
                WalletHomeGateway.certNo = "110101199003074514";
                WalletUserGateway.payPassword = "135790";
                WalletHomeGateway.subApps.add(new JSONObject().put("id", "4").put("orderBy", "4").put("name", "付款码")
                        .put("subAppType", "NATIVE").put("needLogin", "Y").put("subAppTypeUrl", "com.openpay.action.WP_PAYMENTCODE"));
                WalletApi.openWalletHome(main, 1);
                SPHomeActivity home = Robolectric.buildActivity(SPHomeActivity.class,
                        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
                settle();
                ((RecyclerView) home.findViewById(com.velvilor.wallet.R.id.wifipay_rv_grid)).getChildAt(3).performClick();
                WalletHost.await(() -> shadowOf(home).peekNextStartedActivity() != null); // the host signs in first
                Intent open = shadowOf(home).getNextStartedActivity();
                SPPaymentCodeActivity first = Robolectric.buildActivity(SPPaymentCodeActivity.class, open).setup().get();
                WalletHost.await(() -> shadowOf(first).peekNextStartedActivity() != null);
                SPVerifyPasswordActivity verify = Robolectric.buildActivity(SPVerifyPasswordActivity.class,
                        shadowOf(first).getNextStartedActivity()).setup().get();
                show(verify, "paycode-verify");
                verify.findViewById(com.velvilor.wallet.R.id.wifipay_pp_general_safe_edit).performClick();
                for (char digit : "135790".toCharArray()) {
                    WalletHost.find(verify.findViewById(com.velvilor.wallet.R.id.wifipay_pp_general_safe_keyboard),
                            String.valueOf(digit)).performClick();
                }
                WalletHost.await(verify::isFinishing);
                first.finish();
                SPPaymentCodeActivity pay = Robolectric.buildActivity(SPPaymentCodeActivity.class, open).setup().get();
                ViewGroup codes = pay.findViewById(com.velvilor.wallet.R.id.wifipay_payment_container);
                WalletHost.await(() -> codes.getChildAt(0) instanceof SPQRCodeView && ((SPQRCodeView) codes.getChildAt(0)).getCodeStr() != null);
                settle();
                show(pay, "paycode");
            }
        }
    }

    /** The activity the screen started for result, once started; what else it asked for (permissions) the device answered. */
    private static Intent startedForResult(Activity from, Class<?> type) throws InterruptedException {
        WalletHost.await(() -> {
            while (shadowOf(from).peekNextStartedActivityForResult() != null && !String.valueOf(
                    shadowOf(from).peekNextStartedActivityForResult().intent.getComponent()).contains(type.getName())) {
                shadowOf(from).getNextStartedActivityForResult();
            }
            return shadowOf(from).peekNextStartedActivityForResult() != null;
        });
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Lets the background answers (update check) reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(((TextView) view).getText() + state);
        } else if (view instanceof CompoundButton) {
            System.out.println(((CompoundButton) view).isChecked() ? "[on]" : "[off]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
