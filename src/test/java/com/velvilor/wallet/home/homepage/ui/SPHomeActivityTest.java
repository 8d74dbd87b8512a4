/*
 * Robolectric tests of the wallet home, plus the static helpers openHome(), start() and signIn()
 * that other test classes use to reach wallet screens. Each test starts WalletHost, changes
 * WalletHomeGateway's static fields, and opens the home through WalletApi as a host would. Results
 * load asynchronously, so tests poll with WalletHost.await before asserting, and they undo their
 * gateway changes in finally blocks, because those fields are shared across tests. The tests cover
 * the built-in defaults when the gateway cannot be reached compared with the server's data,
 * sign-in before a sub-app opens, passing a result back to the host, maintenance mode, and advert
 * display and click tracking.
 */
package com.velvilor.wallet.home.homepage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.LoginParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qx.wuji.hoststub.HostSignIn;
import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;

@RunWith(RobolectricTestRunner.class)
public class SPHomeActivityTest {

    /** The host opens the wallet home (WalletApi.openWalletHome) and the wallet starts it. */
    public static SPHomeActivity openHome() throws InterruptedException {
        // A plain Activity plays the host app.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletApi.openWalletHome(host, 1);
        // The wallet starts its home for a result. Robolectric only records that intent, so it is
        // taken here and used to build SPHomeActivity.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        SPHomeActivity home = Robolectric.buildActivity(SPHomeActivity.class, intent).setup().get();
        TextView left = home.findViewById(R.id.wifipay_home_head_left_text);
        WalletHost.await(() -> left.getText().length() > 0); // the header's slots come from the cache or defaults
        return home;
    }

