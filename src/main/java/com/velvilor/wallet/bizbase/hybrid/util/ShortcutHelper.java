/*
 * Asks the launcher to pin a home-screen shortcut. Its intent fires the appKey action inside this
 * app, with params decoded into extras by UrlBundles.
 */
package com.velvilor.wallet.bizbase.hybrid.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

public class ShortcutHelper {

    public static boolean createShortcut(Context context, String appKey, String desktopLabel, Bitmap bitmap, String params) {
        // Returns false without asking when the launcher cannot pin shortcuts.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // desktopLabel serves as both the shortcut id and its label, so two shortcuts with the
            // same label share one id.
            final ShortcutInfoCompat pinShortcutInfo = new ShortcutInfoCompat.Builder(context, desktopLabel)
                    .setIcon(IconCompat.createWithBitmap(bitmap))
                    .setShortLabel(desktopLabel)
                    .setIntent(createShortcutIntent(context, appKey, params))
                    .build();
            // True means only that the pin request was sent; no callback is registered to learn
            // whether the user accepted.
            return ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, null);
        }
        return false;
    }

    private static Intent createShortcutIntent(Context context, String appKey, String params) {
        Intent intent = new Intent(appKey);
        // Binding the intent to this package keeps the appKey action from resolving in other apps.
        intent.setPackage(context.getPackageName());
        if (!TextUtils.isEmpty(params)) {
            Bundle bundle = new Bundle();
            UrlBundles.parseParams(bundle, params);
            intent.putExtras(bundle);
        }
        return intent;
    }

}
