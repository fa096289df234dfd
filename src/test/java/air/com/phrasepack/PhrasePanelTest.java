/*
 * Exercises the opened phrase panel: each test opens a NavigationActivity for a category, taps a
 * row with openRow, then clicks the panel's buttons or waits for the slot popup, and asserts on
 * texts, drawable ids, the clipboard, toasts, started intents and the media player shadow. A group
 * phrase shows a bracketed slot in its native text and ___ in its target text; picking a choice
 * from the popup rewrites native, target and phonetic texts, and in the phonetics the slot is
 * marked by @@@. The popup and playback partly run on real time, so waitForPopup mixes
 * Thread.sleep with looper idling. AssetsUtil keeps its players in static fields, which
 * resetPlayers clears after every test.
 */
package air.com.phrasepack;

import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.activities.FavoriteActivity;
import air.com.phrasepack.activities.FullScreenActivity;
import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.utils.AssetsUtil;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Group-phrase slots, favourites, full screen and copy, play and own recordings. */
public class PhrasePanelTest extends AppTestBase {

    @After
    public void resetPlayers() throws Exception {
        // Both players live in AssetsUtil's private static fields, so they are nulled by
        // reflection after each test to keep one test's player from reaching the next.
        for (String name : new String[] {"mPlayer", "mediaPlayer"}) {
            Field field = AssetsUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void groupPhraseSlotPopupFillsTheThreeTexts() throws Exception {
        // Phonetics for f006, with @@@ where the slot goes, and for f008, which supplies the "a
        // coffee" choice, so the phonetic text can be checked after picking.
        setPhonetics("f006", "kee-SYEH-rah @@@, por fah-BOHR");
        setPhonetics("f008", "oon kah-FEH");
        ListView list = phrases(3);
        int pos = position(list, "f006");
        // The collapsed row shows the slot name in brackets as it is stored.
        assertEquals("I would like [drink], please.", text(list.getAdapter().getView(pos, null, list), R.id.phrase));

        View panel = openRow(list, "f006");
        assertEquals("I would like [drink], please.", text(panel, R.id.nativeText));
        assertEquals("Quisiera ___, por favor.", text(panel, R.id.targetText));
        // The popup must offer these choices in this order; choices also asserts that it is
        // showing.
        assertEquals(List.of("some water", "a coffee", "a beer"), choices(waitForPopup()));

        // Picking fills the slot in all three texts; in the phonetics @@@ is replaced by f008's
        // phonetics, so "kee-SYEH-rah @@@, por fah-BOHR" becomes "kee-SYEH-rah oon kah-FEH, por
        // fah-BOHR", and the popup then closes.
        pick(waitForPopup(), "a coffee");
        assertEquals("I would like a coffee, please.", text(panel, R.id.nativeText));
        assertEquals("Quisiera un café, por favor.", text(panel, R.id.targetText));
        assertEquals("kee-SYEH-rah oon kah-FEH, por fah-BOHR", text(panel, R.id.targetTextPhonetic));
        assertFalse(waitForPopup().isShowing());

        // opened again, it plays and opens without the slot picked before
        openRow(list, "f010");
        // f010 is opened in between so that f006 is opened again rather than still being open; the
        // full screen intent is read from the application's shadow.
        openRow(list, "f006").findViewById(R.id.open).performClick();
        assertEquals("", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sub"));
    }

    @Test
    public void slotWithoutContentSubItemsOffersSpecificItems() throws Exception {
        // Here the choices come from specific items rather than content sub items, and picking one
        // fills the native and target texts all the same.
        ListView list = phrases(2);
        View panel = openRow(list, "t002");
        PopupWindow popup = waitForPopup();
        assertEquals(List.of("the train station", "the airport", "the beach"), choices(popup));
        pick(popup, "the airport");
        assertEquals("Where is the airport?", text(panel, R.id.nativeText));
        assertEquals("¿Dónde está el aeropuerto?", text(panel, R.id.targetText));
    }

    @Test
    public void starTogglesFavouriteAndFavoriteActivityListsIt() {
        // With autoplay off, openRow starts no playback in this test.
        Cache.getInstance().setAutoPlaySettings(false);
        ListView list = phrases(1);
        View panel = openRow(list, "p001");
        // The favourites set stores database ids, so the row's getId is the value that must appear
        // in it.
        long id = ((ContentItem) list.getItemAtPosition(position(list, "p001"))).getId();

        // The first click adds the id and switches the star to icon_fav_norm; the second click
        // below removes it and switches back to icon_not_fav.
        panel.findViewById(R.id.favs).performClick();
        assertEquals(List.of(id), new ArrayList<>(Cache.getInstance().getFavoritesIds()));
        assertEquals(R.drawable.icon_fav_norm, icon(panel, R.id.favs));
        // recreate rebuilds the activity as a rotation would; afterwards the list must still show
        // the one favourite, with standard navigation instead of a category drop-down.
        ActivityController<FavoriteActivity> favourites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        favourites.recreate(); // a rotation
        idle(0);
        ListView favs = favourites.get().findViewById(R.id.phrases_list);
        assertEquals(1, favs.getCount());
        assertEquals("p001", ((ContentItem) favs.getItemAtPosition(0)).file_id);
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, favourites.get().getActionBar().getNavigationMode());

        panel.findViewById(R.id.favs).performClick();
        assertTrue(Cache.getInstance().getFavoritesIds().isEmpty());
        assertEquals(R.drawable.icon_not_fav, icon(panel, R.id.favs));
        // With no favourites left the list is empty and the empty-state text is visible.
        FavoriteActivity empty = start(FavoriteActivity.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.phrases_list)).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.listEmptyTextView).getVisibility());
    }

    @Test
    public void openButtonShowsFullScreenAndCopiesWithPhonetics() {
        Cache.getInstance().setAutoPlaySettings(false);
        // Turns phonetics on for this test only; resetStatics sets it back to false.
        Constant.hasPhonetics = true;
        setPhonetics("p001", "OH-lah");
        NavigationActivity nav = start(NavigationActivity.class, category(1));
        View panel = openRow(nav.findViewById(R.id.phrases_list), "p001");
        // The open button starts FullScreenActivity, read from the navigation activity's started
        // intents.
        panel.findViewById(R.id.open).performClick();
        Intent intent = next(nav);
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());

        FullScreenActivity full = start(FullScreenActivity.class, intent);
        View screen = full.findViewById(android.R.id.content);
        assertEquals("Hola", text(screen, R.id.targetText));
        assertEquals("OH-lah", text(screen, R.id.targetTextPhonetic));
        assertEquals("Hello", text(screen, R.id.localText));
        // The turn button copies the target, the phonetics in brackets and the native text:
        // "Hola", "OH-lah" and "Hello" give "Hola [OH-lah] - Hello", followed by the
        // copied_clipboard toast.
        full.findViewById(R.id.turn).performClick();
        assertEquals("Hola [OH-lah] - Hello", clipboard());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyWithoutPhoneticsLeavesBracketsOutAndHidesThem() {
        // The intent is built by hand with every extra the activity reads and an empty targetF;
        // hasPhonetics is false from resetStatics, so the phonetic line is invisible and the copy
        // has no brackets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("target", "Hola")
                .putExtra("targetF", "").putExtra("native", "Hello").putExtra("sub", "")
                .putExtra("fid", "p001").putExtra("isGroup", false).putExtra("category_id", "1");
        FullScreenActivity full = start(FullScreenActivity.class, intent);
        assertEquals(View.INVISIBLE, full.findViewById(R.id.targetTextPhonetic).getVisibility());
        full.findViewById(R.id.turn).performClick();
        assertEquals("Hola - Hello", clipboard());
    }

    @Test
    public void playAndAutoplayEndWithPlayIconNormal() {
        // openRow idles only 100 ms, so autoplay is still playing when the icon is first read.
        ListView list = phrases(1);
        View panel = openRow(list, "p001"); // autoplay is on by default
        assertEquals(R.drawable.icon_play_active, icon(panel, R.id.play));
        // 2000 ms exceeds the 500 ms media duration from resetStatics, so playback has completed
        // and the icon is back to normal.
        idle(2000);
        assertEquals(R.drawable.icon_play_norm, icon(panel, R.id.play));

        // A manual play click takes the same path from active back to normal.
        panel.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.icon_play_active, icon(panel, R.id.play));
        idle(2000);
        assertEquals(R.drawable.icon_play_norm, icon(panel, R.id.play));
    }

    @Test
    public void ownRecordingPlaysFromFilesDirectory() throws Exception {
        // ownPhrase saves own7 in category 99 and writes the bytes to own7.mp4 in the files
        // directory.
        ownPhrase("own7", "See you", "Hasta luego", new byte[] {0, 0, 0, 24});
        File recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own7.mp4");

        View panel = openRow(phrases(99), "own7");
        // The playing player is read from AssetsUtil's private static mPlayer; its data source
        // must be the recording's absolute path and it must be in the STARTED state.
        Field field = AssetsUtil.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field.get(null));
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        idle(2000);
        assertEquals(R.drawable.icon_play_norm, icon(panel, R.id.play));
    }

    private static Intent category(int id) {
        // The category goes under the literal key "cId".
        return new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("cId", id);
    }

    private static ListView phrases(int id) {
        return start(NavigationActivity.class, category(id)).findViewById(R.id.phrases_list);
    }

    private static int position(ListView list, String fileId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((ContentItem) list.getItemAtPosition(i)).file_id.equals(fileId)) {
                return i;
            }
        }
        throw new AssertionError(fileId + " is not listed");
    }

    /** Taps the row and returns its opened panel as laid out in the list. */
    private static View openRow(ListView list, String fileId) {
        // setSelection brings the row into view first, so subtracting the first visible position
        // from pos gives its index among the list's children.
        int pos = position(list, fileId);
        list.setSelection(pos);
        idle(0);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(100); // shorter than the 500 ms the stand-in player plays
        // The panel is found as the first child with a shown targetText, rather than by position,
        // since opening a row changes what the children hold.
        for (int i = 0; i < list.getChildCount(); i++) {
            View target = list.getChildAt(i).findViewById(R.id.targetText);
            if (target != null && target.isShown()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no panel opened for " + fileId);
    }

    /** The popup comes after the opening animation and two real 250 ms timers. */
    private static PopupWindow waitForPopup() throws InterruptedException {
        // Three rounds of a 400 ms real sleep and 300 ms of looper time; getLatestPopupWindow
        // returns the last popup made, so after a pick it is the same popup, now closed.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(400);
            idle(300);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("slot popup", popup);
        return popup;
    }

    private static List<TextView> rows(PopupWindow popup) {
        // Each child of tracks is one choice row, and its tv_title holds the choice's text.
        ViewGroup tracks = popup.getContentView().findViewById(R.id.tracks);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < tracks.getChildCount(); i++) {
            titles.add(tracks.getChildAt(i).findViewById(R.id.tv_title));
        }
        return titles;
    }

    private static List<String> choices(PopupWindow popup) {
        assertTrue(popup.isShowing());
        List<String> texts = new ArrayList<>();
        for (TextView title : rows(popup)) {
            texts.add(title.getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the first title equal to the choice and idles so the panel updates; a choice that is
     * not offered fails the test.
     */
    private static void pick(PopupWindow popup, String choice) {
        for (TextView title : rows(popup)) {
            if (title.getText().toString().equals(choice)) {
                title.performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError(choice + " is not offered");
    }

    private static void setPhonetics(String fileId, String phonetics) {
        ContentItem item = new Select().from(ContentItem.class).where("file_id = ?", fileId).executeSingle();
        item.ph_spa_m = phonetics;
        item.save();
    }

    private static int icon(View panel, int id) {
        // getCreatedFromResId gives the resource the drawable was made from, so icons are compared
        // by R.drawable id.
        return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, and fails with an exception if nothing was
        // copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
