/*
 * Drives the launch flow and the browsing screens with Robolectric: each test starts activities
 * through the base class's start helper, clicks views or picks action bar items, runs the main
 * looper with idle, and asserts on started intents, list contents and freshly drawn rows. Where
 * the app's delays run on real time, the tests sleep for real, so those tests take seconds. Static
 * state such as Application.makeScreenshots, ScreenshotUtil.currentLocale and the default Locale
 * is changed inside try blocks and put back in finally, so later tests in the same sandbox start
 * from the defaults. Rows are found by file_id through position rather than by a fixed index.
 */
package air.com.phrasepack;

import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.activities.GenderActivity;
import air.com.phrasepack.activities.MainActivity;
import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.activities.SplashActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.MainCategoriesFragment;
import air.com.phrasepack.utils.ScreenshotUtil;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First launch and gender choice, the main menu's categories, the phrase list. */
public class LaunchAndBrowseTest extends AppTestBase {

    /**
     * Runs the splash twice around the gender choice: with no gender stored it opens
     * GenderActivity, and once the female button has stored "f" in Cache the same splash path
     * opens MainActivity instead; isFinishing shows the gender screen finishes itself after
     * starting the main menu.
     */
    @Test
    public void firstLaunchAsksGenderOnceThenOpensMainMenu() throws Exception {
        assertEquals(GenderActivity.class.getName(), afterSplash().getComponent().getClassName());
        GenderActivity gender = start(GenderActivity.class);
        gender.findViewById(R.id.female).performClick();
        assertEquals("f", Cache.getInstance().getGender());
        assertEquals(MainActivity.class.getName(), next(gender).getComponent().getClassName());
        assertTrue(gender.isFinishing());
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Screenshot mode: three seconds after the gender screen, the main menu opens in the next locale. */
    @Test
    public void screenshotModeMovesOnFromGenderToMainMenu() throws Exception {
        // The flag is static and outlives the test, so the finally block switches it off again
        // together with the locale state this mode changes.
        Application.makeScreenshots = true;
        try {
            start(GenderActivity.class);
            // 3500 ms leaves 500 ms of margin over the three seconds; the started activity is read
            // from the application's shadow rather than from the gender activity.
            Thread.sleep(3500);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // Moving on advances currentLocale from "en", the value the finally block restores, to
            // "ru".
            assertEquals("ru", ScreenshotUtil.currentLocale);
        } finally {
            Application.makeScreenshots = false;
            ScreenshotUtil.currentLocale = "en";
            Locale.setDefault(Locale.US);
        }
    }

    /** The device language picks the phrases' column, by its standard two-letter code. */
    @Test
    public void deviceLanguageChoosesTheNativeColumn() {
        // Each pair is a two-letter device language and the three-letter code
        // Application.NATIVE_ISO must hold for it, e.g. "pl" gives "pol"; the two-letter code is
        // also the assertion message, so a failure names the language.
        String[][] languages = {{"ja", "jpn"}, {"zh", "cma"}, {"pl", "pol"}};
        try {
            for (String[] language : languages) {
                Locale.setDefault(new Locale(language[0]));
                // A new MainActivity is started for each language and NATIVE_ISO is read after
                // each start, so every pair is checked against its own launch.
                start(MainActivity.class);
                assertEquals(language[0], language[1], Application.NATIVE_ISO);
            }
        } finally {
            // The default locale is global to the JVM and must be reset even when an assertion
            // fails.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void mainMenuCategoriesOpenTheirPhrases() {
        MainActivity main = start(MainActivity.class);
        // Each pair is a menu button and the category id its click must put under KEY_CATEGORY_ID,
        // e.g. R.id.emergency must send 5.
        int[][] buttons = {{R.id.people, 1}, {R.id.travel, 2}, {R.id.food, 3}, {R.id.emergency, 5}};
        for (int[] button : buttons) {
            main.findViewById(button[0]).performClick();
            Intent intent = next(main);
            assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(button[1], intent.getIntExtra(MainCategoriesFragment.KEY_CATEGORY_ID, 0));
            // The intent from the click is replayed into a new NavigationActivity, so the list
            // checked is the one that intent selects; every row in it must carry that main_cat.
            ListView list = start(NavigationActivity.class, intent).findViewById(R.id.phrases_list);
            assertTrue(list.getCount() > 0);
            for (int i = 0; i < list.getCount(); i++) {
                assertEquals(button[1], ((ContentItem) list.getItemAtPosition(i)).main_cat);
            }
        }
    }

    @Test
    public void phraseRowsFollowScriptAndShowBadgeAndLock() {
        // Phonetics are written to the database before the list loads, so the phonetic script
        // setting has text to show for p001.
        givePhonetics("p001", "OH-lah");
        // Informal lets informal rows such as p004 into the list; the formal row p003 is only
        // fetched after the switch further down.
        Cache.setFormalSettings(R.id.environment_informal);
        ListView list = phrases(1);
        int hello = position(list, "p001");
        // Each check redraws the row through the adapter after a Cache script change, so the same
        // position shows native, then target, then phonetic text without restarting the activity.
        assertEquals("Hello", text(row(list, hello), R.id.phrase));
        Cache.setScriptSettings(R.id.target_language);
        assertEquals("Hola", text(row(list, hello), R.id.phrase));
        Cache.setScriptSettings(R.id.in_phonetics);
        assertEquals("OH-lah", text(row(list, hello), R.id.phrase));

        View common = row(list, hello);
        View informal = row(list, position(list, "p004"));
        View locked = row(list, position(list, "p007"));
        // A common phrase hides its formality badge with GONE, while an unlocked row's lock is
        // INVISIBLE, which keeps its space; p007 is the locked row.
        assertEquals(View.GONE, common.findViewById(R.id.formal).getVisibility());
        assertEquals(View.VISIBLE, informal.findViewById(R.id.formal).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.informal), text(informal, R.id.formal));
        assertEquals(View.INVISIBLE, common.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock).getVisibility());

        // The list is rebuilt in a new activity after switching to formal, because p003 is only in
        // the list fetched under that setting.
        Cache.setFormalSettings(R.id.environment_formal);
        list = phrases(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.formal),
                text(row(list, position(list, "p003")), R.id.formal));
    }

    @Test
    public void subcategoryNavigationNarrowsAndAllRestores() {
        ListView list = phrases(1);
        int all = list.getCount();
        // The action bar belongs to the activity that hosts the list, reached through the list's
        // context.
        ActionBar bar = ((android.app.Activity) list.getContext()).getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // Three items: 0 shows the whole category, 1 must narrow to sub_cat 1, and 2 is checked
        // for p008 and for listing each phrase only once.
        assertEquals(3, bar.getNavigationItemCount());

        bar.setSelectedNavigationItem(1);
        // Runs the main looper so the reload caused by the selection is applied before the rows
        // are counted.
        idle(100);
        assertTrue(list.getCount() > 0 && list.getCount() < all);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(1, ((ContentItem) list.getItemAtPosition(i)).sub_cat);
        }
        bar.setSelectedNavigationItem(2);
        idle(100);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // HashSet.add returns false for a repeated file_id, which fails with the message
            // given.
            assertTrue("each phrase once", ids.add(((ContentItem) list.getItemAtPosition(i)).file_id));
        }
        assertTrue(ids.contains("p008"));
        bar.setSelectedNavigationItem(0);
        idle(100);
        // Choosing item 0 again must give back the full count taken before any filtering.
        assertEquals(all, list.getCount());
    }

    @Test
    public void tappingRowOpensItsPanelAndLockedRowDoesNot() {
        givePhonetics("p001", "OH-lah");
        // Turns the phonetic line on for the panel; resetStatics sets it back to false before the
        // next test.
        Constant.hasPhonetics = true;
        ListView list = phrases(1);
        int hello = position(list, "p001");
        // The click passes the child at index hello, and after idling the panel is fetched
        // relative to getFirstVisiblePosition.
        list.performItemClick(list.getChildAt(hello), hello, hello);
        // 500 ms is the media duration that resetStatics gives every played file.
        idle(500);
        View panel = list.getChildAt(hello - list.getFirstVisiblePosition());
        assertEquals("Hola", text(panel, R.id.targetText));
        assertEquals("OH-lah", text(panel, R.id.targetTextPhonetic));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.targetTextPhonetic).getVisibility());
        assertEquals("Hello", text(panel, R.id.nativeText));

        int locked = position(list, "p007");
        // The locked row is clicked with a newly drawn view; it must stay closed and a dialog must
        // show instead.
        list.performItemClick(row(list, locked), locked, locked);
        idle(500);
        assertFalse(((ContentItem) list.getItemAtPosition(locked)).isOpen);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Starts the splash, checks it waits, then lets its 2 s Timer run and returns what it opened. */
    private static Intent afterSplash() throws InterruptedException {
        SplashActivity splash = start(SplashActivity.class);
        assertNull(next(splash));
        // 2300 ms leaves 300 ms over the timer; idle(0) then runs whatever the timer posted to the
        // main looper.
        Thread.sleep(2300);
        idle(0);
        return next(splash);
    }

    private static void givePhonetics(String fileId, String phonetics) {
        // executeSingle gives null when nothing matches, so an unknown file id fails here with a
        // NullPointerException.
        ContentItem item = new Select().from(ContentItem.class).where("file_id = ?", fileId).executeSingle();
        // ph_spa_m holds the phonetic text the rows and the panel read; save updates the existing
        // row without adding one.
        item.ph_spa_m = phonetics;
        item.save();
    }

    private static ListView phrases(int category) {
        // Builds the same kind of intent a main menu button sends, with the category under
        // KEY_CATEGORY_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra(MainCategoriesFragment.KEY_CATEGORY_ID, category);
        return start(NavigationActivity.class, intent).findViewById(R.id.phrases_list);
    }

    /**
     * Linear search by file_id; a missing id throws an AssertionError naming it instead of handing
     * back -1.
     */
    private static int position(ListView list, String fileId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((ContentItem) list.getItemAtPosition(i)).file_id.equals(fileId)) {
                return i;
            }
        }
        throw new AssertionError(fileId + " is not listed");
    }

    /** The row as the list's adapter draws it now. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so it reflects Cache settings
        // changed after the list was first drawn.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
