/*
 * Keeps one home-config object on disk by Java serialization, and holds the expiry windows and the
 * expiry test that the home data loaders use. getHomeConfig and saveHomeConfig build one key from
 * the gateway URL plus "5.0.3". loadObject and saveObject then turn that key into a file name
 * under the app files directory through JNICrypto.sdpEnc1. Failures are logged and show up only as
 * a null load or a false save.
 */
package com.velvilor.wallet.home.cache;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.FileUtils;
import com.velvilor.wallet.bizbase.config.ServerUrls;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.zaltedex.crypto.JNICrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HomeConfigCache {

    /**
     * Grid info needs to be updated every 30min
     */
    public static int gridCacheMillis = 30 * 60 * 1000;

    /**
     * 5min
     */
    public static int shortCacheMillis = 5 * 60 * 1000;

    /**
     * Head info needs to be updated every 2 hours
     */
    public static int headCacheMillis = 2 * 60 * 60 * 1000;

    /**
     * Created when the class initialises, so the first use of any static member, including
     * isExpired from the loaders, runs the constructor, which needs an AppContext application.
     */
    private static HomeConfigCache instance = new HomeConfigCache();

    public static HomeConfigCache getInstance() {
        return instance;
    }

    private HomeConfigCache() {
        File homeCache = new File(AppContext.getInstance().getApplication().getCacheDir(),
                "wallet_webapp/webapp/cache");
        FileUtils.createDir(homeCache);
    }

    /**
     * Both accessors synchronize on the single instance, so a load never overlaps a save.
     * loadObject gives null when no file exists or reading fails, and the cast passes that null
     * through.
     */
    public synchronized SPHomeConfigResp getHomeConfig() {
        return (SPHomeConfigResp) loadObject((ServerUrls.getGatewayUrl() + "5.0.3"));
    }

    public synchronized boolean saveHomeConfig(SPHomeConfigResp homeConfig) {
        return saveObject((ServerUrls.getGatewayUrl() + "5.0.3"), homeConfig);
    }

    /**
     * Uses the absolute difference, so a lastTime more than the interval in the future also counts
     * as expired. For example, lastTime 0 and interval 1,800,000 give true at now 1,800,001 but
     * false at exactly 1,800,000.
     */
    public static boolean isExpired(long lastTime, int expiredInterval) {
        return Math.abs(System.currentTimeMillis() - lastTime) > expiredInterval;
    }


    private Object loadObject(String key) {
        Object homeCache = null;

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            File homeCacheCpmfigFile = new File(AppContext.getInstance().getApplication().getFilesDir(), JNICrypto.sdpEnc1(key));
            if (homeCacheCpmfigFile.exists()) {
                fis = new FileInputStream(homeCacheCpmfigFile);
                ois = new ObjectInputStream(fis);
                homeCache = ois.readObject();
            }
        } catch (Exception e) {
            Logger2.e("Exception", e);
        } finally {
            closeStream(fis, ois);
        }
        return homeCache;
    }

    private boolean saveObject(String key, Object object) {
        boolean flag = true;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File exsitFile = new File(AppContext.getInstance().getApplication().getFilesDir(), JNICrypto.sdpEnc1(key));
            // The old file is removed before the new one is written, so if writing then fails, the
            // call returns false and no cached copy remains.
            if (exsitFile.exists()) {
                exsitFile.delete();
            }
            fos = new FileOutputStream(exsitFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
        } catch (Exception e) {
            flag = false;
            Logger2.e("Exception", e);
        } finally {
            closeStream(fos, oos);
        }
        return flag;
    }

    /**
     * Each close is tried on its own, so a failure closing one stream is logged and the other is
     * still closed.
     */
    private void closeStream(FileInputStream fis, ObjectInputStream ois) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                Logger2.e("Exception", e);
            }
        }

        if (ois != null) {
            try {
                ois.close();
            } catch (IOException e) {
                Logger2.e("Exception", e);
            }
        }
    }

    private void closeStream(FileOutputStream fos, ObjectOutputStream oos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                Logger2.e("Exception", e);
            }
        }

        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) {
                Logger2.e("Exception", e);
            }
        }
    }

    /**
     * Case-sensitive suffix test, so "JPG" or "jpeg" return false, and a null url throws
     * NullPointerException.
     */
    public static boolean isImageUrl(String url) {
        return url.endsWith("jpg") || url.endsWith("png");
    }

}
