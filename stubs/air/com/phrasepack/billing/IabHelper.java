/*
 * Stand-in for the store's in-app billing helper; the billing service is not rebuilt here. It
 * answers unpaid: setup succeeds, the inventory holds no purchase, a purchase flow ends unpaid
 * (a failure result). Callbacks come later on the main looper, as the service's would.
 */
package air.com.phrasepack.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    /** For test code only: a purchase the inventory holds and a purchase flow ends with. Null (unpaid) here. */
    public static Purchase testPurchase;
    /** For test code only: the price details the inventory holds. Null here. */
    public static SkuDetails testSkuDetails;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(testPurchase, testSkuDetails);
        post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase = testPurchase;
        post(() -> listener.onIabPurchaseFinished(purchase == null
                ? new IabResult(-1005, "User canceled.") : new IabResult(0, "Success."), purchase));
    }

    public void flagEndAsync() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    private void post(final Runnable callback) {
        mHandler.post(() -> {
            if (!mDisposed) {
                callback.run();
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
}
