/*
 * Reads the host package's PackageInfo through the application from AppContext, for the version
 * name and code, the app label and a certificate fingerprint. Each lookup goes through
 * packageInfo, which turns a missing package into null, so the getters fall back to an empty
 * string or zero instead of throwing. The remaining getters are aliases.
 */
package com.velvilor.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.velvilor.core.app.AppContext;

import java.security.MessageDigest;

/** The host application's name, version and signing certificate. */
public final class AppUtils {

    /**
     * flags picks the extra data: 0 gives the plain version fields, and GET_SIGNATURES adds the
     * certificates.
     */
    private static PackageInfo packageInfo(int flags) {
        Context context = AppContext.getInstance().getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo(0);
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    /** The version code of the host application that embeds the wallet. */
    public static int getHostVersion() {
        return getVersionCode();
    }

    public static String getAppName() {
        Context context = AppContext.getInstance().getApplication();
        // loadLabel returns a CharSequence, so String.valueOf turns the label into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** MD5 of the first signing certificate as lower-case hex; "" when the package has none. */
    public static String getApkSignature() {
        PackageInfo info = packageInfo(PackageManager.GET_SIGNATURES);
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            // Only the first certificate is hashed; MD5 yields 16 bytes, hence 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two unsigned hex digits, so -1 becomes ff and 10
                // becomes 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing algorithm or any other failure gives the empty string, the same as having
            // no certificates.
            return "";
        }
    }
}
