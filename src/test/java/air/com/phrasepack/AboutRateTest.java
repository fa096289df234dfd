/*
 * Checks the About screen's store links and the rate prompt against AppRater's launch counting.
 * The helpers replay launches through SplashActivity, open NavigationActivity to see whether the
 * rate bar exists, and ask AppRater directly through rateWanted. The listener is cleared after
 * each test so that no callback outlives its test.
 */
package air.com.phrasepack;

import air.com.phrasepack.activities.AboutUsActivity;
import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.activities.SplashActivity;
import air.com.phrasepack.entities.Product;
import air.com.phrasepack.utils.AppRater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** The About screen and the rate prompt, with AppRater's rules. */
public class AboutRateTest extends AppTestBase {

    /**
     * The market link expected from both the About rate button and the rate bar.
     */
    private static final String MARKET = "market://details?id=air.com.phrasepack.pp_spa";
    /**
     * The web store page prefix; the chosen product's package id is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Set by the rate listener. It stays null if AppRater called neither method; otherwise it
     * records whether the prompt was wanted.
     */
    private Boolean rated;

    @After
    public void dropRateListener() {
        AppRater.getInstanse().setRateListener(null);
    }

    @Test
    public void promotionRowsOpenTheirStorePages() {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertTrue(about.findViewById(R.id.llingo).isShown());
        assertTrue(about.findViewById(R.id.voclab).isShown());
        about.findViewById(R.id.llingo).performClick();
        assertEquals(STORE + "air.com.llingo.spa_l65_trl", next(about).getDataString());
        about.findViewById(R.id.voclab).performClick();
        assertEquals(STORE + "air.com.voclab.voclabv2spa", next(about).getDataString());
    }

    /**
     * Every listed product must differ from this pack's own code. French is found by iso rather
     * than by position, because positions shift with the skipped pack. Clicking it must open a
     * VIEW intent whose package id is built from that iso.
     */
    @Test
    public void otherAppsDialogListsOtherPacksAndOpensTheChosenOne() {
        AboutUsActivity about = start(AboutUsActivity.class);
        about.findViewById(R.id.list_apps).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list);
        int french = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Product product = (Product) list.getItemAtPosition(i);
            assertNotEquals(Constant.KEY_TARGET_WORLD, product.getIso());
            if (product.getIso().equals("fra")) french = i;
        }
        View row = list.getAdapter().getView(french, null, list);
        assertEquals("French", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        list.performItemClick(row, french, french);
        Intent store = next(about);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "air.com.phrasepack.pp_fra", store.getDataString());
    }

    /**
     * Four launches make the prompt due. The About button then opens the market and turns the
     * prompt off, so the navigation screen no longer has a rate bar at all.
     */
    @Test
    public void aboutRateButtonOpensStoreAndTurnsPromptOff() {
        launches(4);
        AboutUsActivity about = start(AboutUsActivity.class);
        about.findViewById(R.id.rateButton).performClick();
        assertEquals(MARKET, next(about).getDataString());
        assertNull(people().findViewById(R.id.rateLayout));
    }

    @Test
    public void rateBarShowsAfterLaunchesAndRatingOpensStoreAndTurnsItOff() {
        launches(3);
        assertNull(people().findViewById(R.id.rateLayout));
        launches(1);
        NavigationActivity nav = people();
        View bar = nav.findViewById(R.id.rateLayout);
        assertTrue(bar.isShown());
        View text = ((ViewGroup) bar).getChildAt(0);
        // The bar must sit at the top of its parent, with the text fitting below its top padding.
        // The bar's parent must also come before the phrase list in the column.
        assertEquals("the text stands whole in the bar", 0, bar.getTop());
        assertTrue(text.getHeight() > 0 && bar.getPaddingTop() + text.getHeight() <= ((View) bar.getParent()).getHeight());
        ViewGroup column = (ViewGroup) ((View) bar.getParent()).getParent();
        assertTrue(column.indexOfChild((View) bar.getParent()) < column.indexOfChild(nav.findViewById(R.id.phrases_list)));
        bar.performClick();
        assertEquals(MARKET, next(nav).getDataString());
        // After rating, the bar hides at once, and the next launch no longer creates it.
        assertFalse(bar.isShown());
        launches(1);
        assertNull(people().findViewById(R.id.rateLayout));
    }

    @Test
    public void dismissingHidesRateBarForGood() {
        launches(4);
        NavigationActivity nav = people();
        View bar = nav.findViewById(R.id.rateLayout);
        nav.findViewById(R.id.disableButton).performClick();
        assertFalse(bar.isShown());
        // Unlike rating, dismissing starts no activity, and five further launches still bring no
        // bar back.
        assertNull(next(nav));
        launches(5);
        assertNull(people().findViewById(R.id.rateLayout));
    }

    @Test
    public void appRaterCountsLaunchesAndRestartsOnANewVersion() {
        // A fresh install needs four launches; its first launch is not taken for an upgrade.
        for (int i = 1; i <= 4; i++) {
            launches(1);
            // Launches 1 to 3 must report no prompt; only launch 4 reports one.
            assertEquals("launch " + i, i == 4, rateWanted());
        }
        AppRater.getInstanse().setRateDisabled(true);
        launches(1);
        assertFalse(rateWanted());
        // A new version clears the "disabled" choice and restarts the count; two launches suffice.
        RuntimeEnvironment.getApplication().getSharedPreferences(Cache.SHARED_NAME, Context.MODE_PRIVATE)
                .edit().putInt("app_version", 1).commit();
        // The first launch after the version change only restarts the count, so it reports no
        // prompt; the second launch does.
        launches(1);
        assertFalse(rateWanted());
        launches(1);
        assertTrue(rateWanted());
    }

    /** Launches the app through the splash screen, leaving it before it moves on. */
    private static void launches(int count) {
        for (int i = 0; i < count; i++) {
            // In these tests each pass counts as one launch; tearing the screen down right after
            // setup keeps it from opening anything else.
            Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        }
    }

    private static NavigationActivity people() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
        // Category id 1 goes in as the "cId" extra; this is the screen where the rate bar is
        // looked up.
        return start(NavigationActivity.class, intent.putExtra("cId", 1));
    }

    private boolean rateWanted() {
        // rated is reset first so that a value from an earlier call cannot leak. A listener that
        // is never called leaves it null, which counts as false.
        rated = null;
        AppRater.getInstanse().setRateListener(new AppRater.RateActionListener() {
            public void rateDisabled() { rated = false; }
            public void rateEnabled() { rated = true; }
        });
        AppRater.getInstanse().handleRate();
        return Boolean.TRUE.equals(rated);
    }
}
