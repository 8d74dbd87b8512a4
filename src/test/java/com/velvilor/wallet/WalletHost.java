package com.velvilor.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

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

    public static String start() throws Exception {
        String base = StubServer.start();
        System.setProperty("wallet.sdk.gateway.url", base + "/wallet/independent-sdk-gw");
        System.setProperty("wallet.gateway.url", base + "/wallet/wallet-gw");
        System.setProperty("wallet.customer.url", base + "/wallet/customer");
        System.setProperty("wallet.pay.url", base + "/wallet/pay");
        System.setProperty("analytics.upload.url", base + "/analytics");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        shadowOf(app.getPackageManager()).installPackage(info);
        return base;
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
