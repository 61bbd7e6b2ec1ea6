/*
 * Opens StartAdActivity once, from a created activity, after ad_enabled; the static block sets
 * this up at class load.
 */
package com.ad.startad;

import android.app.Activity;
import android.content.Intent;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;

import rx.Observable;

public final class StartAdLauncher extends Wrapper {
    static {
        // zip pairs the first of each stream in either order, and take(1) fires only once.
        Observable.zip(Rx.subscribeVoid("ad_enabled"), Rx.subscribeToLifecycle("activity_on_create"), (v, activity) -> {
            return (Activity) activity;
        }).take(1).subscribe(activity -> {
            activity.startActivity(new Intent(activity, StartAdActivity.class));
        });
    }
}
