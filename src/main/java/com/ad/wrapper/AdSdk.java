/*
 * Turns a host activity's lifecycle into module creation and bus messages. onCreate reads module
 * class names from the project config and builds each by reflection as a Wrapper. It gives each
 * module the activity and its keys, then publishes activity_on_create and ad_enabled on
 * Wrapper.events. onResume and onDestroy only publish messages, while onActivityResult calls every
 * created module directly. The module list is static and holds the modules of the latest onCreate.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ssd.ssdconfigsparser.ProjectParser;
import com.ssd.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: a host app's activity calls these from its onCreate, onResume, onDestroy and
 * onActivityResult.
 */
public final class AdSdk {
    private static final String TAG = "AdSdk";
    private static final List<Wrapper> modules = new ArrayList<>();

    static {
        // A bought no-ads item turns the ads off.
        Rx.subscribeVoid("disable_ad").subscribe(v -> Rx.publish("ad_disabled", TAG));
    }

    private AdSdk() {
    }

    /**
     * Creates each module that the project config names, with this activity and its keys.
     */
    public static void onCreate(Activity activity, Bundle bundle) {
        // A repeated onCreate replaces the earlier modules in the list.
        modules.clear();
        try {
            JSONObject config = ProjectParser.getInstance(activity).getModules();
            for (Iterator<String> names = config.keys(); names.hasNext(); ) {
                String name = names.next();
                // Needs a no-argument constructor; a class that can't be found or built throws a
                // ReflectiveOperationException.
                Wrapper module = (Wrapper) Class.forName(name).getDeclaredConstructor().newInstance();
                module.activity = activity;
                module.keysJson = config.getJSONObject(name);
                // activity and keysJson are set before onCreate so the module can use them there.
                module.onCreate(bundle);
                modules.add(module);
            }
            // Published only after every module exists, so subscriptions made in the modules'
            // onCreate receive it.
            Rx.publish("activity_on_create", activity);
            Rx.publish("ad_enabled", TAG);
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            // On a failure the loop stops: modules built so far stay in the list, later ones are
            // not built, and neither message is published.
            Logger.e(TAG, "Can't start the modules: " + e);
        }
    }

    public static void onResume(Activity activity) {
        Rx.publish("activity_on_resume", activity);
    }

    public static void onDestroy(Activity activity) {
        Rx.publish("activity_on_destroy", activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Wrapper module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
