/*
 * Drives StartAdActivity on the test clock. It covers the countdown text per tick and across a
 * pause, the interstitial request, orientation read from the project config, and the remove-ads
 * button with and without a network.
 */
package com.ad.startad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ad.AdTest;
import com.ad.standins.InterstitialStandIn;
import com.ad.wrapper.Rx;
import com.ssd.ssdconfigsparser.ProjectParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rx.Subscription;

public class StartAdActivityTest extends AdTest {
    private String text() {
        return ((TextView) screen.get().findViewById(R.id.start_activity_text)).getText().toString();
    }

    /**
     * Stays clickable through a countdown with nothing shown; it turns off once a loaded
     * interstitial has been shown.
     */
    private boolean removeAdsClickable() {
        return screen.get().findViewById(R.id.remove_ads_button).isClickable();
    }

    @Test
    public void countdownRunsWhileResumedAndClosesAfterOne() {
        startHost(true);
        List<Object> asked = new ArrayList<>();
        Rx.subscribeVoid("show_interstitial").subscribe(asked::add);
        openScreen();
        assertEquals("Starting in 10", text());
        // From 10, two ticks give 9; the three ticks while paused change nothing, so seven more
        // after resuming give 2.
        tick(2);
        assertEquals("Starting in 9", text());
        screen.pause();
        tick(3);
        screen.resume();
        // Back does not close the screen during the countdown.
        screen.get().onBackPressed();
        tick(7);
        assertEquals("Starting in 2", text());
        assertFalse(screen.get().isFinishing());
        assertTrue(removeAdsClickable());
        // With no interstitial loaded none is asked for, and the last tick closes the screen.
        tick(1);
        assertEquals("Starting in 1", text());
        // Still clickable here, unlike the loaded case, where the button turns off.
        assertTrue(removeAdsClickable());
        assertTrue(screen.get().isFinishing());
        // Nor when the screen is destroyed before the countdown ends.
        screen.pause().stop().destroy();
        openScreen();
        tick(2);
        screen.pause().stop().destroy();
        screen = null;
        idle();
        // Counts show_interstitial messages across both screens.
        assertEquals(0, asked.size());
    }

    @Test
    public void orientationComesFromConfig() throws Exception {
        startHost(true);
        // The project.json the tests load gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openScreen().getRequestedOrientation());
        Field instance = ProjectParser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<ProjectParser> parser = ProjectParser.class.getDeclaredConstructor(JSONObject.class);
        parser.setAccessible(true);
        try {
            // An unknown code and a missing orientation both give landscape.
            for (String config : new String[] {"{\"orientation\": \"up\"}", "{}"}) {
                // Replaces the singleton so openScreen reads this config; the old screen is
                // destroyed before the next one opens.
                instance.set(null, parser.newInstance(new JSONObject(config)));
                screen.pause().stop().destroy();
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, openScreen().getRequestedOrientation());
            }
        } finally {
            // Clears it so the next getInstance reads project.json again.
            instance.set(null, null);
        }
    }

    @Test
    public void loadedInterstitialShowsAtTickFiveAndCloses() {
        startHost(true);
        Subscription network = InterstitialStandIn.register(true);
        openScreen();
        // Five ticks show 6 with the button clickable; the sixth turns the button off and finishes
        // the screen.
        tick(5);
        assertEquals("Starting in 6", text());
        assertTrue(removeAdsClickable());
        tick(1);
        assertFalse(removeAdsClickable());
        assertTrue(screen.get().isFinishing());
        // Unsubscribes what register returned, since destroy does not.
        network.unsubscribe();
    }

    @Test
    public void removeAdsStartsPurchaseOnlineAndShowsToastOffline() {
        startHost(true);
        openScreen().findViewById(R.id.remove_ads_button).performClick();
        assertNotNull(shadowOf(screen.get()).getLastIntentSenderRequest());
        assertEquals(0, ShadowToast.shownToastCount());
        // With no active network, the second click shows a toast instead of starting another
        // purchase.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.get().findViewById(R.id.remove_ads_button).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
