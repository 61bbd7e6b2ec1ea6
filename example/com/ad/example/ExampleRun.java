/*
 * Runs the whole start flow by hand under Robolectric. BillingStandIn is bound as the billing
 * service and InterstitialStandIn is registered with a loaded flag. HostActivity is started, then
 * StartAdActivity is opened from the intent the host issued. The main looper is idled every 50 ms
 * of wall time so real timers advance. Each change of the screen's text is printed until the
 * screen finishes or 20 seconds pass.
 */
package com.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.ad.standins.BillingStandIn;
import com.ad.standins.InterstitialStandIn;
import com.ad.startad.R;
import com.ad.startad.StartAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: a host app starts under Robolectric with the stand-ins registered, and the start-ad
 * screen runs in real time from the intent that StartAdLauncher sends until it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Registers a billing service for the bind intent of IabHelper.
     */
    public static void registerBilling(Application application, IBinder service) {
        // Robolectric answers bindService for this exact action and package with the given binder.
        // IabHelper.startSetup builds the same intent, so it connects here; without this the bind
        // fails and setup reports billing unavailable.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingStandIn"), service);
    }

    @Test
    public void run() throws InterruptedException {
        // Sends Log output to stdout so the modules' logs appear beside the printed screen text.
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        registerBilling(application, new BillingStandIn(application));
        // Run with -DadLoaded=false to start with no interstitial loaded; the property defaults to
        // true.
        InterstitialStandIn.register(Boolean.parseBoolean(System.getProperty("adLoaded", "true")));

        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // The start-ad intent that the host's startup issued; Robolectric records it rather than
        // launching it.
        Intent launched = shadowOf(application).getNextStartedActivity();
        System.out.println("Host started; StartAdLauncher sent: " + launched);
        // Pauses the host as a real launch would before the new screen comes up.
        host.pause();
        ActivityController<StartAdActivity> screen = Robolectric.buildActivity(StartAdActivity.class, launched).setup();
        TextView text = screen.get().findViewById(R.id.start_activity_text);
        CharSequence shown = "";
        boolean done;
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(50);
            // done is read before the idle, so the pass that sees the screen finishing or the
            // deadline passed still runs the looper and prints the last text.
            done = screen.get().isFinishing() || System.currentTimeMillis() > end;
            shadowOf(Looper.getMainLooper()).idle();
            if (!shown.equals(text.getText())) {
                shown = text.getText();
                System.out.println("Screen: " + shown);
            }
        } while (!done);
        System.out.println("Start-ad screen finished: " + screen.get().isFinishing());
        // Tears the screen down and resumes the host, as returning from a closed screen would; the
        // final idle runs what that queued.
        screen.pause().stop().destroy();
        host.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
