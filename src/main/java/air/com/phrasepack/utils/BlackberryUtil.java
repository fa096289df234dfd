/*
 * Tells whether the device reports the os.name system property "qnx" and has a default display
 * under 800 pixels tall; both must hold for isBBQModel to return true.
 */
package air.com.phrasepack.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class BlackberryUtil {

    public static boolean isBBQModel(Context mContext) {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int height = Math.round(outMetrics.heightPixels);

            return "qnx".equals(System.getProperty("os.name")) && height < 800;
    }


}
