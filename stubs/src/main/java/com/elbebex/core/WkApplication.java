package com.elbebex.core;

import android.app.Application;
import android.os.Message;

import com.bluefay.msg.MsgHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host app's Application class. getInstance() is null unless the host's own Application is this
 * class (as on a device running inside another host): code that embeds the wallet checks for that.
 */
public class WkApplication extends Application {
    private static WkApplication sInstance;
    private static final WkServer sServer = new WkServer();
    private static final List<MsgHandler> sListeners = new CopyOnWriteArrayList<>();
    private static final Observer sObserver = new Observer();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static WkApplication getInstance() {
        return sInstance;
    }

    public static WkServer getServer() {
        return sServer;
    }

    public static Observer getObsever() {
        return sObserver;
    }

    public static void addListener(MsgHandler handler) {
        if (!sListeners.contains(handler)) {
            sListeners.add(handler);
        }
    }

    public static void removeListener(MsgHandler handler) {
        sListeners.remove(handler);
    }

    /** Hands a message to every listener that listens to its id. */
    public static final class Observer {
        public void dispatch(Message message) {
            for (MsgHandler handler : sListeners) {
                if (handler.accepts(message.what)) {
                    handler.sendMessage(Message.obtain(message));
                }
            }
        }
    }
}
