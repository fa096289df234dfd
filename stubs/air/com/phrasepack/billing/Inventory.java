/*
 * Stand-in for the store billing helper's inventory: at most one purchase and one price detail,
 * both none unless test code gave them to IabHelper.
 */
package air.com.phrasepack.billing;

public class Inventory {

    private final Purchase mPurchase;
    private final SkuDetails mSkuDetails;

    Inventory(Purchase purchase, SkuDetails skuDetails) {
        mPurchase = purchase;
        mSkuDetails = skuDetails;
    }

    public Purchase getPurchase(String sku) {
        return mPurchase != null && mPurchase.getSku().equals(sku) ? mPurchase : null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails != null && mSkuDetails.getSku().equals(sku) ? mSkuDetails : null;
    }
}
