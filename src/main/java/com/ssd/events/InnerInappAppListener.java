package com.ssd.events;

/**
 * The no-ads in-app purchase, as Event reaches it.
 */
public interface InnerInappAppListener {
    void showAutoInApp();

    void setInnerInAppListener(InnerInappListener innerInappListener);
}
