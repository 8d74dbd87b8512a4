/*
 * Checks the ticket header that wallet requests carry, by sending a save-temp request and reading
 * the headers the stub gateway recorded for it. send returns the ticket header of the first
 * /saveTmp.htm call recorded after it began, or null when no such call reached the gateway. Errors
 * reported by the callback collect in errors.
 */
package com.velvilor.wallet.bizbase.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bizbase.other.SPTicketManager;
import com.velvilor.wallet.bizbase.request.SaveTmpRequest;
import com.velvilor.wallet.bizbase.response.SPSaveTmpPwdResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.WalletGateway;

@RunWith(RobolectricTestRunner.class)
public class TicketInterceptorTest {

    private final List<String> errors = new ArrayList<>();

    /** Sends a request and returns the ticket header it carried (null when it was not sent). */
    private String send() throws Exception {
        // Calls recorded before this send are skipped, so a call from an earlier send is never
        // matched.
        int before = WalletGateway.calls.size();
        new SaveTmpRequest.SaveTmpRequestBuilder().setValue("v").build().buildNetCall()
                .execute(new GenericNetCallback<SPSaveTmpPwdResp>() {
                    @Override
                    public void onSuccess(SPSaveTmpPwdResp response, Object tag) {
                    }

                    @Override
                    public boolean handleError(ErrorInfo error, Object tag) {
                        // ArrayList.add always returns true, so every error counts as handled once
                        // its code is recorded.
                        return errors.add(error.getCode());
                    }
                });
        // Waits on either outcome, so a request that fails before reaching the gateway stops the
        // wait through errors.
        WalletHost.await(() -> !errors.isEmpty() || WalletGateway.calls.stream().skip(before).anyMatch(c -> c.operation.equals("/saveTmp.htm")));
        return WalletGateway.calls.stream().skip(before).filter(c -> c.operation.equals("/saveTmp.htm"))
                .findFirst().map(c -> c.headers.get("ticket")).orElse(null);
    }

    @Test
    public void requestCarriesATicketThatIsRefreshedNearItsEnd() throws Exception {
        WalletHost.start();
        // Clearing the stored ticket makes the first request fetch a fresh one.
        SPTicketManager.getInstance().setTicketInfo(null);
        String first = send();
        assertEquals(SPTicketManager.getInstance().getTicketInfo().ticket, first);

        // 85% of the ticket's life has passed: still used, but a new one is fetched alongside.
        SPTicketManager.SPTicketInfo info = SPTicketManager.getInstance().getTicketInfo();
        // Moves the fetch time back to age the ticket without waiting. For example, a 600-second
        // ticket is moved back 510000 ms.
        info.ticketGotTime -= (long) (info.validPeriodSec * 1000 * 0.85);
        // This is the index of the last getTicket call so far. A refresh appends another call, so
        // the index changes.
        int tickets = WalletGateway.operations().lastIndexOf("/getTicket.htm");
        assertEquals(first, send());
        // The refresh runs alongside the request, so the test waits for the stored ticket to
        // change.
        WalletHost.await(() -> !first.equals(SPTicketManager.getInstance().getTicketInfo().ticket));
        assertNotEquals(tickets, WalletGateway.operations().lastIndexOf("/getTicket.htm"));
        String second = send();
        assertNotEquals(first, second);
        assertEquals(SPTicketManager.getInstance().getTicketInfo().ticket, second);
    }

    @Test
    public void packageWithoutSignatureGetsNoTicketAndTheRequestFails() throws Exception {
        WalletHost.start();
        SPTicketManager.getInstance().setTicketInfo(null);
        Application app = RuntimeEnvironment.getApplication();
        // With no package signatures, no ticket is obtained. The request never reaches the
        // gateway, and handleError receives code 90001.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = null;
        assertEquals(null, send());
        assertEquals("[90001]", errors.toString());
    }
}
