/*
 * Robolectric tests for the purchase dialog, unlocking through the billing result, restoring a
 * purchase at start, and the user's own phrases in category 99. Billing is steered through the
 * static IabHelper.testPurchase and testSkuDetails fields, which each test sets before the step
 * that should see them. The @After method clears those fields and the recording state that
 * AddPhrasesActivity keeps in static fields, so nothing leaks into the next test. The local
 * helpers find list rows by their phrase text, click them, and open the editor through a long
 * press on a row's panel.
 */
package air.com.phrasepack;

import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.activities.AddPhrasesActivity;
import air.com.phrasepack.activities.BasicPurchaseActivity;
import air.com.phrasepack.activities.MainActivity;
import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.billing.IabHelper;
import air.com.phrasepack.billing.Purchase;
import air.com.phrasepack.billing.SkuDetails;
import air.com.phrasepack.entities.ContentItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Purchase dialog, unlock through the billing listener, restore, and own phrases (category 99). */
public class PurchaseAndOwnPhrasesTest extends AppTestBase {

    /**
     * Used as the lookup key for row() and click(), so it must equal the row's shown phrase text
     * exactly.
     */
    private static final String LOCKED = "Nice to see you again!"; // trial 0 in category 1

    /**
     * Static fields outlive a single test, so this runs after each one to return billing to "no
     * purchase, no store price" and the recorder to its idle state.
     */
    @After
    public void resetBillingAndRecorder() throws Exception {
        IabHelper.testPurchase = null;
        IabHelper.testSkuDetails = null;
        // Field.set with a null target works only because these fields are static. mFilePath goes
        // back to null and the other two go back to an empty string.
        for (String name : new String[] {"mFilePath", "mFileName", "buttonState"}) {
            Field field = AddPhrasesActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mFilePath") ? null : "");
        }
    }

