/*
 * Saves PNG captures of a view to external storage and steps the shared currentLocale field.
 * makeShot waits two seconds on a one-off Timer thread and then calls makeShotNow, which reads the
 * view's drawing cache and writes it under Pictures. changeLocale moves currentLocale from en to
 * ru to de to fr; at fr it clears Application.makeScreenshots instead of moving on.
 */
package air.com.phrasepack.utils;

import air.com.phrasepack.Application;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenshotUtil {

    public static String currentLocale = "en";

    public static void makeShotNow(final View shotView, String fileName) {
        Log.d("SSHOTS", "now " + fileName);
        shotView.setDrawingCacheEnabled(true);
        // Enabling the drawing cache first lets getDrawingCache return a bitmap of what the view
        // currently shows.
        Bitmap bitmap = shotView.getDrawingCache();

        // The native ISO code and the given name go into the file name; for example, with
        // NATIVE_ISO "de" and fileName "home" the file is Pictures/spa-de-home.png under the
        // external storage root.
        final String filePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/spa-"+ Application.NATIVE_ISO+"-" + fileName + ".png";

        File imagePath = new File(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            air.com.phrasepack.activeandroid.util.Log.e("SSHOTS", e.getMessage(), e);
        } catch (IOException e) {
            air.com.phrasepack.activeandroid.util.Log.e("SSHOTS", e.getMessage(), e);
        }

    }
    public static void makeShot(final View shotView, final String fileName) {
        Log.d("SSHOTS", "before");
        final Timer time = new Timer();
        time.schedule(new TimerTask() {
            @Override
            public void run() {
                makeShotNow(shotView,fileName);
                // Cancelling after the single run stops the timer's background thread, so each
                // call to makeShot leaves no thread running.
                time.cancel();
            }
        }, 2000);
    }






    public static void changeLocale(){
        if (currentLocale == "en"){
            currentLocale = "ru";
        } else if (currentLocale == "ru"){
            currentLocale = "de";
        } else if (currentLocale == "de"){
            currentLocale = "fr";
        } else if (currentLocale == "fr"){
            // currentLocale stays "fr" after this, so any later call clears the flag again.
            Application.makeScreenshots = false;
        }
    }
}
