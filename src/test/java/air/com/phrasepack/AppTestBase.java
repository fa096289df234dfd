package air.com.phrasepack;

import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.MainCategoriesFragment;
import air.com.phrasepack.fragments.PhrasesFragment;
import air.com.phrasepack.fragments.QuizFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: resets the statics that outlive a test in one sandbox, stands in the
 * device's media player and offers small helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetStatics() throws Exception {
        Application.isTablet = false;
        Constant.hasPhonetics = false;
        for (Class<?> type : new Class<?>[] {MainCategoriesFragment.class, PhrasesFragment.class, QuizFragment.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Lets ButterKnife's static debouncing re-arm, so the next test's first click is not dropped. */
    @After
    public void settle() {
        idle(0);
    }

    /** Runs the main looper's due tasks, advancing its clock by the given milliseconds. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** The next activity the given one started, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saves an own phrase (category 99) as AddPhrasesActivity does, with its recording when one is given. */
    protected static ContentItem ownPhrase(String fileId, String nativeText, String target, byte[] recording)
            throws Exception {
        ContentItem item = new ContentItem();
        item.file_id = fileId;
        item.own_native = nativeText;
        item.own_target = target;
        item.locale = "common";
        item.formal = "c";
        item.subfield_key = "none";
        item.main_cat = 99;
        item.show_key = 1;
        item.trial = 1;
        item.save();
        if (recording != null) {
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), fileId + ".mp4").toPath(), recording);
        }
        return item;
    }
}
