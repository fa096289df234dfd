/*
 * Stand-in for the store billing helper's purchase record: the product id and its state
 * (0 = purchased). Only test code makes one.
 */
package air.com.phrasepack.billing;

public class Purchase {

    private final String mSku;
    private final int mPurchaseState;

    public Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
