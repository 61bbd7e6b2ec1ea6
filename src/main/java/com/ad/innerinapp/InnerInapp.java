/*
 * InnerInapp keeps one Iab bound to the activity most recently resumed, driven by the shared
 * events subject. The static block wires three pipelines: an ad_disabled signal ends all of them,
 * each resume of a different activity posts create_iab (which disposes the old Iab, builds a new
 * one and registers it as listener), and activity results go to the current Iab. onCreate stores
 * keysJson for later creations and arms a one-shot kill_iab handler that rebuilds the Iab for the
 * wrapper's activity. Iab instances built before onCreate receive a null json.
 */
package com.ad.innerinapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.events.Event;
import com.ssd.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class InnerInapp extends Wrapper {

    private static final String TAG = "Iab-InnerInapp";
    public static final SerializedSubject<Map<String, ?>, Map<String, ?>> events = new SerializedSubject<>(PublishSubject.create());
    private static Iab iab;
    /**
     * Starts false and is set true at most once; the filtered takeUntil in each pipeline ends it
     * at that moment.
     */
    private static BehaviorSubject<Boolean> adDisabled = BehaviorSubject.create(false);
    private static JSONObject json;

    static {
        Rx.subscribeVoid("ad_disabled")
            .take(1)
            .subscribe(v -> adDisabled.onNext(true));

        Rx.subscribe("activity_on_resume", Activity.class)
            .takeUntil(adDisabled.filter(disabled -> disabled))
            .filter(activity -> iab == null || iab.getContext() != activity)
            .filter(activity -> !adDisabled.getValue())
            .subscribe(activity -> events.onNext(Collections.singletonMap("create_iab", activity)));

        events
            .takeUntil(adDisabled.filter(disabled -> disabled))
            .filter(m -> m.containsKey("create_iab"))
            .map(m -> m.get("create_iab"))
            .cast(Activity.class)
            .doOnNext(a -> {
                // Null only before the first creation.
                if (iab != null) {
                    iab.dispose();
                }
            })
            .doOnNext(a -> Logger.i(TAG, "Create Iab for: " + a.getLocalClassName()))
            .concatMap(a -> Observable.fromCallable(() -> new Iab(a, json))
                    .doOnNext(i -> Event.setInnerInAppAppListener(i))
            )
            .subscribe(i -> iab = i);

        events
            .takeUntil(adDisabled.filter(disabled -> disabled))
            .filter(m -> m.containsKey("on_activity_result"))
            .filter(m -> iab != null)
            .concatMap(m ->
                Observable.zip(
                    Observable.just(m.get("requestCode")).cast(Integer.class),
                    Observable.just(m.get("resultCode")).cast(Integer.class),
                    Observable.just(m.get("data")).cast(Intent.class),
                    (reqC, resC, d) ->
                        iab.handleActivityResult(reqC, resC, d)
                )
            )
            .subscribe(x -> Logger.i(TAG, "on_activity_result"));
    }

    @Override
    public void onCreate(Bundle bundle) {

        json = keysJson;

        events
            .takeUntil(adDisabled.filter(disabled -> disabled))
            .takeUntil(Rx.subscribeToLifecycle(activity, "activity_on_destroy"))
            .filter(m -> m.containsKey("kill_iab"))
            .take(1)
            .doOnNext(m -> iab.dispose())
            .doOnNext(m -> iab = null)
            .concatMap(m -> Observable.fromCallable(() -> new Iab(activity, keysJson))
                    .doOnNext(i -> Event.setInnerInAppAppListener(i))
            )
            .doOnNext(i -> Logger.i(TAG, "Restore Iab for " + activity))
            .subscribe(i -> iab = i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pipeline subscribers match on the on_activity_result key and read the three values by
        // name.
        events.onNext(new HashMap<String, Object>() {{
            put("on_activity_result", "fucking IllegalStateException");
            put("requestCode", requestCode);
            put("resultCode", resultCode);
            put("data", data);
        }});
    }
}