    /** Starts the activity an intent resolves to, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        // The intent is resolved through the package manager, and the class named by activityInfo
        // is loaded and built with it. An intent that nothing resolves to gives a null info, and
        // the call fails here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The host's user signs in to the wallet. */
    public static void signIn() throws Exception {
        AuthService auth = ServiceManager.getInstance().getAuthService();
        // A blank activity serves as the context for the login, which completes asynchronously,
        // hence the wait on isLogin.
        auth.doAppLogin(Robolectric.buildActivity(SPBlankActivity.class).setup().get(), null);
        WalletHost.await(auth::isLogin);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheDefaultsThenTheServersHeaderGridAndBalance() throws Exception {
        WalletHost.start();
        signIn();
        // Element 0 feeds the header's left slot; it is renamed so the server's value can be told
        // apart from the default 账单.
        JSONObject bills = WalletHomeGateway.elements.get(0);
        bills.put("elementName", "我的账单");
        // A fourth sub-app, so the server's grid has one more entry than the three defaults.
        WalletHomeGateway.subApps.add(new JSONObject().put("id", "9").put("name", "生活缴费").put("subAppType", "H5")
                .put("subAppTypeUrl", "https://h5.wallet.example/life"));
        // The configured gateway URL is saved, so it can be put back both after the offline part
        // and in finally.
        String gateway = System.getProperty("wallet.sdk.gateway.url");
        try {
            // Port 9 on the loopback address is not reachable, so the home must fall back to its
            // defaults.
            System.setProperty("wallet.sdk.gateway.url", "http://127.0.0.1:9/unreachable");
            SPHomeActivity offline = openHome();
            RecyclerView defaults = offline.findViewById(R.id.wifipay_rv_grid);
            WalletHost.await(() -> defaults.getAdapter().getItemCount() == 3);
            assertEquals(3, defaults.getAdapter().getItemCount()); // deposit, transfer, withdraw
            assertEquals("账单", text(offline, R.id.wifipay_home_head_left_text));

            System.setProperty("wallet.sdk.gateway.url", gateway);
            SPHomeActivity home = openHome();
            RecyclerView grid = home.findViewById(R.id.wifipay_rv_grid);
            // All three are awaited together, because the grid, header and balance can arrive in
            // any order.
            WalletHost.await(() -> grid.getAdapter().getItemCount() == 4 && text(home, R.id.wifipay_home_head_left_text).equals("我的账单")
                    && text(home, R.id.wifipay_home_head_content_balance).equals("¥ 88.00"));
            assertEquals(4, grid.getAdapter().getItemCount());
            assertEquals("我的账单", text(home, R.id.wifipay_home_head_left_text));
            assertEquals("¥ 88.00", text(home, R.id.wifipay_home_head_content_balance));
            // The grid is requested with categoryType INDEX.
            assertTrue(WalletGateway.calls.stream().anyMatch(c -> c.operation.equals("/app/sub/config/info.htm")
                    && c.params.optString("categoryType").equals("INDEX")));
        } finally {
            System.setProperty("wallet.sdk.gateway.url", gateway);
            bills.put("elementName", "账单");
            // Removes the sub-app added above at index 3, after the three defaults.
            WalletHomeGateway.subApps.remove(3);
        }
    }

    @Test
    public void gridTapSignsInAndOpensTheSubApp() throws Exception {
        WalletHost.start();
        SPHomeActivity home = openHome();
        RecyclerView grid = home.findViewById(R.id.wifipay_rv_grid);
        // Without signIn() the user starts signed out; the grid shows three defaults, and index 2
        // is withdraw.
        WalletHost.await(() -> grid.getChildCount() == 3);
        grid.getChildAt(2).performClick(); // withdraw needs a signed-in user: the host signs in first
        WalletHost.await(() -> "com.openpay.action.WP_WITHDRAW".equals(shadowOf(home).peekNextStartedActivity().getAction()));
        assertTrue(ServiceManager.getInstance().getAuthService().isLogin());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.openpay.action.WP_WITHDRAW", started.getAction());
        // The started intent is limited to the wallet's own package.
        assertEquals(home.getPackageName(), started.getPackage());
    }

    @Test
    public void aResultBroughtBackToTheHomeReachesTheHost() throws Exception {
        WalletHost.start();
        SPHomeActivity home = openHome();
        List<String> messages = new ArrayList<>();
        WalletApi.registerHostInterface(new WalletCallbacks.HostInterface() {
            public Object getExtra(String label) { return null; }
            public boolean isDebugMode() { return false; }
            public boolean isSandbox() { return false; }
            public String getSessionId() { return null; }
            public boolean hasFeature(String label) { return false; }
            public boolean handleDeepLink(Context context, String uri) { return false; }
            // Each message is recorded as its what value followed by the data string from the
            // Bundle in obj.
            public void dispatchMessage(Message message) { messages.add(message.what + " " + ((Bundle) message.obj).getString("data")); }
        });
        // A home intent with the host action, a data extra and a callback; the home must forward
        // it to the registered host interface.
        home.onNewIntent(new Intent(AppConstants.payHostHomeAction).putExtra("data", "paid").putExtra("callback", "homeResult"));
        // Exactly one message: what 128801 carrying the data sent.
        assertEquals("[128801 paid]", messages.toString());
        // The home saves what the server sent on a pool thread: let that end before the next test's wallet starts.
        WalletHost.await(() -> new File(CacheFiles.getCacheFilePath("grid_data_5.0.3")).length() > 0
                && new File(CacheFiles.getCacheFilePath("head_data_5.0.3")).length() > 0);
    }

    @Test
    public void maintenanceHidesTheWallet() throws Exception {
        WalletHost.start();
        // Set before the home opens, and cleared in finally, so other tests see a normal home.
        WalletHomeGateway.maintenance = true;
        try {
            SPHomeActivity home = openHome();
            WalletHost.await(() -> home.findViewById(R.id.wifipay_home_config).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, home.findViewById(R.id.wifipay_home_config).getVisibility());
            assertEquals("系统维护中", text(home, R.id.wifipay_home_title_name));
            // In maintenance both the header and the grid are hidden.
            assertEquals(View.GONE, home.findViewById(R.id.wifipay_home_head).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.wifipay_home_grid).getVisibility());
        } finally {
            WalletHomeGateway.maintenance = false;
        }
    }

