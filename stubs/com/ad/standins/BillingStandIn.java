/*
 * Stand-in for the Play billing service, which the example and the tests register with
 * Robolectric for the billing bind intent. It answers unpaid: nothing is owned unless a test's
 * own call to markOwned says so, and its purchase flow ends as not bought.
 */
package com.ad.standins;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ad.innerinapp.util.IabHelper;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /**
     * For a test's own call: an owned item, as its purchase JSON and signature.
     */
    public void markOwned(String purchaseData, String signature) {
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /**
     * The result data with which the store ends a purchase flow: cancelled, nothing bought.
     */
    public static Intent unpaidAnswer() {
        return new Intent().putExtra("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        Intent buy = new Intent("com.ad.standins.BUY").putExtra("sku", sku);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return bundle;
    }
}
