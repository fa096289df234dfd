/*
 * Hosts the category list in a single pane and passes billing events on to it. onCreate registers
 * this activity as the billing listener, applies the stored force-English choice to the locale,
 * and puts a new MainCategoriesFragment into main_categories. onStart and both lock callbacks go
 * through checkVersion, which asks the fragment's shared instance to re-check its locked items.
 * Price updates go to the same instance, and every path does nothing while no instance exists.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.billing.BillingListener;
import air.com.phrasepack.fragments.MainCategoriesFragment;
import air.com.phrasepack.utils.AssetsUtil;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.os.Bundle;

public class MainActivity extends BasicPurchaseActivity implements BillingListener {


    @Override
    protected void onStart() {
        super.onStart();
        checkVersion();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes price and full-version lock or unlock callbacks through the inherited
        // billingListener field to this activity.
        billingListener = this;
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //setting volume control
        AssetsUtil.setLocale(Cache.getInstance().getforceEng(), getBaseContext());
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        FragmentTransaction replaced = transaction.replace(R.id.main_categories,
                MainCategoriesFragment.newInstance());
        replaced.commit();

    }

    @Override
    public void onPriceUpdate() {
        MainCategoriesFragment instance = MainCategoriesFragment.getInstance();
        if(instance!=null){instance.updatePrice();}
    }

    @Override
    public void onLockFullVersion() {
        checkVersion();
    }

    /**
     * Called from onStart as well as from both billing callbacks, so category locks are refreshed
     * each time the screen becomes visible and whenever the purchase state changes.
     */
    private void checkVersion() {
        MainCategoriesFragment instance = MainCategoriesFragment.getInstance();
        if(instance!=null){instance.checkOnLock();}
    }

    @Override
    public void onUnlockFullVersion() {
        checkVersion();
    }

}
