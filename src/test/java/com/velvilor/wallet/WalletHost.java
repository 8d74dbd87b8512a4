package com.velvilor.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvilor.wallet.bizbase.service.ServiceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the host device gives the wallet in tests: the stand-in server on loopback with the wallet's base URLs
 * pointed at it, and a signature for the package (the ticket check reads it). Also the helpers every test uses to
 * drive a screen as a user does: find a view by the text it shows, and run the main looper until a condition holds.
 */
public final class WalletHost {
    private WalletHost() {
    }

    /** Also signs the wallet out, since the wallet keeps its signed-in user across tests. */
    public static String start() throws Exception {
        String base = StubServer.start();
        System.setProperty("wallet.sdk.gateway.url", base + "/wallet/independent-sdk-gw");
        System.setProperty("wallet.gateway.url", base + "/wallet/wallet-gw");
        System.setProperty("wallet.customer.url", base + "/wallet/customer");
        System.setProperty("wallet.pay.url", base + "/wallet/pay");
        System.setProperty("analytics.upload.url", base + "/analytics");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c0ffee")};
        // After the signature: the sign-out's request goes through the ticket check too.
        ServiceManager.getInstance().getAuthService().logout();
        return base;
    }

    /** The first view under root that shows the text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the digits on a secure keyboard, as the user does. */
    public static void press(View keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            find(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
