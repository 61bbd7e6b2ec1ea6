/*
 * Checks that a disable_ad message on the bus makes an open start-ad screen finish at once, with
 * no idle needed.
 */
package com.ad.startad;

import static org.junit.Assert.assertTrue;

import com.ad.AdTest;
import com.ad.wrapper.Rx;

import org.junit.Test;

public class AdDisabledTest extends AdTest {
    @Test
    public void boughtNoAdsClosesStartAd() {
        startHost(true);
        openScreen();
        Rx.publish("disable_ad", "test");
        assertTrue(screen.get().isFinishing());
    }
}
