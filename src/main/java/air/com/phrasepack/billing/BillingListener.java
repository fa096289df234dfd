package air.com.phrasepack.billing;

/**
 * Told by BasicPurchaseActivity when the stored price changes and when the full version is locked
 * or unlocked.
 */
public interface BillingListener {

    void onPriceUpdate();

    void onLockFullVersion();

    void onUnlockFullVersion();
}
