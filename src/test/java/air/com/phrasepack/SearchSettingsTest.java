/*
 * Robolectric tests that drive the search, settings and People list screens through their views,
 * then check the results in the lists and in the Cache singleton. Most tests store values in Cache
 * or Constant before starting an activity, so they check what the screen reads when it opens.
 * After clicks, they read the stored values back. The helpers checked, listed and assertMatches
 * read state from a RadioGroup or a ListView. The People list is rebuilt on each listed call, so
 * it shows the settings stored at that moment.
 */
package air.com.phrasepack;

import air.com.phrasepack.activities.AboutUsActivity;
import air.com.phrasepack.activities.MainActivity;
import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.activities.SearchActivity;
import air.com.phrasepack.activities.SettingsActivity;
import air.com.phrasepack.entities.ContentItem;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Search and settings. */
public class SearchSettingsTest extends AppTestBase {

    @Test
    public void searchListsMatchesFromThreeTypedCharactersOrOnSubmit() {
        // A search runs only from three typed characters. Two characters leave the list empty.
        // After "how" has matched, typing "po" keeps the "how" matches until the query is
        // submitted, which is the true second argument of setQuery.
        SearchActivity search = start(SearchActivity.class);
        SearchView field = search.getWindow().getDecorView().findViewById(R.id.search);
        ListView list = search.findViewById(R.id.phrases_list);
        field.setQuery("ho", false);
        assertEquals(0, list.getCount());
        field.setQuery("how", false);
        assertMatches(list, "how");
        field.setQuery("po", false);
        assertMatches(list, "how");
        field.setQuery("po", true);
        assertMatches(list, "po");
        // a slot's text finds its group phrase, not the hidden slot row
        field.setQuery("coffee", true);
        assertEquals(1, list.getCount());
        assertEquals("f006", ((ContentItem) list.getItemAtPosition(0)).file_id);
    }

    @Test
    public void settingsShowStoredValuesAndStoreChanges() {
        // The values are stored before the activity starts, so the assertions below show that the
        // screen reads them when it opens.
        Cache.setFormalSettings(R.id.environment_informal);
        Cache.setScriptSettings(R.id.target_language);
        Cache.getInstance().setGender("f");
        Cache.getInstance().saveforceEng(true);
        Cache.getInstance().setAutoPlaySettings(false);
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(R.id.environment_informal, checked(settings, R.id.environment_settings));
        assertEquals(R.id.target_language, checked(settings, R.id.script_settings));
        assertEquals(R.id.gender_female, checked(settings, R.id.gender_settings));
        CheckBox forceEng = settings.findViewById(R.id.force_eng);
        CheckBox autoPlay = settings.findViewById(R.id.audio_cb);
        assertTrue(forceEng.isChecked());
        assertFalse(autoPlay.isChecked());
        // This test does not set the phonetics flag, so both phonetic controls are absent from the
        // view tree and findViewById gives null. The account button exists but is GONE.
        assertNull(settings.findViewById(R.id.show_phonetic));
        assertNull(settings.findViewById(R.id.in_phonetics));
        assertEquals(View.GONE, settings.findViewById(R.id.bt_account).getVisibility());

        // Each click is stored at once. Formality is stored as the letter "F", the script setting
        // as the clicked radio id itself, and gender as "m".
        settings.findViewById(R.id.environment_formal).performClick();
        settings.findViewById(R.id.native_language).performClick();
        settings.findViewById(R.id.gender_male).performClick();
        forceEng.performClick();
        autoPlay.performClick();
        assertEquals("F", Cache.getInstance().getFormalSettings());
        assertEquals(R.id.native_language, Cache.getInstance().getScriptSettingsId());
        assertEquals("m", Cache.getInstance().getGender());
        assertFalse(Cache.getInstance().getforceEng());
        // This reads only the latest toast, and it runs after the auto-play click, so that click
        // has not replaced the restart toast from unchecking force English.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("restart"));
        assertTrue(Cache.getInstance().getAutoPlaySettings());
    }

