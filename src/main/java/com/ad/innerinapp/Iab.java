package com.ad.innerinapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;

import com.ad.innerinapp.util.IabBroadcastReceiver;
import com.ad.innerinapp.util.IabHelper;
import com.ad.innerinapp.util.IabResult;
import com.ad.innerinapp.util.Inventory;
import com.ad.innerinapp.util.Purchase;
import com.ad.wrapper.Rx;
import com.ssd.events.InnerInappAppListener;
import com.ssd.events.InnerInappListener;
import com.ssd.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class Iab implements
/* Listener for purchase update broadcasts. */
IabBroadcastReceiver.IabBroadcastListener, InnerInappAppListener {
	/**
	* Tag for logger.
	**/
	private static final String TAG = "!!!!!!INAPP BILLING!!!!!!!";
	/**
	 * SKU for the no ads product.
	 **/
	private final String SKU_AD_DISABLE;
	/**
	 * Activity that hosts the in app billing flow.
	 **/
	private Activity activity;
	/**
	 * (arbitrary) request code for the purchase flow
	 **/
	private static final int RC_REQUEST = 10001;
	/**
	 * Google Billing Service helper.
	 **/
	private IabHelper mHelper;
	/**
	 * Flag of availability for Google Billing Service
	 **/
	private boolean isBillingServiceAvailable;
	/**
	 * Receiver for purchase update notifications.
	 **/
	private IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Flag for disabling ads if in app was purchased.
	 **/
	private boolean isAdDisabled = false;
	/**
	 * For inner in app events listening.
	 */
	private InnerInappListener innerInappListener;

	/**
	 * Reads the SKU and the public key from the given keys and sets up billing.
	 */
	public Iab(Activity activity, JSONObject json)
			throws NullPointerException, JSONException {
		this.SKU_AD_DISABLE = json.getString("AutoInappID");
		this.activity = activity;
		createIABHelper(json.getString("AutoInappApiKey"));
	}

	/**
	 * Listener for the inventory query.
	 * Sets isAdDisabled depending on whether the SKU_AD_DISABLE product
	 * was purchased and publishes "disable_ad" via Rx if it was.
	 **/
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			Logger.d(TAG, "Query inventory finished.");
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Logger.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Logger.d(TAG, "Query inventory was successful.");
			/* Check for items we own. Notice that for each purchase, we check
			 * the developer payload. See verifyDeveloperPayload()
			 */
			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_AD_DISABLE);
			isAdDisabled = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			if (isAdDisabled) {
				Rx.publish("disable_ad", TAG);
			}
			Logger.d(TAG, "Ad Disabled " + isAdDisabled);
			Logger.d(TAG, "Initial inventory query finished");
		}
	};

	/**
	 * Called when the purchase flow ends.
	 * On a successful no ads purchase publishes "disable_ad" via Rx,
	 * notifies the listener and shows a popup to the user.
	 **/
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.i(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			/* if we were disposed of in the meantime, quit. */
			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				Logger.w(TAG, "Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Logger.w(TAG, "Error purchasing. Authenticity verification failed.");
				return;
			}

			Logger.i(TAG, "Purchase successful.");
			if (purchase.getSku().equals(SKU_AD_DISABLE)) {
				Rx.publish("disable_ad", TAG);
				if( null != innerInappListener) {
					innerInappListener.onInnerInAppSucces();
				}
				// bought the premium upgrade!
				Logger.i(TAG, "Purchase is no Ads upgrade. Congratulating user.");
				alert("Thank you for upgrading to no ads!");
				isAdDisabled = true;
			}
		}
	};

	/**
	* Creates the IabHelper with the given public key and starts its setup.
	* @param encodedPublicKey base64 encoded RSA public key
	**/
	private void createIABHelper(String encodedPublicKey) {
		Logger.i(TAG, "Activity context class: "
				+ String.valueOf(activity.getClass()));
		Logger.i(TAG, "SKU_AD_DISABLE: " + String.valueOf(SKU_AD_DISABLE));
		Logger.i(TAG, "base64EncodedPublicKey: " + String.valueOf(encodedPublicKey));
		String base64EncodedPublicKey = encodedPublicKey;
		Logger.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		/**
		* Enable debug logging (for a production application, don't leave this
		 * on)
		 **/
		mHelper.enableDebugLogging(true);

		Logger.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Logger.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Logger.e(TAG, "Problem setting up in-app billing: "
							+ result);
					return;
				}
				/**
				 * Have we been disposed of in the meantime? If so, quit.
				 **/
				if (mHelper == null) {
					return;
				}
				/**
				 * Dynamically register for broadcast messages about
				 * updated purchases.
				 **/
				mBroadcastReceiver = new IabBroadcastReceiver(Iab.this);
				IntentFilter broadcastFilter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
				Logger.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
				}
				isBillingServiceAvailable = true;
			}
		});
	}

	/**
	 * Unregisters the receiver and disposes the billing helper.
	 * Call this method in onDestroy() of the Activity.
	 **/
	public void dispose() {
		try {
			if (isBillingServiceAvailable) {
				if (mBroadcastReceiver != null) {
					activity.unregisterReceiver(mBroadcastReceiver);
				}

				Logger.d(TAG, "Destroying helper.");
				if (mHelper != null) {
					mHelper.disposeWhenFinished();
					mHelper = null;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by IabBroadcastReceiver when purchases were updated.
	 * Starts an inventory query to determine whether the item
	 * was acquired.
	 **/
	@Override
	public void receivedBroadcast() {
		Logger.d(TAG,
				"Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Logger.e(TAG,
					"Error querying inventory. Another async operation in progress.");
		}
	}

	/**
	 * Verifies the developer payload of a purchase; currently accepts every purchase.
	 **/
	private boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Handles an activity result that's part of the purchase flow in iab.
	 * Notifies the listener that the in app was closed.
	 **/
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.v(TAG, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		if(null != innerInappListener) {
			innerInappListener.onInnerInAppClosed();
		}
		if (mHelper == null) {
			return false;
		}
		/**
		* Pass on the activity result to IabHelper so it can handle its own
		 * lifecycle message
		 **/
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Logger.i(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
		return false;
	}

	/**
	* Shows a dialog with the given message to the user.
	**/
	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Logger.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	/**
	* @return Activity context
	**/
	public Activity getContext() {
		return activity;
	}
	/**
	* Starts the Google purchase flow for the no ads product.
	* Does nothing if Google Billing Service is not available.
	**/
	@Override
	public void showAutoInApp() {
		if (isBillingServiceAvailable == false) {
			Logger.w(TAG, "Billing service unavailable on device.");
		}

		if (mHelper != null && isBillingServiceAvailable == true) {
			Logger.d(TAG,
					"Remove Ads button clicked; launching purchase flow for upgrade.");

			String payload = "";
			try {
				mHelper.launchPurchaseFlow(activity, SKU_AD_DISABLE,
						RC_REQUEST, mPurchaseFinishedListener, payload);
				if( null != innerInappListener) {
					innerInappListener.onInnerInAppShow();
				}
			} catch (IabHelper.IabAsyncInProgressException e) {
				Logger.e(TAG, "Error launching purchase flow. Another async operation in progress.");
			} catch (NullPointerException e) {
				Logger.e(TAG, "WTF");
				
			}
		}
	}
	
	/**
	 * Set up inner in app listener; null is ignored.
	 * 
	 * @param innerInappListener
	 *            listener for inner in app events
	 */
	@Override
	public void setInnerInAppListener(
			InnerInappListener innerInappListener) {
		if(null != innerInappListener) {
			this.innerInappListener = innerInappListener;
		}
	}
	
}
