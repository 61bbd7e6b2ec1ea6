/*
 * Binds to the Play billing service, then runs at most one asynchronous operation at a time: an
 * inventory query on the io scheduler, or a purchase flow that ends in handleActivityResult.
 * startSetup must connect first, since the other calls use the service it stores. asyncOperation
 * guards against overlap, and disposeWhenFinished defers unbinding until the running operation
 * ends. A purchase, whether from the inventory or from a buy result, is kept only when verify
 * accepts its signature under the public key.
 */
package com.ad.innerinapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.ssd.utils.Logger;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Talks to the Play billing service (API version 3) about in-app items. A purchase counts only
 * when its signature verifies against the app's public key.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Marks failures raised here, such as exceptions or a missing signature match, rather than
     * codes sent by the service.
     */
    public static final int IABHELPER_ERROR = -1000;
    private static final String TAG = "IabHelper";
    /**
     * Bundle and intent extra key that holds the service's response code.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    private boolean debugLogging;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Name of the running async operation, or null when none; startAsync sets it and endAsync
     * clears it.
     */
    private String asyncOperation;
    /**
     * Set by disposeWhenFinished and never cleared, so once true, endAsync reports disposal for
     * every later operation.
     */
    private boolean disposeAfterAsync;
    /**
     * Request code and listener of the running purchase flow; handleActivityResult acts only when
     * both match, and clears the listener so a result is handled once.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64EncodedPublicKey) {
        // Keeps the application context so bindService and unbindService go through the same
        // context whichever activity created the helper.
        this.context = context.getApplicationContext();
        this.publicKey = base64EncodedPublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the billing service and reports whether it supports in-app items.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Kept in a field because disposeWhenFinished unbinds with it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable so a null interface reports that; any exception from the
                // call becomes IABHELPER_ERROR instead.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Asks whether API version 3 supports in-app items for this package; 0
                        // (OK) means supported.
                        response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    }
                } catch (Exception e) {
                    response = IABHELPER_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then throw on the null service, and each operation turns that into
                // IABHELPER_ERROR.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding can't start, the listener is called at once, on the calling thread, and no
        // connection is kept to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Reads the owned in-app items off the main thread and reports them on it.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before anything runs if another operation is in progress.
        startAsync("queryInventory");
        Inventory inventory = new Inventory();
        // The inventory is filled on the io thread, and the listener reads it on the main thread
        // only after the query returns.
        Observable.fromCallable(() -> queryPurchases(inventory))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // endAsync clears the operation first; if the helper was disposed meanwhile,
                    // it unbinds and the listener is skipped.
                    if (!endAsync()) {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
    }

    private IabResult queryPurchases(Inventory inventory) {
        try {
            // A null service, before setup or after a disconnect, throws here and is reported as
            // IABHELPER_ERROR.
            Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
            int response = owned.getInt(RESPONSE_CODE);
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The response is checked on each pass, so a failed query adds nothing. For example,
            // two owned items of which only the second verifies leave one purchase.
            for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                }
            }
            // Reports success even when some items failed verification; those items are simply
            // absent from the inventory.
            return new IabResult(response, "Inventory refresh");
        } catch (Exception e) {
            return new IabResult(IABHELPER_ERROR, "Inventory refresh failed: " + e);
        }
    }

    /**
     * Gets the buy intent for the item and starts it; its result comes to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        // Marks the flow busy until handleActivityResult or the failure path below ends it.
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntent = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
            int response = buyIntent.getInt(RESPONSE_CODE);
            failure = new IabResult(response, "Buy intent");
            if (failure.isSuccess()) {
                // Stored before the intent starts so a result arriving later can be matched to
                // this flow.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                Logger.d(TAG, "Launching buy intent for " + sku);
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // The billing screen's result returns to the activity's onActivityResult, which
                // must pass it on to handleActivityResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the operation still in progress.
                return;
            }
        } catch (Exception e) {
            failure = new IabResult(IABHELPER_ERROR, "Buy intent failed: " + e);
        }
        // A bad response or an exception ends the operation and calls the listener with no
        // purchase.
        purchaseListener = null;
        endAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Ends the running purchase flow with this result; true when the result is that flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Results for other request codes, or results arriving when no flow is waiting, are left
        // to other handlers.
        if (requestCode != purchaseRequestCode || listener == null) {
            return false;
        }
        purchaseListener = null;
        endAsync();
        // A missing response extra counts as OK, but a null intent is an error.
        int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // A non-OK result code paired with an OK response is taken as the user cancelling.
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        Purchase purchase = null;
        try {
            // With a null intent this throws, and the catch keeps the error code.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // An OK response becomes a purchase only when the signature verifies; otherwise it
            // turns into IABHELPER_ERROR.
            if (response == BILLING_RESPONSE_RESULT_OK && verify(purchaseData, signature)) {
                purchase = new Purchase(purchaseData, signature);
            } else if (response == BILLING_RESPONSE_RESULT_OK) {
                response = IABHELPER_ERROR;
            }
        } catch (Exception e) {
            response = IABHELPER_ERROR;
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
        return true;
    }

    /**
     * Unbinds the service, at once or when the running async operation ends.
     */
    public void disposeWhenFinished() {
        // Set first so that an operation in progress unbinds when it ends.
        disposeAfterAsync = true;
        // Does nothing more while an operation runs or when nothing is bound; endAsync calls back
        // here once the operation ends.
        if (asyncOperation == null && connection != null) {
            context.unbindService(connection);
            connection = null;
            service = null;
            purchaseListener = null;
        }
    }

    /**
     * For example, calling launchPurchaseFlow during a query throws IabAsyncInProgressException
     * naming queryInventory.
     */
    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
        if (debugLogging) {
            Logger.d(TAG, "Starting async operation: " + operation);
        }
    }

    /**
     * Returns whether the helper is disposed.
     */
    private boolean endAsync() {
        // Cleared before the dispose check so that disposeWhenFinished sees no operation and
        // unbinds.
        asyncOperation = null;
        if (disposeAfterAsync) {
            disposeWhenFinished();
        }
        return disposeAfterAsync;
    }

    /**
     * Whether the signature is the SHA1withRSA signature of the data under the public key.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is decoded on each call; a bad key, bad Base64 or a null purchase string
            // throws, which is logged and returns false.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.w(TAG, "Signature not verified: " + e);
            return false;
        }
    }
}
