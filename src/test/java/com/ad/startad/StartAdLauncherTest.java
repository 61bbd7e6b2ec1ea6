/*
 * Checks that opening the host with the flag true starts StartAdActivity, and that a second host
 * opening starts no other activity.
 */
package com.ad.startad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ad.AdTest;
import com.ad.example.HostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAdLauncherTest extends AdTest {
    @Test
    public void appStartWithAdsOnOpensStartAdOnce() {
        startHost(true);
        assertEquals(StartAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second host runs through its full lifecycle, so the null check below shows the ad
        // activity is started only once per app run.
        Robolectric.buildActivity(HostActivity.class).setup().pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
