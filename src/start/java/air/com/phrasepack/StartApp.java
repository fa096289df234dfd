/*
 * Runs the app end to end under Robolectric. It points WebManager at a local AccountServer,
 * resolves the launcher activity and then follows the chain of started activities, up to ten of
 * them. The only state carried from one pass to the next is the next intent. The server is stopped
 * in the finally block, even when a screen throws.
 */
package air.com.phrasepack;

import air.com.phrasepack.stubs.server.AccountServer;
import air.com.phrasepack.utils.WebManager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host here, Robolectric. From the manifest's launcher it creates the
 * Application and the launcher activity, lets time pass, follows each screen that a screen starts and
 * saves every screen it reaches as a PNG under target/screens, printing the path and the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's media player stands behind this provider: every source plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The port returned by AccountServer.start(0) is built into the host, so the app's calls
        // through WebManager.HOST reach the local server.
        WebManager.HOST = "http://127.0.0.1:" + AccountServer.start(0);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            // found.get(0) takes the first launcher match. If there is no launcher activity, it
            // throws before anything is drawn.
            Intent next = launch.setClassName(RuntimeEnvironment.getApplication(),
                    found.get(0).activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int n = 1; next != null && n <= 10; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                next = null;
                // Each 100 ms step advances the main looper's clock and also sleeps in real time,
                // so work on background threads can finish. After 40 steps with no new start, next
                // stays null and the outer loop ends once this screen is saved.
                for (int waited = 0; next == null && waited < 4000; waited += 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    Thread.sleep(100);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                save(activity, new File(dir, n + "_" + type.getSimpleName() + ".png"));
            }
        } finally {
            AccountServer.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // A root that has not been laid out yet has a width or height of 0, which createBitmap
        // rejects; hence the floor of one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
        System.out.println("  texts: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
