package com.ssd.events;

import com.ad.wrapper.Rx;

/**
 * The calls that reach the modules.
 */
public final class Event {
    private static InnerInappAppListener innerInAppAppListener;
    private static InnerInappListener innerInAppListener;

    private Event() {
    }

    public static void setInnerInAppAppListener(InnerInappAppListener listener) {
        innerInAppAppListener = listener;
        listener.setInnerInAppListener(innerInAppListener);
    }

    /**
     * The host app's listener, handed on to the current in-app purchase.
     */
    public static void setInnerInAppListener(InnerInappListener listener) {
        innerInAppListener = listener;
        if (innerInAppAppListener != null) {
            innerInAppAppListener.setInnerInAppListener(listener);
        }
    }

    public static void showInnerInApp() {
        if (innerInAppAppListener != null) {
            innerInAppAppListener.showAutoInApp();
        }
    }

    /**
     * Asks the interstitial module to show its ad.
     */
    public static void showInterstitial() {
        Rx.publish("show_interstitial", null);
    }
}
