package com.ssd.events;

/**
 * The host app's listener for the no-ads in-app purchase.
 */
public interface InnerInappListener {
    void onInnerInAppShow();

    void onInnerInAppSucces();

    void onInnerInAppClosed();
}
