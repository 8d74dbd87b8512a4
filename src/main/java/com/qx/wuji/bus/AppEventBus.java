/*
 * A process-wide event bus over one RxJava subject. subscribe filters it by event class and files
 * the subscription under its owner. post pushes an event to each current matching subscriber.
 * unsubscribe cancels everything one owner registered. Until an owner unsubscribes, its actions
 * stay attached.
 */
package com.qx.wuji.bus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Events posted in one place and received, on the posting thread, by the subscribers of their
 * class. Subscriptions are kept by an owner key and dropped together.
 */
public class AppEventBus {
    /**
     * The serialized wrapper lets post be called from several threads at once.
     */
    private static final Subject<Object, Object> BUS = new SerializedSubject<>(PublishSubject.create());
    private static final Map<Object, CompositeSubscription> SUBSCRIPTIONS = new HashMap<>();

    public static void subscribe(Object owner, Class<?> eventClass, Action1 action) {
        // ofType matches instances of eventClass, so subscribers to a class also receive events of
        // its subclasses.
        @SuppressWarnings("unchecked")
        Subscription subscription = BUS.ofType(eventClass).subscribe(action);
        synchronized (SUBSCRIPTIONS) {
            CompositeSubscription owned = SUBSCRIPTIONS.get(owner);
            if (owned == null) {
                owned = new CompositeSubscription();
                SUBSCRIPTIONS.put(owner, owned);
            }
            owned.add(subscription);
        }
    }

    public static void post(Object event) {
        BUS.onNext(event);
    }

    public static void unsubscribe(Object owner) {
        CompositeSubscription owned;
        synchronized (SUBSCRIPTIONS) {
            // Removing the entry makes a second unsubscribe for the same owner find nothing and do
            // nothing.
            owned = SUBSCRIPTIONS.remove(owner);
        }
        if (owned != null) {
            owned.unsubscribe();
        }
    }
}
