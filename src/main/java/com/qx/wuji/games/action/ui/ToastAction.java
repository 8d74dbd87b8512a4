/*
 * Turns a game's toast request into a ScreenUtils toast. showToastInternal converts the duration
 * from milliseconds to seconds and loads an optional image from a file path. dispatchToast then
 * picks a style from the icon name and posts the display to the UI thread. Success is reported
 * once the work is posted, not after the toast appears. hideToast cancels the current toast and
 * always reports success.
 */
package com.qx.wuji.games.action.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 游戏类的toast相关api
 */
public class ToastAction implements CocosGameHandle.GameWujiToastListener {

    /**
     * Gates the diagnostic logging in image loading.
     */
    protected static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    public void showToast(CocosGameHandle.GameWujiToastHandle handle, String title, String icon, String imagePath, int duration, boolean mask) {
        boolean result = showToastInternal(title, icon, imagePath, duration, mask);
        if(result) {
            handle.showToastSuccess();
        }else {
            handle.showToastFail();
        }
    }

    @Override
    public void hideToast(CocosGameHandle.GameWujiToastHandle handle) {
        ScreenUtils.cancelToast();
        handle.hideToastSuccess();
    }

    /**
     * Maps the icon name to a style code. Empty and unrecognised names both fall back to "1", the
     * plain text style.
     */
    private String resolveToastType(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return "1";
        } else if (TextUtils.equals(icon, "success")) {
            return "2";
        } else if (TextUtils.equals(icon, "fail")) {
            return "3";
        } else if (TextUtils.equals(icon, "loading")) {
            return "4";
        } else if (TextUtils.equals(icon, "none")) {
            return "5";
        }
        return "1";
    }

    private boolean showToastInternal(String title, String icon, String imagePath, int duration, boolean mask) {
        final float seconds = toSeconds(duration);
        final String text = title;
        final boolean cancelable = mask;
        final Context context = GameCoreRuntime.getInstance().getActivity();
        final Drawable icon2 = loadBitmapDrawable(context, imagePath);
        return dispatchToast(icon, seconds, text, cancelable, icon2);
    }


    private boolean dispatchToast(String icon, final float seconds, final String text, final boolean cancelable, final Drawable icon2) {
        final String type = resolveToastType(icon);
        switch (type) {
            // Plain and "none" share the same text-only toast in mode 2.
            case "1":
            case "5":
                ImageLoader.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The activity is fetched again inside the runnable, so the toast uses
                        // whatever activity is current when the UI thread runs it.
                        Context context = GameCoreRuntime.getInstance().getActivity();
                        showPlainToast(context, text, seconds, cancelable);
                    }
                });
                return true;
            // The success style uses the loaded image as is, which may be null.
            case "2":
                ImageLoader.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Context context = GameCoreRuntime.getInstance().getActivity();
                        showIconToast(context, text, seconds, icon2, cancelable);
                    }
                });
                return true;
            case "3":
                ImageLoader.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The fail style substitutes the built-in error drawable when no image
                        // could be loaded.
                        Drawable newDrawable = orDefaultIcon(icon2);
                        Context context = GameCoreRuntime.getInstance().getActivity();
                        showIconToast(context, text, seconds, newDrawable, cancelable);
                    }
                });
                return true;
            case "4":
                ImageLoader.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Context context = GameCoreRuntime.getInstance().getActivity();
                        showLoadingToast(context, text, seconds, cancelable);
                    }
                });
                return true;
            default:
                return false;
        }
    }

    private Drawable orDefaultIcon(Drawable icon2) {
        if (icon2 == null) {
            return GameCoreRuntime.getInstance().getActivity().getResources().getDrawable(R.drawable.wujiapps_empty_icon_error);
        }
        return icon2;
    }


    private void showPlainToast(Context context, @NonNull String title, float duration, boolean mask) {
        ScreenUtils.makeText(context, title).setDuration(duration).setMask(mask).setMode(2).show();
    }

    private void showIconToast(Context context, @NonNull String title, float duration, Drawable drawable, boolean mask) {
        // Icon toasts cap the title at 16 display units, counted by truncateText.
        title = truncateText(title, 16);
        ScreenUtils.makeText(context, title).setIcon(drawable).setDuration(duration).setMask(mask).showWithIcon();
    }

    private void showLoadingToast(Context context, @NonNull String title, float duration, boolean mask) {
        title = truncateText(title, 16);
        ScreenUtils.makeText(context, title).setDuration(duration).setMask(mask).showLoading();
    }

    /**
     * Trims the text, then counts each char of 161 or above as 2 units and every other char as 1.
     * It stops before the first char that would exceed the limit. With a limit of 16 and ten wide
     * chars, eight fit (16 units), the ninth would make 18, so the result is eight chars plus
     * "...". Null or empty input gives "".
     */
    private String truncateText(String text, int length) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        text = text.trim();

        StringBuffer buffer = new StringBuffer();
        int textShownLen = 0;

        // 全角等宽字符按2个长度计算
        for (char c : text.toCharArray()) {
            if ((c >= 161)) {
                textShownLen += 2;
                if (textShownLen > length) {
                    break;
                }
                buffer.append(c);
            } else {
                textShownLen += 1;
                if (textShownLen > length) {
                    break;
                }
                buffer.append(c);
            }
        }

        // The count passes the limit only when the loop broke early, so "..." is added only to
        // text that was cut.
        if (textShownLen > length) {
            buffer.append("...");
        }

        return buffer.toString();
    }

    /**
     * Returns null when the path is empty, the context is null, EXIF data cannot be read or the
     * path is not an existing file. Otherwise it decodes the whole file into a drawable.
     */
    private Drawable loadBitmapDrawable(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        if (context == null) {
            return null;
        }

        if (DEBUG) {
            Log.e("WujiGameToastAction", "imagePath = " + imagePath);
        }

        ExifInterface exifInterface = readExif(imagePath);
        if (exifInterface == null) {
            if (DEBUG) {
                Log.e("WujiGameToastAction", "exifInterface is null");
            }

            return null;
        }

        // Width and height are read only to be logged.
        String widthStr = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        String heightStr = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        int width = TextUtils.isEmpty(widthStr) ? 0 : Integer.valueOf(widthStr);
        int height = TextUtils.isEmpty(heightStr) ? 0 : Integer.valueOf(heightStr);
        if (DEBUG) {
            Log.e("WujiGameToastAction", "width = " + width + "， height = " + height);
        }

        File file = new File(imagePath);
        if (!file.exists() || !file.isFile()) {
            if (DEBUG) {
                Log.e("WujiGameToastAction", "image file not exists");
            }

            return null;
        }
        BitmapDrawable ret = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            ret = new BitmapDrawable(context.getResources(), bitmap);
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                Log.e("WujiGameToastAction", "FileNotFoundException");
                e.printStackTrace();
            }
        } finally {
            // The stream is closed in finally, whether or not decoding succeeded.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // do nothing.
                }
            }
        }

        return ret;
    }

    /**
     * An IOException while reading EXIF yields null, and the caller then treats the image as
     * unusable.
     */
    private ExifInterface readExif(String path) {
        if (!TextUtils.isEmpty(path)) {
            ExifInterface exifInterface = null;

            try {
                exifInterface = new ExifInterface(path);
            } catch (IOException e) {
                // do nothing.
            }

            return exifInterface;
        }

        return null;
    }

    /**
     * Converts milliseconds to seconds rounded to one decimal, so 1500 gives 1.5. A result of zero
     * or less falls back to 2 seconds, so 40 ms (0.04, formatted as 0.0) becomes 2.
     */
    private float toSeconds(int duration) {
        float ret = formatRatio(duration, 1000);
        if (ret <= 0) {
            ret = 2;
        }
        return ret;
    }

    public static float formatRatio(int a, int b) {
        // Locale.US fixes the decimal separator as a period, so Float.parseFloat can read the
        // formatted text under locales that use a comma.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        float ret = (float) a / b;
        return Float.parseFloat(decimalFormat.format(ret));
    }
}
