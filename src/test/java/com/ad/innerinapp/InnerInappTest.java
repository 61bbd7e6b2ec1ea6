/*
 * Checks the no-ads purchase path through the modules. It covers the billing helper the host
 * creates, its inventory query and PURCHASES_UPDATED receiver, and the hand-over of that helper to
 * the start-ad screen and back. It also covers purchase flows ended with cancelled or forged
 * results, and startup with no billing service. Outcomes are read from unbound connections,
 * registered receivers, intent sender requests, log counts and the callbacks that listener hears.
 */
package com.ad.innerinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ad.AdTest;
import com.ad.standins.BillingStandIn;
import com.ad.wrapper.Rx;
import com.ssd.events.Event;
import com.ssd.events.InnerInappListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import rx.Subscription;

public class InnerInappTest extends AdTest {
    /**
     * The log tag whose messages these tests count.
     */
    private static final String TAG = "!!!!!!INAPP BILLING!!!!!!!";
    private static final Intent PURCHASES_UPDATED = new Intent("com.android.vending.billing.PURCHASES_UPDATED");

    private final List<String> heard = new ArrayList<>();
    /**
     * Records each callback in order, so a cancelled flow reads show, closed.
     */
    private final InnerInappListener listener = new InnerInappListener() {
        public void onInnerInAppShow() { heard.add("show"); }
        public void onInnerInAppSucces() { heard.add("success"); }
        public void onInnerInAppClosed() { heard.add("closed"); }
    };

    /**
     * Counts disable_ad messages published while the host starts. Subscribing before and
     * unsubscribing after limits the count to startup, so 0 means no verified no-ads item was
     * found.
     */
    private long disableAdAfterHostStarts() {
        List<Object> disabled = new ArrayList<>();
        Subscription s = Rx.subscribeVoid("disable_ad").subscribe(disabled::add);
        startHost(true);
        s.unsubscribe();
        return disabled.size();
    }

    @Test
    public void resumeCreatesIabThatQueriesInventoryAndStartAdTakesItOver() {
        assertEquals(0, disableAdAfterHostStarts());
        assertEquals(1, logged(TAG, "Ad Disabled false"));
        // The host's startup registers exactly one receiver for purchase updates.
        assertEquals(1, shadowOf(app).getReceiversForIntent(PURCHASES_UPDATED).size());
        openScreen();
        // Opening the screen unbinds one connection yet leaves one receiver. The next show starts
        // its intent sender from the screen, so the screen has taken the purchase over.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(PURCHASES_UPDATED).size());
        Event.showInnerInApp();
        assertNotNull(shadowOf(screen.get()).getLastIntentSenderRequest());
    }

    @Test
    public void ownedItemWithUnverifiedSignatureIsNotBought() {
        // The signature string does not verify under the public key, so the item is dropped and a
        // single warning is logged.
        store.markOwned("{\"productId\": \"com.ad.noads\"}", "c2lnbmF0dXJl");
        assertEquals(0, disableAdAfterHostStarts());
        assertEquals(1, logged("IabHelper", "Signature not verified"));
    }

    @Test
    public void unpaidPurchaseFlowEndsNotBoughtAndClosed() {
        startHost(true);
        Event.setInnerInAppListener(listener);
        Event.showInnerInApp();
        assertEquals(1, logged("IabHelper", "Launching buy intent for com.ad.noads"));
        IntentSenderRequest request = shadowOf(host.get()).getLastIntentSenderRequest();
        // unpaidAnswer with RESULT_CANCELED ends the flow unbought, heard as show then closed.
        shadowOf(host.get()).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, BillingStandIn.unpaidAnswer());
        assertEquals(List.of("show", "closed"), heard);
        // A bought answer whose signature does not verify is not taken either.
        Event.showInnerInApp();
        Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"com.ad.noads\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        // RESULT_OK with a signature that fails verify becomes IABHELPER_ERROR, so the listener
        // hears closed again rather than success.
        shadowOf(host.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, forged);
        assertEquals(List.of("show", "closed", "show", "closed"), heard);
        // Both unbought endings are logged as purchase errors.
        assertEquals(2, logged(TAG, "Error purchasing"));
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesAgain() {
        startHost(true);
        app.sendBroadcast(PURCHASES_UPDATED);
        idle();
        // Logged once at startup and once more after the broadcast.
        assertEquals(2, logged(TAG, "Query inventory was successful"));
    }

    @Test
    public void destroyedStartAdHandsANewIabToTheHost() {
        startHost(true);
        openScreen();
        screen.pause().stop().destroy();
        screen = null;
        idle();
        // Destroying the screen unbinds its connection too, making two. A receiver stays
        // registered, and the host can start a purchase again.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(PURCHASES_UPDATED).size());
        Event.showInnerInApp();
        assertNotNull(shadowOf(host.get()).getLastIntentSenderRequest());
    }

    @Test
    public void billingUnavailableOnlyLogs() {
        startHost(false);
        // Without registerBilling the bind fails and setup reports unavailability. A show then
        // only logs, starts no intent sender, and no receiver is registered.
        assertEquals(1, logged(TAG, "Problem setting up in-app billing"));
        Event.showInnerInApp();
        assertEquals(1, logged(TAG, "Billing service unavailable on device"));
        assertNull(shadowOf(host.get()).getLastIntentSenderRequest());
        assertTrue(shadowOf(app).getReceiversForIntent(PURCHASES_UPDATED).isEmpty());
    }
}
