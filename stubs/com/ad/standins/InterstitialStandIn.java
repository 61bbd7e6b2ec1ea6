/*
 * Stand-in for the interstitial ad network, for which the modules have no module of their own.
 * It answers is_commercial_loaded with commercial_is_loaded, whose "value" tells whether it holds
 * a loaded ad, and on Event.showInterstitial() shows that ad (a log line) and publishes
 * interstitial_shown. The example and the tests register it and say whether an ad is loaded.
 */
package com.ad.standins;

import com.ad.wrapper.Rx;
import com.ssd.utils.Logger;

import java.util.Collections;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class InterstitialStandIn {
    private static final String TAG = "InterstitialStandIn";
    private static boolean adLoaded;

    private InterstitialStandIn() {
    }

    public static Subscription register(boolean loaded) {
        adLoaded = loaded;
        return new CompositeSubscription(
                Rx.subscribeVoid("is_commercial_loaded").subscribe(x ->
                        Rx.publish("commercial_is_loaded", Collections.singletonMap("value", adLoaded))),
                Rx.subscribeVoid("show_interstitial").filter(x -> adLoaded).subscribe(x -> {
                    adLoaded = false;
                    Logger.i(TAG, "Interstitial ad shown");
                    Rx.publish("interstitial_shown", TAG);
                }));
    }
}
