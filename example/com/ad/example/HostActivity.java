/*
 * Forwards four lifecycle callbacks to AdSdk. onCreate builds the modules from the project config,
 * onResume and onDestroy become bus messages, and onActivityResult reaches every module directly.
 */
package com.ad.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ad.wrapper.AdSdk;

/**
 * A host app's activity: it calls the start from its four lifecycle methods.
 */
public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSdk.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdSdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Modules hear the destroy before the activity's own teardown runs.
        AdSdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdSdk.onActivityResult(requestCode, resultCode, data);
    }
}
