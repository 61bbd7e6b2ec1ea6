package com.ad.wrapper;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

import rx.Observable;
import rx.Observer;

/**
 * Publishes and subscribes to named messages. A message is a map keyed by its name; without a
 * subject the bus is Wrapper.events.
 */
public final class Rx {
    private Rx() {
    }

    public static void publish(String name, Object value) {
        publish(Wrapper.events, name, value);
    }

    public static void publish(Observer<Map<String, ?>> subject, String name, Object value) {
        subject.onNext(Collections.singletonMap(name, value));
    }

    /**
     * The value of each message of that name.
     */
    public static Observable<Object> subscribe(Observable<Map<String, ?>> subject, String name) {
        return subject.filter(m -> m.containsKey(name)).map(m -> m.get(name));
    }

    public static <T> Observable<T> subscribe(String name, Class<T> type) {
        return subscribe(Wrapper.events, name).cast(type);
    }

    public static Observable<Object> subscribeVoid(String name) {
        return subscribe(Wrapper.events, name);
    }

    public static Observable<Activity> subscribeToLifecycle(String name) {
        return subscribe(name, Activity.class);
    }

    public static Observable<Activity> subscribeToLifecycle(Activity activity, String name) {
        return subscribeToLifecycle(name).filter(a -> a == activity);
    }
}
