/*
 * Routes network results and errors to listeners by topic string. A static map holds the listeners
 * registered for each topic. register appends to a topic's list, and unregister removes the
 * listener from every topic. The dispatch methods call onData or onError on each listener of the
 * named topic, and a topic with no registrations is simply ignored.
 */
package com.velvilor.core.net.event;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetEventBus {

    private static NetEventBus instance;
    /**
     * Shared by every instance. A topic's list is created on its first register and stays in the
     * map even after unregister empties it.
     */
    private static Map<String, List<NetListener>> listeners = new HashMap<>();

    public static NetEventBus getInstance() {
        if (instance == null) {
            synchronized (NetEventBus.class) {
                if (instance == null) {
                    instance = new NetEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * 分发数据到订阅的listener
     *
     * @param t     结果
     * @param topic 订阅主题
     */
    public void dispatchData(Object t, String topic) {
        List<NetListener> topicListeners = listeners.get(topic);
        if (topicListeners != null) {
            // Iterates a copy, so a listener that registers or unregisters during its callback
            // does not change the list being walked.
            for (NetListener listener : new ArrayList<>(topicListeners)) {
                listener.onData(t, topic);
            }
        }
    }

    /**
     * 分发错误信息到订阅的listener
     *
     * @param errorInfo 错误信息
     * @param topic     订阅主题
     */
    public void dispatchError(ErrorInfo errorInfo, String topic) {
        List<NetListener> topicListeners = listeners.get(topic);
        if (topicListeners != null) {
            for (NetListener listener : new ArrayList<>(topicListeners)) {
                listener.onError(errorInfo, topic);
            }
        }
    }

    public void register(@NonNull NetListener listener, @NonNull List<String> topics) {
        for (String topic : topics) {
            register(listener, topic);
        }
    }

    public void register(@NonNull NetListener listener, @NonNull String topic) {
        if (listener == null || TextUtils.isEmpty(topic)) {
            return;
        }

        List<NetListener> topicListeners = listeners.get(topic);
        if (topicListeners == null) {
            topicListeners = new ArrayList<>();
            listeners.put(topic, topicListeners);
        }
        // There is no duplicate check, so registering the same listener twice for a topic makes it
        // receive each dispatch twice.
        topicListeners.add(listener);
    }

    public void unregister(NetListener listener) {
        if (listener == null) {
            return;
        }

        Collection<List<NetListener>> listenersList = listeners.values();
        for (List<NetListener> topicListeners : listenersList) {
            topicListeners.remove(listener);
        }
    }
}
