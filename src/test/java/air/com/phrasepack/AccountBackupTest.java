/*
 * Runs AccountActivity's account and backup flows against an AccountServer on a loopback port.
 * Before each test WebManager.HOST is switched to that server. After each test every opened
 * AccountActivity is torn down, the server is stopped and the host restored. The helpers open the
 * account screen through settings, fill fields, click and then poll until an expected toast
 * appears, because replies arrive on another thread. Outcomes are read from toasts, view
 * visibility, the device key in Cache and the next started activity.
 */
package air.com.phrasepack;

import air.com.phrasepack.activeandroid.query.Delete;
import air.com.phrasepack.activities.AccountActivity;
import air.com.phrasepack.activities.MainActivity;
import air.com.phrasepack.activities.SettingsActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.stubs.server.AccountServer;
import air.com.phrasepack.utils.WebManager;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Account (sign up, sign in, forgot password, log out) and backup/restore against the loopback stand-in server. */
public class AccountBackupTest extends AppTestBase {

    /**
     * The host in force before any test. stopServer puts it back so later tests in the same
     * process see the usual value.
     */
    private static final String HOST = WebManager.HOST;
    /**
     * Every controller built by open(), so that each activity can be paused, stopped and destroyed
     * after the test.
     */
    private final List<ActivityController<AccountActivity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        WebManager.HOST = "http://127.0.0.1:" + AccountServer.start(0);
        // Set before any screen opens; open() then expects the account button in settings to be
        // visible.
        Cache.getInstance().setVersionFlag(true);
    }

    @After
    public void stopServer() {
        for (ActivityController<AccountActivity> c : opened) c.pause().stop().destroy(); // leaves the EventBus
        AccountServer.stop();
        WebManager.HOST = HOST;
    }

    /**
     * Signing up stores a key and returns to MainActivity. Once the key is blanked, signing in
     * with the same credentials must store a new key that differs from the first.
     */
    @Test
    public void signUpThenSignInStoreTheKeyShowLogoutToastAndMainMenu() throws Exception {
        AccountActivity account = signUp("ann", "ann@x.org", "secret1");
        String key = Cache.getInstance().getDeviceKey();
        assertEquals(text(R.string.account_signed_up), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, account.findViewById(R.id.button_logout).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.button_show_login).getVisibility());
        assertEquals(MainActivity.class.getName(), next(account).getComponent().getClassName());

        Cache.getInstance().saveDeviceKey("");
        account = open();
        account.findViewById(R.id.button_show_login).performClick();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_signin).getVisibility());
        signIn(account, "ann@x.org", "secret1", text(R.string.successfully_logged_in));
        assertFalse(Cache.getInstance().getDeviceKey().isEmpty());
        assertNotEquals(key, Cache.getInstance().getDeviceKey());
        assertEquals(View.VISIBLE, account.findViewById(R.id.button_logout).getVisibility());
        assertEquals(MainActivity.class.getName(), next(account).getComponent().getClassName());
    }

    /**
     * One account is created first so that the duplicate email case has something to clash with.
     * Every refused attempt must leave the key empty and start no screen.
     */
    @Test
    public void serverErrorsShowTheirMappedMessagesAndEmptyFieldsAreRefused() throws Exception {
        AccountActivity account = signUp("ann", "ann@x.org", "secret1");
        next(account);
        Cache.getInstance().saveDeviceKey("");
        signUpForm(account, "bob", "ann@x.org", "secret1", text(R.string.error_email_already_exists));
        signUpForm(account, "bob", "bob-at-x", "secret1", text(R.string.error_email_format));
        signUpForm(account, "bob", "bob@x.org", "123", text(R.string.error_password_invalid));
        signUpForm(account, "b234567890123456789012345678901", "bob@x.org", "secret1", text(R.string.error_username_too_long));
        // Whitespace-only input counts as an empty field, and the expected message here is a
        // literal rather than a resource string.
        signUpForm(account, "   ", "bob@x.org", "secret1", "All fields required");
        signIn(account, "ann@x.org", "wrong11", text(R.string.error_password_wrong));
        signIn(account, "nobody@x.org", "secret1", text(R.string.error_email_not_found));
        signIn(account, "ann@x.org", "", "All fields required");
        assertEquals("", Cache.getInstance().getDeviceKey());
        assertNull(next(account));

        AccountServer.stop(); // network failure: code -101
        // With the server stopped the request cannot connect, and the sign-in spinner must be
        // hidden again afterwards.
        signIn(account, "ann@x.org", "secret1", "no internet");
        assertEquals(View.INVISIBLE, account.findViewById(R.id.progress_signin).getVisibility());
    }

    /**
     * An unknown email leaves the stored key untouched. A known email clears it, shows the login
     * button and returns to MainActivity.
     */
    @Test
    public void forgotPasswordClearsTheKeyAndUnknownEmailShowsItsMessage() throws Exception {
        AccountActivity account = signUp("ann", "ann@x.org", "secret1");
        next(account);
        field(account, R.id.edittext_signin_email, "nobody@x.org");
        clickAndWait(account, R.id.textview_forgot_password, text(R.string.error_email_not_found));
        assertFalse(Cache.getInstance().getDeviceKey().isEmpty());

        field(account, R.id.edittext_signin_email, "ann@x.org");
        clickAndWait(account, R.id.textview_forgot_password, text(R.string.account_password_resent));
        assertEquals("", Cache.getInstance().getDeviceKey());
        assertEquals(View.VISIBLE, account.findViewById(R.id.button_show_login).getVisibility());
        assertEquals(MainActivity.class.getName(), next(account).getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheKeyAndShowsLoginAndSignUpAgain() throws Exception {
        AccountActivity account = signUp("ann", "ann@x.org", "secret1");
        next(account);
        clickAndWait(account, R.id.button_logout, text(R.string.account_logout));
        assertEquals("", Cache.getInstance().getDeviceKey());
        assertEquals(View.GONE, account.findViewById(R.id.button_logout).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.button_show_login).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.button_show_new_account).getVisibility());
        assertEquals(MainActivity.class.getName(), next(account).getComponent().getClassName());
    }

    /**
     * The first backup runs with no own phrases and must be refused. After one favourite own
     * phrase with a three-byte recording, exactly one own_phrases_spa_*.zip must appear in the
     * files directory, holding the recording and the JSON.
     */
    @Test
    public void backupUploadsOwnPhrasesAndRecordingsAsOneZipOrSaysThereAreNone() throws Exception {
        signUp("ann", "ann@x.org", "secret1");
        AccountActivity account = open();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_backup_menu).getVisibility());
        clickAndWait(account, R.id.bt_backup, "There are no own phrases to be backed up");

        favouriteOwnPhrase("own_a1", "hello", "hola", new byte[] {1, 2, 3});
        clickAndWait(account, R.id.bt_backup, "Backup successfully uploaded.");
        File[] zips = files().listFiles((dir, name) -> name.startsWith("own_phrases_spa_") && name.endsWith(".zip"));
        assertEquals(1, zips.length);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
        }
        // The names are sorted so the check does not depend on the order of entries in the zip.
        Collections.sort(names);
        assertEquals(List.of("own_a1.mp4", "own_phrases.json"), names);
    }

    /**
     * A restore before any backup reports none. After a backup, the phrase rows (main_cat 99) and
     * both files are deleted, so the restore has to rebuild them from the server's copy.
     */
    @Test
    public void restoreBringsTheLatestBackupBackImportedOnce() throws Exception {
        signUp("ann", "ann@x.org", "secret1");
        AccountActivity account = open();
        clickAndWait(account, R.id.bt_restore, "No backup available");

        favouriteOwnPhrase("own_a1", "hello", "hola", new byte[] {1, 2, 3});
        clickAndWait(account, R.id.bt_backup, "Backup successfully uploaded.");
        new Delete().from(ContentItem.class).where("main_cat = ?", 99).execute();
        new File(files(), "own_a1.mp4").delete();
        new File(files(), "own_phrases.json").delete();
        clickAndWait(account, R.id.bt_restore, "1 own phrases restored");
        List<ContentItem> own = ContentItem.getList(99);
        assertEquals(1, own.size());
        ContentItem back = own.get(0);
        // favouriteOwnPhrase takes the native text before the target, so "hello" lands in
        // own_native and "hola" in own_target.
        assertEquals("own_a1 hola hello o-la true", back.file_id + " " + back.own_target + " "
                + back.own_native + " " + back.own_phonetics + " " + back.isFavorite);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(files(), "own_a1.mp4").toPath()));

        // a newer backup replaces the first: the restore reads it, not the earlier download
        favouriteOwnPhrase("own_b2", "bye", "adios", new byte[] {4});
        clickAndWait(account, R.id.bt_backup, "Backup successfully uploaded.");
        new Delete().from(ContentItem.class).where("file_id = ?", "own_b2").execute();
        // Only own_b2's row was deleted, yet the count is 2, because it covers every phrase in the
        // newer backup. The second restore must not add duplicates, as the final list shows.
        clickAndWait(account, R.id.bt_restore, "2 own phrases restored");
        clickAndWait(account, R.id.bt_restore, "2 own phrases restored");
        List<String> restored = new ArrayList<>();
        for (ContentItem item : ContentItem.getList(99)) restored.add(item.file_id);
        Collections.sort(restored);
        assertEquals(List.of("own_a1", "own_b2"), restored);
    }

    // --- helpers ---

    /** Opens AccountActivity the way the user does: settings (full version) → account. */
    private AccountActivity open() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bt_account).getVisibility());
        settings.findViewById(R.id.bt_account).performClick();
        Intent intent = next(settings);
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        opened.add(c);
        // Runs pending main-looper work so the screen has finished starting before the test
        // touches it.
        idle(0);
        return c.get();
    }

    private AccountActivity signUp(String name, String email, String password) throws Exception {
        AccountActivity account = open();
        account.findViewById(R.id.button_show_new_account).performClick();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_signup).getVisibility());
        // The sign-up form must be visible before it is filled. Success is judged by both the
        // toast and a non-empty stored key.
        signUpForm(account, name, email, password, text(R.string.account_signed_up));
        assertFalse(Cache.getInstance().getDeviceKey().isEmpty());
        return account;
    }

    private void signUpForm(AccountActivity a, String name, String email, String password, String toast) throws Exception {
        field(a, R.id.edittext_signup_username, name);
        field(a, R.id.edittext_signup_email, email);
        field(a, R.id.edittext_signup_password, password);
        clickAndWait(a, R.id.button_ok_signup, toast);
    }

    private void signIn(AccountActivity a, String email, String password, String toast) throws Exception {
        field(a, R.id.edittext_signin_email, email);
        field(a, R.id.edittext_signin_password, password);
        clickAndWait(a, R.id.button_signin, toast);
    }

    private static void field(AccountActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Clicks, then sleeps briefly and idles the main looper until the toast shows (replies come from another thread). */
    private static void clickAndWait(AccountActivity a, int id, String toast) throws Exception {
        idle(0); // lets the debouncing click listener accept the click
        // Clearing toasts first keeps an identical toast from an earlier click from ending the
        // wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // At most 250 polls of 20 ms, about five seconds; if the toast never appears, the final
        // assert reports the last toast shown.
        for (int i = 0; i < 250 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves an own phrase with the phonetics "o-la" and the favourite flag set, using the
     * recording bytes passed to ownPhrase; the restore test checks that these values come back.
     */
    private static void favouriteOwnPhrase(String fileId, String nativeText, String target, byte[] recording) throws Exception {
        ContentItem p = ownPhrase(fileId, nativeText, target, recording);
        p.own_phonetics = "o-la";
        p.isFavorite = true;
        p.active_spa = 1;
        p.save();
    }

    /**
     * The app's files directory, where the backup zip is written and where a restore unpacks the
     * recording and the JSON.
     */
    private static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Toasts are compared against the app's resource strings by value.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
