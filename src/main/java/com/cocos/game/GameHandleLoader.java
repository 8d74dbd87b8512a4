/*
 * Produces the game handle object, either from a GameHandle class built into the app or from
 * classes.dex inside the core directory. A static initializer tries the built-in class first and
 * records the outcome in coreDynamic. loadHandle then instantiates the class, loading the dex only
 * when no class is known yet. The instance is held weakly through two references to the same
 * object, so once it is collected the next loadHandle creates a fresh one from the cached class.
 */
package com.cocos.game;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;

import com.cocos.game.storage.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

final class GameHandleLoader {

    private static final String TAG = GameHandleLoader.class.getSimpleName();

    private static Class handleClass;
    private static WeakReference<CocosGameHandle> handleRef;
    private static WeakReference<GameHandleInternal> internalRef;

    private static Boolean coreDynamic;

    static GameHandleInternal getInternalHandle() {
        if (internalRef != null) {
            GameHandleInternal handle = internalRef.get();
            if (handle != null) {
                return handle;
            }
        }
        return null;
    }

    static CocosGameHandle getHandle() {
        if (handleRef != null) {
            CocosGameHandle handle = handleRef.get();
            if (handle != null) {
                return handle;
            }
        }
        return null;
    }

    /**
     * Unboxes the flag that the static initializer sets on both of its paths before this method
     * can run.
     */
    static boolean isCoreDynamic() {
        return coreDynamic;
    }

    static CocosGameHandle loadHandle(@NonNull String coreName, String enterPath)
            throws IllegalAccessException, InstantiationException, IOException, ClassNotFoundException {
        CocosGameHandle handle = getHandle();
        if (handle == null) {
            if (null == handleClass) {
                File coreFile = CocosGameRuntimeImpl.getInstance().getCoreFile(coreName);

                if (!coreFile.exists()) {
                    throw new FileNotFoundException(coreFile.getAbsolutePath());
                }
                loadDexFromPath(coreName, enterPath);
            }
            // newInstance needs an accessible no-argument constructor, and the cast below throws
            // unless the class also implements GameHandleInternal.
            handle = (CocosGameHandle) handleClass.newInstance();
            handleRef = new WeakReference<>(handle);
            internalRef = new WeakReference<>((GameHandleInternal)handle);
        }
        return handle;
    }

    static {
        // If the app's own loader has the class, coreDynamic becomes FALSE. Any Throwable sets it
        // to TRUE and leaves handleClass null for loadDexFromPath to fill.
        try {
            final ClassLoader loader = GameHandleLoader.class.getClassLoader();
            handleClass = loader.loadClass("com.cocos.game.GameHandle");
            coreDynamic = Boolean.FALSE;
        } catch (Throwable ignored) {
            coreDynamic = Boolean.TRUE;
        }
    }

    private static void loadDexFromPath(String core, String enterPath) throws NullPointerException,
            ClassNotFoundException, IOException {
        String corePath = CocosGameRuntimeImpl.getInstance().getCoreFile(core).getAbsolutePath();
        // The jar path is formatted but not used; only classes.dex is loaded.
        String.format(Locale.US, "%s%s%s", corePath, File.separator, "classes.jar");
        String dexPath = String.format(Locale.US, "%s%s%s", corePath, File.separator, "classes.dex");

        File dexFile = new File(dexPath);
        File optimizedDirectory = new File(corePath, "dex");

        if (!dexFile.exists()) {
            throw new IOException("dex file not exists");
        }

        // At least 1024 * 1024 = 1,048,576 free bytes are required, and this failure is a
        // RuntimeException rather than an IOException.
        if (getAvailableStorage() < 1024 * 1024) {
            throw new RuntimeException("Lack of internal storage space");
        }

        if (!optimizedDirectory.exists() && !optimizedDirectory.mkdirs()) {
            String message = String.format(Locale.US, "Create %s failure", optimizedDirectory.getAbsolutePath());
            throw new IOException(message);
        }

        // The parent is this class's own loader, so with parent-first delegation types such as
        // CocosGameHandle resolve to the classes the app already uses, which lets the later cast
        // match.
        DexClassLoader classLoader = new DexClassLoader(
                dexFile.getAbsolutePath(),
                optimizedDirectory.getAbsolutePath(),
                null,
                GameHandleLoader.class.getClassLoader());

        FileUtils.deleteFile(optimizedDirectory.getAbsolutePath());
        handleClass = classLoader.loadClass("com.cocos.game.GameHandle");
    }

    /**
     * Returns free bytes on the data partition as available blocks times block size. Both are held
     * as long, so the product is not computed in int. For example, 256 blocks of 4096 bytes give
     * 1,048,576 bytes, which just passes the check above.
     */
    private static long getAvailableStorage() {
        File file = Environment.getDataDirectory();
        StatFs fs = new StatFs(file.getPath());
        long size;
        long count;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = fs.getBlockSizeLong();
            count = fs.getAvailableBlocksLong();
        } else {
            size = fs.getBlockSize();
            count = fs.getAvailableBlocks();
        }

        return count * size;
    }
}
