/*
 * Base activity that sells and restores one in-app product, SKU, through IabHelper. onCreate
 * starts billing setup, and on success queries the inventory for SKU asynchronously. The inventory
 * listener restores the full version if it is already owned, saves the price in Cache and notifies
 * billingListener. pay launches the purchase flow only after setup succeeded, and
 * onIabPurchaseFinished unlocks the full version. onActivityResult passes results to the helper
 * and onDestroy disposes of it. The purchase and restore paths call billingListener without a null
 * check, so it must be set first.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Cache;
import air.com.phrasepack.billing.BillingListener;
import air.com.phrasepack.billing.IabHelper;
import air.com.phrasepack.billing.IabResult;
import air.com.phrasepack.billing.Inventory;
import air.com.phrasepack.billing.Purchase;
import air.com.phrasepack.billing.SkuDetails;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BasicPurchaseActivity extends BaseActivity implements
                IabHelper.OnIabPurchaseFinishedListener {

	private static final String TAG = "air.com.llingo.fragments.BasicPurchaseActivity";
	public static String SKU = "full";
	private boolean isIabHelperSetup;
	public IabHelper mHelper;
	public BillingListener billingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "setupBillingService()");
		setupBillingService();
	}

	private void setupBillingService() {
		// Setup is skipped when a helper already exists or os.name is "qnx"; in that case mHelper
		// stays null and pay does nothing.
		if (mHelper == null)
			if (!"qnx".equals(System.getProperty("os.name"))) {
				mHelper = new IabHelper(
						this,
						"YOUR_BASE64_ENCODED_PUBLIC_KEY");
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						// isIabHelperSetup gates pay and is cleared on any setup, query or launch
						// failure.
						if (!result.isSuccess()) {
							isIabHelperSetup = false;
							Log.d(TAG, "In-app Billing setup failed: " + result);
						} else {
							isIabHelperSetup = true;
							Log.d(TAG,
									"In-app Billing is set up OK");

							List<String> moreSkus = new ArrayList<String>();
							moreSkus.add(SKU);

							try {
								// Passing true also requests SKU details, which the listener reads
								// to get the price.
								mHelper.queryInventoryAsync(true, moreSkus,
										mReceivedInventoryListener);
							} catch (Exception e) {
								isIabHelperSetup = false;
								Toast.makeText(
										BasicPurchaseActivity.this,
										"In-app Billing setup failed",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
	}

	public void pay() {
		if (mHelper != null)
			if (isIabHelperSetup) {
				try {
					// Clears the helper's record of a running async operation so that launching
					// the flow is not refused; any exception disables pay on this instance.
					mHelper.flagEndAsync();
					mHelper.launchPurchaseFlow(this, SKU, 10001,
							this, "");
				} catch (Exception e) {
					isIabHelperSetup = false;
				}
			}
	}

	@Override
	protected void onDestroy() {
		if (mHelper != null) {
			try {
				// Errors from dispose are ignored, and mHelper is nulled only when dispose returns
				// normally.
				mHelper.dispose();
				mHelper = null;
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		// A null purchase does nothing; otherwise either the response-code test or the SKU and
		// purchase-state test unlocks the full version.
		if (purchase != null) {
			if (result.getResponse() == 7
					|| (purchase != null && purchase.getSku().equals(SKU) && purchase
							.getPurchaseState() == 0)) {

				Toast.makeText(this, "Thank You", Toast.LENGTH_LONG).show();

				// The Cache flag is set before the listener is called, so the listener already
				// sees the new state.
				Cache.getInstance().setVersionFlag(true);

				billingListener.onUnlockFullVersion();
			} else if (result.isFailure()) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the helper finish the purchase flow and call
		// onIabPurchaseFinished.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (result.isFailure()) {
				// On failure nothing is restored, no price is saved and billingListener gets no
				// price update.
				return;
			}

			Purchase fullVersionPurchase = inventory.getPurchase(SKU);

			// Check if the purchase is the full version...
			if (fullVersionPurchase != null
					&& fullVersionPurchase.getSku().equals(SKU)) {
				// Check if that purchase was fulfilled (i.e., "purchased")...
				if (fullVersionPurchase.getPurchaseState() == 0
						&& !Cache.getInstance().isFullVersion()) {
					// Restore the full version and let the user know
					Toast.makeText(BasicPurchaseActivity.this,
							"Purchase restored", Toast.LENGTH_LONG).show();
					// This branch runs only when Cache does not already mark the full version, so
					// the restore toast is not repeated.
					Cache.getInstance().setVersionFlag(true);
					billingListener.onUnlockFullVersion();
				}
			}

			// Get Price
			SkuDetails skuDetails = inventory.getSkuDetails(SKU);

			if (skuDetails != null) {
				String price = skuDetails.getPrice();
				Cache.getInstance().savePrice(price);
			}

			if (billingListener != null) {
				// The inventory callback arrives asynchronously, so the price update is posted to
				// the UI thread where the listener can update views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						billingListener.onPriceUpdate();
					}
				});
			}
		}
	};
}
