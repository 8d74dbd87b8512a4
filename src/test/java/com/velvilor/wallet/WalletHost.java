package com.velvilor.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.velvilor.wallet.bizbase.service.ServiceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the host device gives the wallet in tests: the stand-in server on loopback with the wallet's base URLs
 * pointed at it, and a signature for the package (the ticket check reads it).
 */
public final class WalletHost {
    private WalletHost() {
    }

    /** Also signs the wallet out, since the wallet keeps its signed-in user across tests. */
    public static String start() throws Exception {
        String base = StubServer.start();
        ServiceManager.getInstance().getAuthService().logout();
        System.setProperty("wallet.sdk.gateway.url", base + "/wallet/independent-sdk-gw");
        System.setProperty("wallet.gateway.url", base + "/wallet/wallet-gw");
        System.setProperty("wallet.customer.url", base + "/wallet/customer");
        System.setProperty("wallet.pay.url", base + "/wallet/pay");
        System.setProperty("analytics.upload.url", base + "/analytics");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c0ffee")};
        return base;
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
