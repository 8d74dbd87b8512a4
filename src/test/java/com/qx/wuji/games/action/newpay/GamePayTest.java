/*
 * Runs a game's pay call as the engine makes it, then plays each screen the host opens. launchGame
 * starts the game and places order G100 with the game pay server. requestPayment asks to pay that
 * order and builds the cashier desk from the started intent. close hands the desk's result back to
 * the game's activity, which then answers the game as "ok" or "fail error code" in answers.
 * Orders, the wallet account and the gateways' flags are static, so clearOrders restores them
 * after each test.
 */
package com.qx.wuji.games.action.newpay;

import android.content.Intent;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.GameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.games.launcher.GameLauncherTest;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.velvilor.wallet.WalletHost;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zennora.open.xpay.SwanWebViewActivity;
import com.zennora.open.xpay.XPayJsBridge;

import com.alipay.sdk.app.PayTask;

import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.activity.SPPayResultActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivityTest;
import com.velvilor.wallet.user.activity.PayPasswordTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.GamePayServer;
import stubserver.StubServer;
import stubserver.WalletHomeGateway;
import stubserver.WalletPayGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Game pay v2: a launched game's requestPayment, as the engine calls it, through the cashier desk. */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
    /**
     * Copy-on-write because answers are added from the host's side while the test thread polls the
     * list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private WujiAppActivity activity;
    private GameHandle game;
    private Intent cashierIntent;

    @Before
    public void launchGame() throws Exception {
        activity = GameLauncherTest.launchShown("paygame");
        game = (GameHandle) GameCoreRuntime.getInstance().getGameHandle();
        // Clears the starts made during the launch, so the next peek finds only what the pay call
        // itself starts.
        shadowOf(activity).clearNextStartedActivities(); // the device's record of what was started so far
        // G100 has the name 金币礼包 and the amount 6.00. Every test pays this order except the one
        // that uses an unknown id.
        GamePayServer.placeOrder("G100", "金币礼包", "6.00");
    }

    @After
    public void clearOrders() {
        GamePayServer.orders.clear();
        new PayPasswordTest().restoreAccount();
        WalletPayGateway.paymentsSucceed = false;
        WalletHomeGateway.balance = "88.00";
        WalletHomeGateway.cards.clear();
    }

    /** The game's pay call as the engine makes it; its answer goes to answers. */
    private void pay(String params) {
        // onFailure is recorded as "fail error code", so a cancel with null values reads "fail
        // null null".
        game.getListener(CocosGameHandle.GameWujiPayListener.class).wujiPay(new CocosGameHandle.GameWujiPayHandle() {
            @Override
            public void onFailure(String error, String code) {
                answers.add("fail " + error + " " + code);
            }

            @Override
            public void onSuccess() {
                answers.add("ok");
            }
        }, params);
    }

    /** The game asks to pay order G100; the cashier desk that the host opens for it is returned, shown. */
    private CashierDeskActivity requestPayment() throws Exception {
        pay("{\"orderId\":\"G100\",\"paymentMethod\":\"wallet\",\"paymentVersion\":\"v2\"}");
        ShadowActivity host = shadowOf(activity);
        // The wait also ends on an answer, so a pay that fails early reaches the assertion below
        // instead of waiting for a desk that never opens.
        WalletHost.await(() -> host.peekNextStartedActivityForResult() != null || !answers.isEmpty());
        cashierIntent = host.getNextStartedActivityForResult().intent;
        // The message shows the answers and the started intent, which explains the failure when
        // something other than the desk was started.
        assertEquals(answers + " " + cashierIntent, CashierDeskActivity.class.getName(), cashierIntent.getComponent().getClassName());
        return Robolectric.buildActivity(CashierDeskActivity.class, cashierIntent).setup().get();
    }

    /** The cashier desk closes: the game's screen receives what it set. */
    private void close(CashierDeskActivity cashier) {
        // receiveResult takes the intent the desk was started with, so the game's activity can
        // match the result to its own request.
        shadowOf(activity).receiveResult(cashierIntent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
    }

    /**
     * The desk lists the server's platforms together with the order's name. Backing out without
     * paying answers the game with a failure whose error and code are both null.
     */
    @Test
    public void theCashierShowsTheServersPlatformsAndACancelledPayFails() throws Exception {
        CashierDeskActivity cashier = requestPayment();
        for (String platform : new String[]{"支付宝", "微信支付", "钱包支付", "金币礼包"}) {
            assertNotNull(platform, WalletHost.find(cashier.getWindow().getDecorView(), platform));
        }
        cashier.onBackPressed();
        close(cashier);
        WalletHost.await(() -> !answers.isEmpty());
        assertEquals("[fail null null]", answers.toString());
    }

    /** The wallet is the platform the server selects: confirming opens the wallet's cashier; a paid order completes the game's pay. */
    @Test
    public void payingWithTheWalletRunsTheOrderPayToItsCallbackAndTheGameSucceeds() throws Exception {
        // Starts the wallet side and makes its gateway accept payments for this test; clearOrders
        // sets paymentsSucceed back to false afterwards.
        WalletHost.start();
        WalletPayGateway.reset();
        WalletPayGateway.paymentsSucceed = true;
        CashierDeskActivity cashier = requestPayment();
        // Confirming with the wallet, the platform the server selects, starts the wallet's auth
        // bridge for a result.
        cashier.findViewById(com.qx.wuji.apps.R.id.pay_confirm).performClick();
        WalletHost.await(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        Intent bridgeIntent = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals(String.valueOf(bridgeIntent.getExtras()), SPAuthBridgeActivity.class.getName(), bridgeIntent.getComponent().getClassName());
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class, bridgeIntent).setup().get();
        // The bridge signs in to the wallet first and only then starts the pay entry screen, so
        // the wait checks both.
        WalletHost.await(() -> ServiceManager.getInstance().getAuthService().isLogin()
                && shadowOf(bridge).peekNextStartedActivityForResult() != null);
        ActivityController<SPPayEntryActivity> entryScreen = Robolectric.buildActivity(SPPayEntryActivity.class,
                shadowOf(bridge).getNextStartedActivityForResult().intent);
        shadowOf(bridge).clearNextStartedActivities(); // the device's record of what was started so far
        // The controller is kept because the result screen's intent is later delivered to this
        // same entry screen as a new intent.
        SPPayEntryActivity entry = entryScreen.setup().get();
        WalletHost.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent passwordIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(String.valueOf(passwordIntent.getExtras()), SPPassWordActivity.class.getName(), passwordIntent.getComponent().getClassName());
        SPPassWordActivity password = Robolectric.buildActivity(SPPassWordActivity.class, passwordIntent).setup().get();
        // One second of looper time lets the password screen finish appearing before the keys are
        // typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SPPayEntryActivityTest.type(password, "135790");
        // The wallet order for G100 is WKG100; its PAID state shows that the typed password paid
        // it.
        WalletHost.await(() -> "PAID".equals(WalletPayGateway.orders.get("WKG100").optString("state")));
        WalletHost.await(() -> shadowOf(password).peekNextStartedActivity() != null);
        Intent resultIntent = shadowOf(password).getNextStartedActivity();
        assertEquals(String.valueOf(resultIntent.getExtras()), SPPayResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        SPPayResultActivity result = Robolectric.buildActivity(SPPayResultActivity.class, resultIntent).setup().get();
        WalletHost.find(result.getWindow().getDecorView(), "完成").performClick();
        WalletHost.idle();
        // The result screen's next intent is passed to the entry screen as a new intent; after
        // that, the desk finishes.
        entryScreen.newIntent(shadowOf(result).getNextStartedActivity());
        WalletHost.await(() -> cashier.isFinishing());
        close(cashier);
        WalletHost.await(() -> !answers.isEmpty());
        // A paid wallet order answers the game with "ok".
        assertEquals("[ok]", answers.toString());
    }

    /** Picks a platform's row on the cashier desk and confirms. */
    private static void payWith(CashierDeskActivity cashier, String platform) {
        ((View) WalletHost.find(cashier.getWindow().getDecorView(), platform).getParent()).performClick();
        // The platform's row has just been tapped, so confirm pays with that platform.
        cashier.findViewById(com.qx.wuji.apps.R.id.pay_confirm).performClick();
    }

    /** Alipay answers unpaid: the order status stays unpaid and the desk stays open; without the WeChat app the aggregate pay says so. */
    @Test
    public void alipayAnswersUnpaidAndWechatNotInstalled() throws Exception {
        // lastOrder is static; clearing it ensures the check below sees only this test's order
        // string.
        PayTask.lastOrder = null;
        CashierDeskActivity cashier = requestPayment();
        payWith(cashier, "支付宝");
        // The host asks the server for the order status after PayTask answers. The order is still
        // unpaid, so the desk stays open.
        WalletHost.await(() -> StubServer.received.stream().anyMatch(request -> request.path.endsWith("/getPayOrderStatus")));
        WalletHost.idle();
        // The order string PayTask received carries the wallet order id WKG100 and the amount
        // 6.00.
        assertEquals("out_trade_no=WKG100&total_amount=6.00", PayTask.lastOrder);
        assertEquals(false, cashier.isFinishing());
        payWith(cashier, "微信支付");
        // Without that app installed, the second platform shows a toast with this text instead of
        // paying.
        WalletHost.await(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** An order the game server does not know fails the game's pay v2 without opening the cashier. */
    @Test
    public void anUnknownV2OrderFailsTheGamePay() throws Exception {
        // G404 was never placed, so the server's error reaches the game as code 6 with the
        // server's message and retCode=1, and nothing is started for a result.
        pay("{\"orderId\":\"G404\",\"paymentMethod\":\"wallet\",\"paymentVersion\":\"v2\"}");
        WalletHost.await(() -> !answers.isEmpty());
        assertEquals("[fail 6 订单不存在 retCode=1]", answers.toString());
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }

    /** Pay v1: the game server's pay token opens the H5 cashier; the page's end code 0 (cancelled) becomes the game's "2". */
    @Test
    public void payV1OpensTheH5CashierAndMapsItsEndCode() throws Exception {
        // Version v1 with an empty payment method starts the H5 cashier activity directly, with a
        // payParam that contains the pay token PTG100 for order G100.
        pay("{\"orderId\":\"G100\",\"paymentMethod\":\"\",\"paymentVersion\":\"v1\"}");
        WalletHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwanWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(true, intent.getStringExtra("payParam").contains("PTG100"));
        SwanWebViewActivity cashier = Robolectric.buildActivity(SwanWebViewActivity.class, intent).setup().get();
        WebView page = findWebView(cashier.getWindow().getDecorView());
        ((XPayJsBridge) shadowOf(page).getJavascriptInterface("xpaySdk")).xPayCallBack(0, "取消支付");
        // The page's callback with end code 0 answers the game with "fail 2" and the page's
        // message, and it closes the cashier.
        assertEquals("[fail 2 取消支付]", answers.toString());
        assertEquals(true, cashier.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
