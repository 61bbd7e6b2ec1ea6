/*
 * Shows a full-screen start screen with a ten-step countdown that either hands over to an
 * interstitial or closes itself. onStart builds the countdown from a 1.2-second interval and
 * pushes its values into the timer subject. onCreate has already wired that subject to three
 * consumers: the label text, the interstitial trigger and the finish condition. onResume and
 * onPause share the timerRun flag to freeze the count while the activity is not in front.
 * Lifecycle hooks also relay in-app setup, results and teardown to InnerInapp.events.
 */
package com.ad.startad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.innerinapp.InnerInapp;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.events.Event;
import com.ssd.ssdconfigsparser.ProjectParser;
import com.ssd.utils.Connectivity;
import com.ssd.utils.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class StartAdActivity extends Activity {
    private static final String TAG = "StartAdActivity";
    /**
     * Number of countdown values, which run from TIME down to 1; it also caps the label updates.
     */
    private static final int TIME = 10;
    private TextView downCounterTextView;
    /**
     * A PublishSubject replays nothing, so every subscriber is attached in onCreate, before
     * onStart begins emitting.
     */
    private PublishSubject<Long> timer = PublishSubject.create();
    /**
     * True only between onResume and onPause; ticks that arrive while it is false are dropped
     * rather than counted.
     */
    private boolean timerRun;
    /**
     * Set on the first onStart so that a later onStart, after returning from the background, does
     * not start a second countdown.
     */
    private boolean timerStarted;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int orientation;
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        // Map the configured orientation code to an ActivityInfo screen orientation
        try {
            ProjectParser pparser = ProjectParser.getInstance(this);
            switch (pparser.getOrientation()) {
                case "ll":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case "lr":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case "p":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case "pud":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case "ar":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        } catch (IOException | JSONException e) {
            // An unreadable config falls back to landscape, the same as an unknown orientation
            // code.
            Logger.e(TAG, "Can't get orientation. Use landscape");
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        setRequestedOrientation(orientation);
        this.downCounterTextView = findViewById(R.id.start_activity_text);
        // The toast shows only the no_internet image, centred, and is reused for every offline
        // tap.
        this.toast = new Toast(this);
        ImageView toastView = new ImageView(this);
        toastView.setImageResource(R.drawable.no_internet);
        this.toast.setDuration(Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.setView(toastView);
        // Without a connection the tap only shows the toast; otherwise it asks for the inner
        // in-app screen.
        findViewById(R.id.remove_ads_button).setOnClickListener(view -> {
            if (!Connectivity.isConnected(this)) {
                this.toast.show();
            } else {
                Event.showInnerInApp();
            }
        });
        // Each value replaces the first # in the label text, so the value 7 appears where the #
        // was.
        this.timer.take(TIME).observeOn(AndroidSchedulers.mainThread()).subscribe(c -> this.downCounterTextView.setText(getString(R.string.start_activity_text).replaceFirst("#", Long.toString(c))));
        // Show the interstitial once the commercial reports loaded, within the last 5 ticks
        this.timer.doOnSubscribe(() -> {
            // A true reply received at any point after subscription opens the gate, and the next
            // count of 5 or below shows the interstitial. For example, a reply during 8 shows it
            // at 5, and one after 3 shows it at 2.
            Rx.publish(Wrapper.events, "is_commercial_loaded", TAG);
        }).filter(c -> {
            return c <= 5;
        }).take(5).skipUntil(Rx.subscribe(Wrapper.events, "commercial_is_loaded").map(e -> {
            return ((Map) e).get("value");
        }).cast(Boolean.class).filter(b -> {
            return b;
        })).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> {
            findViewById(R.id.remove_ads_button).setClickable(false);
            Event.showInterstitial();
        }, throwable -> {
            throwable.printStackTrace();
        });
        // last() emits the final value when the subject completes, so an uninterrupted countdown
        // closes after the value 1. If the subject completes with no value, last() errors and the
        // error handler runs instead of finish.
        Observable<Long> maxTime = this.timer.last();
        // Whichever source fires first finishes the activity, and take(1) drops the rest.
        Observable.merge(Rx.subscribe(Wrapper.events, "interstitial_shown"), Rx.subscribe(Wrapper.events, "promo_shown"), maxTime, Rx.subscribeVoid("ad_disabled")).take(1).subscribe(o -> {
            finish();
        }, throwable -> {
            throwable.printStackTrace();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, before the one-time countdown guard.
        InnerInapp.events.onNext(Collections.singletonMap("create_iab", this));
        // One countdown for the activity's life: timerRun holds it while the activity is away.
        if (this.timerStarted) {
            return;
        }
        this.timerStarted = true;
        // skip(1) drops the first tick and flatMap drops paused ticks. scan's seed 0 with
        // take(TIME) yields 0..9, which map to 10..1, so four counted ticks give 10 - 4 = 6.
        // takeWhile stops the interval on the first tick after the subject completes.
        Observable<Long> startTimer = Observable.interval(1200L, 1200L, TimeUnit.MILLISECONDS);
        startTimer.takeWhile(x -> {
            return !this.timer.hasCompleted();
        }).skip(1).flatMap(t -> {
            return this.timerRun ? Observable.just(t) : Observable.empty();
        }).scan(0L, (c, t) -> {
            return c + 1;
        }).take(TIME).map(c -> {
            return TIME - c;
        }).subscribe(c -> {
            this.timer.onNext(c);
        }, e -> {
            this.timer.onError(e);
        }, () -> {
            // Completing the subject fires timer.last() and ends the label and interstitial
            // subscriptions.
            this.timer.onCompleted();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relays the request code, result code and intent data to InnerInapp.events as one map.
        InnerInapp.events.onNext(new HashMap<String, Object>() {
            {
                put("on_activity_result", "fucking IllegalStateException");
                put("requestCode", requestCode);
                put("resultCode", resultCode);
                put("data", data);
            }
        });
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onResume() {
        super.onResume();
        this.timerRun = true;
    }

    /**
     * With no call to super the back key does nothing, so the activity closes only through the
     * merged events in onCreate.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        // Paused ticks are dropped, not queued, so the count resumes where it stopped.
        this.timerRun = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Sends kill_iab to InnerInapp, pairing the create_iab sent in onStart.
        InnerInapp.events.onNext(Collections.singletonMap("kill_iab", "fuckin android.app.IntentReceiverLeaked"));
        // Makes the interval chain stop on its next tick and fires the timer.last() branch of the
        // finish merge.
        this.timer.onCompleted();
        this.toast.cancel();
        super.onDestroy();
    }
}
