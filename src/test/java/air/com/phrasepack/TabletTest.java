/*
 * Robolectric tests of the large-landscape two-pane layout: MainCategoriesFragment in
 * categories_container beside a pane in phrases_container. Clicking a category view swaps that
 * pane to a PhrasesFragment for the category, to favourites, to a QuizFragment or to own phrases.
 * The test then checks the highlight, the list and the options menu. The helpers pane, list and
 * assertPhrasesOf read whichever fragment currently fills the pane. Application.isTablet and the
 * Cache version flag are static state that these tests set. The spinner property is set before
 * each test and cleared after it.
 */
package air.com.phrasepack;

import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.activities.SplashActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.MainCategoriesFragment;
import air.com.phrasepack.fragments.PhrasesFragment;
import air.com.phrasepack.fragments.QuizFragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tablet mode: the categories pane beside the phrases pane on a large screen. */
@Config(qualifiers = "large-land")
public class TabletTest extends AppTestBase {

    /** The spinner fires its listener after layout, once a change, as on a device; Robolectric's default fires on every setSelection. */
    @Before
    public void deviceSpinner() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void reset() {
        // Clearing the property leaves later test classes with Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Splash (gender chosen) detects the tablet layout and opens the two panes on category 1. */
    @Test
    public void launchShowsCategoriesBesidePhrasesOfCategoryOne() throws Exception {
        Cache.getInstance().setGender("m");
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(Application.isTablet);
        // This waits 2.3 s of real time and then runs the work that has come due, so the splash
        // has started its next activity before next() reads it.
        Thread.sleep(2300);
        idle(0);
        Intent intent = next(splash);
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());

        NavigationActivity nav = start(NavigationActivity.class, intent);
        assertTrue(nav.getFragmentManager().findFragmentById(R.id.categories_container) instanceof MainCategoriesFragment);
        assertTrue(nav.findViewById(R.id.people).isSelected());
        // In tablet mode the settings icon is hidden, and People, category 1, is highlighted.
        assertEquals(View.GONE, nav.findViewById(R.id.iv_settings).getVisibility());
        assertPhrasesOf(nav, 1);
        Spinner spinner = (Spinner) pane(nav).getView().findViewById(R.id.subcategory_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // There are three entries, and positions 1 and 2 are category 1's two subcategories.
        // Position 0 is not checked.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Greetings", spinner.getAdapter().getItem(1));
        assertEquals("Meeting people", spinner.getAdapter().getItem(2));
    }

    /** Categories, favourites and quiz take the pane in turn; own phrases swap add and settings. */
    @Test
    public void pickingCategoriesSwapsThePhrasesPane() {
        NavigationActivity nav = startTablet().get();
        click(nav, R.id.travel);
        assertPhrasesOf(nav, 2);
        assertTrue(nav.findViewById(R.id.travel).isSelected());
        assertFalse(nav.findViewById(R.id.people).isSelected());

        click(nav, R.id.favourites);
        PhrasesFragment favourites = (PhrasesFragment) pane(nav);
        // Favourites start empty here, so the empty text shows and the subcategory spinner is
        // hidden.
        assertEquals(0, list(nav).getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.listEmptyTextView).getVisibility());
        assertEquals(View.GONE, favourites.getView().findViewById(R.id.subcategory_spinner).getVisibility());
        shadowOf(nav).clickMenuItem(R.id.action_settings);
        // This returns from settings with RESULT_OK. The same fragment instance must still be
        // favourites, not reloaded as a category.
        shadowOf(nav).receiveResult(next(nav), Activity.RESULT_OK, null);
        assertTrue("back from settings, still favourites", favourites.isFavorites());
        assertEquals(0, list(nav).getAdapter().getCount());

        click(nav, R.id.quiz);
        assertTrue(pane(nav) instanceof QuizFragment);
        assertTrue(nav.findViewById(R.id.quiz).isSelected());

        click(nav, R.id.food);
        assertPhrasesOf(nav, 3);
        assertEquals(View.GONE, pane(nav).getView().findViewById(R.id.listEmptyTextView).getVisibility());

        // The menu is read once and checked after each later click, so the visibility changes must
        // happen on these same items.
        Menu menu = shadowOf(nav).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_add).isVisible());
        // With the version flag unset, a tap on own only opens the purchase dialog and the pane's
        // menu stays as it was. After the flag is set, a second tap switches to own phrases, which
        // shows add and hides settings.
        click(nav, R.id.own);
        assertNotNull("the free version opens the purchase dialog", org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertFalse(menu.findItem(R.id.action_add).isVisible());
        Cache.getInstance().setVersionFlag(true);
        click(nav, R.id.own);
        assertTrue(menu.findItem(R.id.action_add).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
        assertTrue(nav.findViewById(R.id.own).isSelected());
        click(nav, R.id.people);
        assertFalse(menu.findItem(R.id.action_add).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertPhrasesOf(nav, 1);
    }

    /** The highlighted category and the shown pane (phrases, quiz, own phrases with their menu) survive recreation. */
    @Test
    public void highlightAndPaneSurviveRecreation() {
        ActivityController<NavigationActivity> controller = startTablet();
        click(controller.get(), R.id.emergency);
        // Each recreate is followed by idle(0) and a fresh controller.get(), so the checks read
        // the new instance after its queued work has run.
        controller.recreate();
        idle(0);
        NavigationActivity nav = controller.get();
        assertTrue(nav.findViewById(R.id.emergency).isSelected());
        assertFalse(nav.findViewById(R.id.people).isSelected());
        assertPhrasesOf(nav, 5);

        click(nav, R.id.quiz);
        controller.recreate();
        idle(0);
        nav = controller.get();
        assertTrue(nav.findViewById(R.id.quiz).isSelected());
        assertTrue(pane(nav) instanceof QuizFragment);
        click(nav, R.id.travel);
        assertPhrasesOf(nav, 2);

        Cache.getInstance().setVersionFlag(true);
        click(nav, R.id.own);
        controller.recreate();
        idle(0);
        nav = controller.get();
        assertTrue(nav.findViewById(R.id.own).isSelected());
        // An empty list shows that the pane came back as own phrases rather than as the category 1
        // list that startTablet opens with.
        assertEquals("no own phrases yet, and not category 1's", 0, list(nav).getAdapter().getCount());
        Menu menu = shadowOf(nav).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_add).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
    }

    /** The pane's first phrase opens its panel on a tap, as the rows after it do. */
    @Test
    public void tappingThePanesFirstPhraseOpensItsPanel() {
        ListView list = list(startTablet().get());
        assertEquals("p001", ((ContentItem) list.getItemAtPosition(0)).file_id);
        // This taps row 0 through its laid-out child view. idle(500) lets delayed work from the
        // tap run before isOpen and the row text are read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(500);
        assertTrue(((ContentItem) list.getItemAtPosition(0)).isOpen);
        assertEquals("Hola", ((TextView) list.getChildAt(0).findViewById(R.id.targetText)).getText().toString());
    }

    private static ActivityController<NavigationActivity> startTablet() {
        // The flag is set directly before the activity is built, instead of letting splash detect
        // the tablet layout.
        Application.isTablet = true;
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        idle(0);
        return controller;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the work posted to the main looper lets the click's effects land before the
        // caller's assertions.
        idle(0);
    }

    private static Fragment pane(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.phrases_container);
    }

    private static ListView list(Activity activity) {
        // This assumes the current pane has a phrases_list view, as each PhrasesFragment pane in
        // these tests does.
        return (ListView) pane(activity).getView().findViewById(R.id.phrases_list);
    }

    private static void assertPhrasesOf(Activity activity, int category) {
        ListView list = list(activity);
        // An empty pane fails. Then every adapter item, including rows not laid out, must belong
        // to the given main category.
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(category, ((ContentItem) list.getAdapter().getItem(i)).main_cat);
        }
    }
}
