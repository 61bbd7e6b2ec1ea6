/*
 * Base for tests that start HostActivity the way an app does. startHost installs the RxJava
 * scheduler hooks and optionally binds BillingStandIn, and openScreen opens StartAdActivity. tick
 * moves the computation clock, and idle drains the main looper. Every test must call startHost,
 * because destroy always tears down host.
 */
package com.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ad.example.ExampleRun;
import com.ad.example.HostActivity;
import com.ad.standins.BillingStandIn;
import com.ad.startad.StartAdActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Starts a host activity as an app does, with the countdown on a test clock and the inventory
 * query on the calling thread. The modules keep their state in statics, so each test destroys
 * what it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Passed to ExampleRun.registerBilling so that bindService connects to it; tests also set and
     * read its state.
     */
    protected final BillingStandIn store = new BillingStandIn(app);
    private final TestScheduler clock = new TestScheduler();
    protected ActivityController<HostActivity> host;
    protected ActivityController<StartAdActivity> screen;

    protected void startHost(boolean billing) {
        // Installed before the host starts so the subscriptions it makes pick up the test clock
        // and the immediate io scheduler; computation timers then advance only through tick.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        if (billing) {
            ExampleRun.registerBilling(app, store);
        }
        host = Robolectric.buildActivity(HostActivity.class).setup();
        idle();
    }

    protected StartAdActivity openScreen() {
        screen = Robolectric.buildActivity(StartAdActivity.class, new Intent(app, StartAdActivity.class)).setup();
        idle();
        return screen.get();
    }

    protected void tick(int ticks) {
        // Each tick is 1200 ms of test time, so tick(3) advances 3600 ms; idle then delivers what
        // that triggered on the main thread.
        clock.advanceTimeBy(1200L * ticks, java.util.concurrent.TimeUnit.MILLISECONDS);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the log entries under the tag whose message contains the text.
     */
    protected long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(message)).count();
    }

    @After
    public void destroy() {
        // screen is null when the test never opened one, or destroyed it and cleared the field.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        host.pause().stop().destroy();
        idle();
        // Removes the scheduler hooks so the next test installs its own.
        RxJavaHooks.reset();
    }
}
