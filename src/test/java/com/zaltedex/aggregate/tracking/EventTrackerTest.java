/*
 * Checks that starting a payment session and tracking one event for an order makes uploads reach
 * the loopback stub server's /aggregate route, where the test reads back every posted body.
 */
package com.zaltedex.aggregate.tracking;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvilor.wallet.WalletHost;
import com.zaltedex.aggregate.app.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void paymentSessionAndEventAreUploaded() throws Exception {
        // Set before any tracker call so the uploads target the stub; start launches the server
        // only once, so repeated tests reuse its base URL.
        System.setProperty("aggregate.upload.url", StubServer.start() + "/aggregate");
        Application app = RuntimeEnvironment.getApplication();
        OrderInfo order = new OrderInfo();
        order.setMerchantId("M100");
        order.setOutTradeNo("T200");
        order.setEnabled(true);
        EventTracker.setUploadEnv(order.getMerchantId(), order.isEnabled());
        EventTracker.startSession(app, order);
        EventTracker.trackEvent(app, "aggregatePay", Collections.singletonMap("merchantOrderNo", "T200"));

        // Two requests are expected, the session and the event; their bodies are joined, so
        // arrival order doesn't matter.
        WalletHost.await(() -> StubServer.receivedAt("/aggregate").size() >= 2);
        StringBuilder all = new StringBuilder();
        for (StubServer.Request request : StubServer.receivedAt("/aggregate")) {
            all.append(request.body);
        }
        assertTrue(all.toString().contains("\"dataType\":\"session\""));
        assertTrue(all.toString().contains("\"event_id\":\"aggregatePay\"") && all.toString().contains("T200"));
        // The merchant id given to setUploadEnv is expected back as appId.
        assertTrue(all.toString().contains("\"appId\":\"M100\""));
    }
}
