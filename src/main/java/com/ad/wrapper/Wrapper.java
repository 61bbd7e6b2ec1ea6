package com.ad.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * Base of the modules that AdSdk creates by the class names in the project config.
 */
public abstract class Wrapper {
    /**
     * The modules' message bus: each message is a map keyed by its name.
     */
    public static final SerializedSubject<Map<String, ?>, Map<String, ?>> events = new SerializedSubject<>(PublishSubject.create());
    /**
     * The host activity that created this module.
     */
    protected Activity activity;
    /**
     * This module's keys from the project config.
     */
    protected JSONObject keysJson;

    public void onCreate(Bundle bundle) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
