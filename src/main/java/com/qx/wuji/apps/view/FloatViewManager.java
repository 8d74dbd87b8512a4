/*
 * Static front over the FloatContainer held by AppContext, plus a shared listener list and a type
 * value. The add, remove, contains and isEnabled calls each fetch the container again and return
 * false when AppContext has none. The size getters read AppContext's float size pair. Listeners
 * are added and removed under a static lock, with null and duplicate registrations ignored.
 * notifyShow and notifyHide call onShow or onHide on each registered listener in registration
 * order.
 */
package com.qx.wuji.apps.view;

import android.view.View;

import com.qx.wuji.apps.runtime.AppContext;
import com.qx.wuji.apps.layout.model.bounds.LayoutBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 浮层View管理器
 */
public class FloatViewManager {

    /**
     * Taken by both addListener and removeListener and always released in finally, so an exception
     * from the list cannot leave it held.
     */
    private static final ReentrantLock sLock = new ReentrantLock();
    private static ArrayList<ViewStateListener> sListeners = new ArrayList<>();

    /**
     * Stored and returned as is; nothing in this class interprets it.
     */
    private static int sType;

    public static boolean addFloatView(View v, LayoutBounds bounds){
        FloatContainer floatContainer = AppContext.get().getFloatContainer();
        return (floatContainer != null) && floatContainer.addFloatView(v, bounds);
    }

    public static boolean removeFloatView(View v){
        FloatContainer floatContainer = AppContext.get().getFloatContainer();
        return (floatContainer != null) && floatContainer.removeFloatView(v);
    }

    public static boolean containsFloatView(View v){
        FloatContainer floatContainer = AppContext.get().getFloatContainer();
        return floatContainer != null && floatContainer.containsView(v);
    }

    public static int getFloatWidth(){
        // Width is the first element of AppContext's float size pair; getFloatHeight reads the
        // second.
        return AppContext.get().getFloatSize().first;
    }

    public static int getFloatHeight(){
        return AppContext.get().getFloatSize().second;
    }

    public static void addListener(ViewStateListener listener){
        sLock.lock();
        try {
            // The contains check keeps each listener registered at most once, so adding an equal
            // instance a second time does nothing.
            if (listener != null && !sListeners.contains(listener)){
                sListeners.add(listener);
            }
        } finally {
            sLock.unlock();
        }
    }

    public static void removeListener(ViewStateListener listener){
        sLock.lock();
        try {
            if (listener != null){
                // ArrayList.remove(Object) drops the first equal element and does nothing when the
                // listener is absent.
                sListeners.remove(listener);
            }
        } finally {
            sLock.unlock();
        }
    }

    public static void notifyShow(){
        if (!sListeners.isEmpty()){
            Iterator<ViewStateListener> iterator = sListeners.iterator();
            while (iterator.hasNext()){
                iterator.next().onShow();
            }
        }
    }

    public static void notifyHide(){
        if (!sListeners.isEmpty()){
            Iterator<ViewStateListener> iterator = sListeners.iterator();
            while (iterator.hasNext()){
                iterator.next().onHide();
            }
        }
    }

    public static void setType(int type){
        sType = type;
    }

    public static int getType(){
        return sType;
    }

    public static boolean isEnabled(){
        FloatContainer floatContainer = AppContext.get().getFloatContainer();
        return floatContainer != null && floatContainer.isEnabled();
    }
}
