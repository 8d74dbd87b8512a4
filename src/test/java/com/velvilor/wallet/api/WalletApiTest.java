/*
 * Checks the wallet's startup state and its sign-in exchange against the local wallet gateway.
 * WalletHost.start points the wallet URLs at StubServer and signs out first. doAppLogin on a blank
 * activity is then awaited until isLogin holds. Logout is checked both locally and by the
 * deleteToken call the gateway records.
 */
package com.velvilor.wallet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qx.wuji.hoststub.HostSignIn;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.helper.WalletBootstrap;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.WalletGateway;

@RunWith(RobolectricTestRunner.class)
public class WalletApiTest {

    @Test
    public void programStartInitialisesTheWalletInItsIndependentSdkMode() {
        // No setup in the test body: program start is expected to have set both flags already.
        assertTrue(WalletBootstrap.initialized);
        assertTrue(EnvConfig.isOtherEnabled());
    }

    @Test
    public void hostSignInIsExchangedForAWalletUserAndLogoutClearsIt() throws Exception {
        WalletHost.start();
        AuthService auth = ServiceManager.getInstance().getAuthService();
        // true only means the login started; the exchange finishes on other threads, hence the
        // await.
        assertTrue(auth.doAppLogin(Robolectric.buildActivity(SPBlankActivity.class).setup().get(), null));
        WalletHost.await(auth::isLogin);
        LoginResult user = auth.getUserInfo();
        // The wallet user keeps the host's user id, and its outToken is the token the app login
        // callback handed over.
        assertEquals(HostSignIn.TEST_USER_ID, user.getUhid());
        assertEquals(auth.getAppLoginCallback().getUserToken(), user.getOutToken());
        assertTrue(user.getMemberId().startsWith("M") && !user.getThirdToken().isEmpty());

        WalletApi.logout();
        // Cleared locally at once; the gateway call follows asynchronously.
        assertFalse(auth.isLogin());
        WalletHost.await(() -> WalletGateway.calls.stream().anyMatch(c -> c.operation.equals("/thirdLogin/deleteToken.htm")
                && user.getThirdToken().equals(c.headers.get("app_access_token"))));
        // Repeats the condition because await gives up silently after its limit, and only this
        // assert fails the test.
        assertTrue(WalletGateway.calls.stream().anyMatch(c -> c.operation.equals("/thirdLogin/deleteToken.htm")
                && user.getThirdToken().equals(c.headers.get("app_access_token"))));
    }
}