    @Test
    public void freeVersionOpensPurchaseDialogWithStoredPriceAndBuyEndsUnpaid() {
        // The stored price appears in the dialog wrapped in parentheses, so "1,99 €" is shown as
        // "(1,99 €)".
        Cache.getInstance().savePrice("1,99 €");
        MainActivity main = start(MainActivity.class);
        // In the free version, none of the three main-menu buttons is activated, and each one
        // opens the purchase dialog instead of navigating; the check on next(main) afterwards
        // confirms that no activity was started.
        for (int id : new int[] {R.id.shop, R.id.time, R.id.own}) {
            assertFalse(main.findViewById(id).isActivated());
            main.findViewById(id).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("(1,99 €)", text(dialog.findViewById(R.id.purchase_price)));
            dialog.findViewById(R.id.close).performClick();
            assertFalse(dialog.isShowing());
        }
        assertNull(next(main));

        NavigationActivity nav = start(NavigationActivity.class, category(1));
        View row = row(nav, LOCKED);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock).getVisibility());
        click(nav, LOCKED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("(1,99 €)", text(dialog.findViewById(R.id.purchase_price)));
        // With no testPurchase set, buy closes the dialog but nothing unlocks: there is no toast
        // and the lock stays visible after the looper runs.
        dialog.findViewById(R.id.purchase_button).performClick();
        assertFalse(dialog.isShowing());
        idle(0);
        assertFalse(Cache.getInstance().isFullVersion());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, row(nav, LOCKED).findViewById(R.id.lock).getVisibility());
    }

    @Test
    public void finishedPurchaseStoresFullVersionAndUnlocksAtOnce() {
        MainActivity main = start(MainActivity.class);
        NavigationActivity nav = start(NavigationActivity.class, category(1));
        // Set after both activities have started, so the purchase reaches the app through the buy
        // flow rather than through the restore check at start.
        IabHelper.testPurchase = new Purchase(BasicPurchaseActivity.SKU, 0);
        click(nav, LOCKED);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.purchase_button).performClick();
        main.findViewById(R.id.shop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.purchase_button).performClick();
        // The unlock arrives through posted work, so before idle(0) the shop button is still not
        // activated.
        assertFalse(main.findViewById(R.id.shop).isActivated());

        // Once the looper runs, one purchase updates both open activities: the three main buttons
        // become activated and the row's lock turns INVISIBLE, not GONE.
        idle(0);
        assertTrue(Cache.getInstance().isFullVersion());
        assertEquals("Thank You", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.shop, R.id.time, R.id.own}) {
            assertTrue(main.findViewById(id).isActivated());
        }
        assertEquals(View.INVISIBLE, row(nav, LOCKED).findViewById(R.id.lock).getVisibility());
    }

    @Test
    public void restoredPurchaseUnlocksOnStart() {
        // Set before any activity starts, so starting NavigationActivity finds it as an existing
        // purchase and restores it.
        IabHelper.testPurchase = new Purchase(BasicPurchaseActivity.SKU, 0);
        NavigationActivity nav = start(NavigationActivity.class, category(1));
        assertTrue(Cache.getInstance().isFullVersion());
        assertEquals("Purchase restored", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, row(nav, LOCKED).findViewById(R.id.lock).getVisibility());
        MainActivity main = start(MainActivity.class);
        assertTrue(main.findViewById(R.id.time).isActivated());
        // Only the restore toast has been shown, because MainActivity starts when the full version
        // is already stored.
        assertEquals(1, ShadowToast.shownToastCount()); // already full: no second "restored"
    }

    @Test
    public void storePriceIsStoredAndUnfinishedPurchasesUnlockNothing() {
        // The price from the store details replaces the stored price in the dialog, e.g. "(2,49
        // €)".
        IabHelper.testSkuDetails = new SkuDetails(BasicPurchaseActivity.SKU, "2,49 €");
        // Purchase state 1 counts as unfinished, so neither the restore at start nor the buy flow
        // unlocks anything, and no toast of either kind is shown.
        IabHelper.testPurchase = new Purchase(BasicPurchaseActivity.SKU, 1);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.shop).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("(2,49 €)", text(dialog.findViewById(R.id.purchase_price)));
        dialog.findViewById(R.id.purchase_button).performClick();
        idle(0);
        assertFalse(Cache.getInstance().isFullVersion());
        assertFalse(main.findViewById(R.id.shop).isActivated());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void ownPhrasesListSortedWithAddInPlaceOfSettings() throws Exception {
        // Full version is needed, otherwise the own button opens the purchase dialog instead of
        // navigating.
        IabHelper.testPurchase = new Purchase(BasicPurchaseActivity.SKU, 0);
        MainActivity main = start(MainActivity.class);
        // Inserted out of order and with mixed case; the expected order "apple", "Banana",
        // "cherry" shows that the sort ignores case.
        own("cherry", "cereza");
        own("apple", "manzana");
        own("Banana", "plátano");
        main.findViewById(R.id.own).performClick();
        Intent intent = next(main);
        // The own category is passed as the "cId" extra with value 99; the default of 0 makes a
        // missing extra fail the check.
        assertEquals(99, intent.getIntExtra("cId", 0));
        NavigationActivity nav = start(NavigationActivity.class, intent);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list(nav).getChildCount(); i++) {
            shown.add(text(list(nav).getChildAt(i).findViewById(R.id.phrase)));
        }
        assertEquals(List.of("apple", "Banana", "cherry"), shown);
        // In category 99, the add item is visible and the settings item is hidden.
        assertTrue(shadowOf(nav).getOptionsMenu().findItem(R.id.action_add).isVisible());
        assertFalse(shadowOf(nav).getOptionsMenu().findItem(R.id.action_settings).isVisible());
        shadowOf(nav).clickMenuItem(R.id.action_add);
        assertEquals(AddPhrasesActivity.class.getName(), next(nav).getComponent().getClassName());
    }

    @Test
    public void addSavesOwnPhraseWithRecording() throws Exception {
        // Turns on phonetics before the activity starts, so the phonetics field is filled and
        // saved.
        Constant.hasPhonetics = true;
        AddPhrasesActivity add = start(AddPhrasesActivity.class);
        type(add, R.id.et_native, "Good night");
        type(add, R.id.et_target, "Buenas noches");
        type(add, R.id.et_target_phonetics, "BWEH-nahs NOH-chehs");
        View record = add.findViewById(R.id.button_record);
        // The record button cycles through three states: the first press starts the recorder, the
        // second releases it, and the third plays the take through mPlayer.
        press(record);
        MediaRecorder recorder = (MediaRecorder) field(add, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        press(record);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        press(record);
        MediaPlayer player = (MediaPlayer) field(add, "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        press(add.findViewById(R.id.button_save));
        assertTrue(add.isFinishing());

        ContentItem item = ownRows().get(0);
        assertEquals("Good night", item.getLocalText(99));
        assertEquals("Buenas noches", item.getTargetText(99));
        assertEquals("BWEH-nahs NOH-chehs", item.getTargetPhonetic(99));
        // Phrases added with a recording get a file_id that starts with "own_".
        assertTrue(item.file_id.startsWith("own_"));

        // a phrase added without a recording gets none (not the last one's)
        AddPhrasesActivity second = start(AddPhrasesActivity.class);
        type(second, R.id.et_native, "Thanks");
        press(second.findViewById(R.id.button_save));
        // An empty string rather than null is stored as the file_id of a phrase saved without a
        // recording.
        assertEquals("", ownRows().get(1).file_id);

        // leaving while recording ends and frees the recorder; back, a tap stops and the next plays
        ActivityController<AddPhrasesActivity> third = Robolectric.buildActivity(AddPhrasesActivity.class).setup();
        press(third.get().findViewById(R.id.button_record));
        recorder = (MediaRecorder) field(third.get(), "mRecorder");
        // Pausing and stopping the activity while it is recording leaves the recorder released.
        third.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        third.restart().resume();
        press(third.get().findViewById(R.id.button_record));
        press(third.get().findViewById(R.id.button_record));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(third.get(), "mPlayer")).getState());
    }

    @Test
    public void longPressOnOwnPanelEditsSaveReplacesDeleteRemoves() throws Exception {
        // Full version makes category 1 unlocked, so clicking "Hello" works without opening the
        // dialog.
        IabHelper.testPurchase = new Purchase(BasicPurchaseActivity.SKU, 0);
        NavigationActivity shipped = start(NavigationActivity.class, category(1));
        click(shipped, "Hello");
        // A long press on a panel in a shipped category starts no activity, so only own phrases
        // can be edited.
        panel(shipped, "Hello").performLongClick();
        assertNull(next(shipped));

        // Builds the file_id from the native text, here "own_" + "Good night".hashCode().
        own("Good night", "Buenas noches");
        NavigationActivity nav = start(NavigationActivity.class, category(99));
        AddPhrasesActivity add = start(AddPhrasesActivity.class, editIntent(nav, "Good night"));
        assertEquals("Buenas noches", text(add.findViewById(R.id.et_target)));
        // Opened from the edit intent, the form is filled with the stored phrase and shows the
        // delete button.
        assertEquals(View.VISIBLE, add.findViewById(R.id.button_delete).getVisibility());
        type(add, R.id.et_native, "Sleep well");
        press(add.findViewById(R.id.button_save));
        List<ContentItem> rows = ownRows();
        // Saving an edit replaces the row instead of adding one, so the count stays at 1.
        assertEquals(1, rows.size());
        assertEquals("Sleep well", rows.get(0).getLocalText(99));
        // The id is still derived from the old text "Good night" and not from "Sleep well", which
        // ties the row to its original recording file.
        assertEquals("own_" + "Good night".hashCode(), rows.get(0).file_id); // keeps its recording

        // Started again so that the list shows the edited text that editIntent searches for.
        nav = start(NavigationActivity.class, category(99));
        add = start(AddPhrasesActivity.class, editIntent(nav, "Sleep well"));
        press(add.findViewById(R.id.button_delete));
        assertTrue(add.isFinishing());
        assertTrue(ownRows().isEmpty());
    }

    // --- helpers ---

    private static Intent category(int id) {
        // The "cId" extra picks which category NavigationActivity lists.
        return new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("cId", id);
    }

    private static void own(String nativeText, String target) throws Exception {
        ownPhrase("own_" + nativeText.hashCode(), nativeText, target, null);
    }

    private static List<ContentItem> ownRows() {
        // Selects every row stored under main category 99, the own phrases.
        return new Select().from(ContentItem.class).where("main_cat = ?", 99).execute();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.phrases_list);
    }

    /**
     * Looks only at the list's child views, which are the rows currently laid out, and throws an
     * AssertionError naming the phrase when no row matches.
     */
    private static View row(Activity activity, String phrase) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (phrase.equals(text(list.getChildAt(i).findViewById(R.id.phrase)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + phrase);
    }

    private static void click(Activity activity, String phrase) {
        ListView list = list(activity);
        View row = row(activity, phrase);
        // The row's adapter position is passed both as the position and as the id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle(0);
    }

    private static View panel(Activity activity, String phrase) {
        return row(activity, phrase).findViewById(R.id.phrases_container);
    }

    /**
     * Clicks the row before the long press and asserts that the long press was handled and that it
     * targets AddPhrasesActivity.
     */
    private static Intent editIntent(Activity nav, String phrase) {
        click(nav, phrase);
        assertTrue(panel(nav, phrase).performLongClick());
        Intent intent = next(nav);
        assertEquals(AddPhrasesActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A ButterKnife click: the debouncer re-arms only once the looper runs. */
    private static void press(View view) {
        // Without this leading idle, a second press right after another one would be dropped by
        // the debouncer.
        idle(0);
        view.performClick();
        idle(0);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