    @Test
    public void advertsShowAndReportDisplayAndClick() throws Exception {
        // start() returns the stub server's base URL, which the advert images and tracking URLs
        // below are built from.
        String base = WalletHost.start();
        // A host of the wallet's own (not the independent SDK mode) shows the home adverts.
        LoginParams params = new LoginParams();
        params.appId = "WUJI";
        params.sessionKey = "blue";
        WalletApi.initWallet(RuntimeEnvironment.getApplication(), params, new HostSignIn());
        // The assertions below tie each code to a slot: android_12 to the entry dialog, android_13
        // to the marquee and android_11 to the exit dialog.
        for (String code : new String[]{"android_11", "android_12", "android_13"}) {
            WalletHomeGateway.adverts.put(code, new JSONObject().put("adCode", code).put("content", "广告 " + code)
                    .put("imageUrls", new JSONArray().put(base + "/image/300x200/ff8800.png"))
                    .put("landingUrl", "https://h5.wallet.example/ad/" + code)
                    .put("showUrls", new JSONArray().put(base + "/adtrack/show/" + code))
                    .put("clickUrls", new JSONArray().put(base + "/adtrack/click/" + code)));
        }
        try {
            SPHomeActivity home = openHome();
            // The entry dialog and the marquee's display report are awaited together, because they
            // load independently.
            WalletHost.await(() -> home.getFragmentManager().findFragmentByTag("EnterAdvertDialog") != null
                    && WalletHomeGateway.tracked.contains("/adtrack/show/android_13"));
            DialogFragment enter = (DialogFragment) home.getFragmentManager().findFragmentByTag("EnterAdvertDialog");
            WalletHost.await(() -> WalletHomeGateway.tracked.contains("/adtrack/show/android_12"));
            assertTrue(WalletHomeGateway.tracked.contains("/adtrack/show/android_12"));
            assertEquals("广告 android_13", text(home, R.id.wifipay_home_marqueeTextView));

            android.app.Instrumentation instrumentation = new android.app.Instrumentation();
            // The stop and restart cycle comes before the click, so the entry dialog must still
            // respond afterwards.
            instrumentation.callActivityOnStop(home); // the user leaves the home and comes back to it
            instrumentation.callActivityOnRestart(home);
            instrumentation.callActivityOnStart(home);
            // Earlier started intents are cleared, so the check below sees only what the advert
            // click opens.
            shadowOf(home).clearNextStartedActivities();
            // A click on the entry dialog's image reports android_12's click URL.
            enter.getDialog().findViewById(R.id.wifipay_enter_advert_img).performClick();
            WalletHost.await(() -> WalletHomeGateway.tracked.contains("/adtrack/click/android_12"));
            assertTrue(WalletHomeGateway.tracked.contains("/adtrack/click/android_12"));
            assertTrue(shadowOf(home).getNextStartedActivity() != null); // its landing page opens

            // A click on the marquee reports android_13's click URL.
            home.findViewById(R.id.wifipay_home_head_marquee).performClick();
            WalletHost.await(() -> WalletHomeGateway.tracked.contains("/adtrack/click/android_13"));
            assertTrue(WalletHomeGateway.tracked.contains("/adtrack/click/android_13"));

            home.onBackPressed(); // the exit advert shows before the home closes
            WalletHost.await(() -> home.getFragmentManager().findFragmentByTag("ExitAdvertDialog") != null);
            DialogFragment exit = (DialogFragment) home.getFragmentManager().findFragmentByTag("ExitAdvertDialog");
            assertTrue(exit.getDialog().isShowing());
            WalletHost.await(() -> WalletHomeGateway.tracked.contains("/adtrack/show/android_11"));
            assertTrue(WalletHomeGateway.tracked.contains("/adtrack/show/android_11"));
        } finally {
            // Adverts are cleared in finally, so other tests' homes load none.
            WalletHomeGateway.adverts.clear();
        }
    }
}