    @Test
    public void phoneticsControlsAndAccountShowWhenAvailable() {
        // Both flags are set before the screen starts, because the test expects the phonetic
        // controls and the account button to be visible as soon as it opens.
        Constant.hasPhonetics = true;
        Cache.getInstance().setVersionFlag(true);
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.show_phonetic).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.in_phonetics).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bt_account).getVisibility());
        // A phonetics tap is stored through the same script setting as the two script radio
        // buttons, by its own view id.
        settings.findViewById(R.id.in_phonetics).performClick();
        assertEquals(R.id.in_phonetics, Cache.getInstance().getScriptSettingsId());
    }

    @Test
    public void settingsButtonsOpenAboutRestoreAndPrivacy() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.iv_settings).performClick();
        // Settings is started from the intent that the settings icon produced, so it opens with
        // whatever that click put into the intent.
        SettingsActivity settings = start(SettingsActivity.class, next(main));
        settings.findViewById(R.id.bt_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(settings).getComponent().getClassName());
        // A second passes before the next button click, as it does between each pair of clicks in
        // this test.
        idle(1000);
        settings.findViewById(R.id.bt_restore).performClick();
        assertEquals("Checking previous purchases", ShadowToast.getTextOfLatestToast());
        // Restore shows its toast and then leads back to MainActivity. Starting that intent checks
        // that the main screen builds with its settings icon.
        Intent restore = next(settings);
        assertEquals(MainActivity.class.getName(), restore.getComponent().getClassName());
        assertNotNull(start(MainActivity.class, restore).findViewById(R.id.iv_settings));
        idle(1000);
        settings.findViewById(R.id.bt_privacy).performClick();
        idle(0); // lets ButterKnife take clicks again, also in the next test
        Intent privacy = next(settings);
        // Privacy leaves the app through a view intent. Only the scheme prefix of its data is
        // checked.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("http"));
    }

    @Test
    public void changedScriptSettingChangesPhraseRows() {
        // Choosing the target-language script must make each row show the target text.
        start(SettingsActivity.class).findViewById(R.id.target_language).performClick();
        // cId 1 is the category listed as People.
        Intent people = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("cId", 1);
        ListView list = start(NavigationActivity.class, people).findViewById(R.id.phrases_list);
        ContentItem first = (ContentItem) list.getItemAtPosition(0);
        // Passing a null convertView makes the adapter build a fresh row, so its text can be read
        // without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.getTargetText(first.main_cat), ((TextView) row.findViewById(R.id.phrase)).getText().toString());
        // Target and local text differ, so the check above cannot pass by chance.
        assertNotEquals(first.getLocalText(first.main_cat), first.getTargetText(first.main_cat));
    }

    /** On a fresh install the checked formality is the one the lists show; tapping the other one switches them. */
    @Test
    public void formalityCheckedOnAFreshInstallIsTheOneListed() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(R.id.environment_formal, checked(settings, R.id.environment_settings));
        // p003 is listed only under formal and p004 only under informal. So (true, false) before
        // the tap becomes (false, true) after it.
        assertEquals(Arrays.asList(true, false), listed("p003", "p004"));
        settings.findViewById(R.id.environment_informal).performClick();
        assertEquals(Arrays.asList(false, true), listed("p003", "p004"));
    }

    /** Whether People lists each given phrase. */
    private static List<Boolean> listed(String... fileIds) {
        // A new People activity is started on each call. It returns one answer per given id, in
        // the order given, and repeated ids give repeated answers.
        Intent people = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("cId", 1);
        ListView list = start(NavigationActivity.class, people).findViewById(R.id.phrases_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(((ContentItem) list.getItemAtPosition(i)).file_id);
        List<Boolean> result = new ArrayList<>();
        for (String fileId : fileIds) result.add(shown.contains(fileId));
        return result;
    }

    private static int checked(SettingsActivity settings, int group) {
        // This is the checked button's id, or -1 when nothing in the group is checked.
        return ((RadioGroup) settings.findViewById(group)).getCheckedRadioButtonId();
    }

    private static void assertMatches(ListView list, String query) {
        // An empty list fails first. Then each row's local text, lower-cased, must contain the
        // query. The query itself is not lower-cased, so callers pass it in lower case.
        assertTrue(list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            ContentItem item = (ContentItem) list.getItemAtPosition(i);
            assertTrue(item.getLocalText(item.main_cat).toLowerCase().contains(query));
        }
    }
}
