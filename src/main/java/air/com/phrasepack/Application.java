/*
 * Sets up app-wide state when the process starts: it derives NATIVE_ISO from the device language,
 * initializes ActiveAndroid, imports the shipped content when needed, and then hands this
 * application to Cache, WebManager and AppRater. ActiveAndroid must be initialized before the
 * empty-table query runs, and onTerminate disposes it.
 */
package air.com.phrasepack;

import air.com.phrasepack.activeandroid.ActiveAndroid;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.entities.Category;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.entities.SpecificItem;
import air.com.phrasepack.utils.AppRater;
import air.com.phrasepack.utils.AssetsUtil;
import air.com.phrasepack.utils.WebManager;

import java.util.Locale;

public class Application extends android.app.Application {
    public static boolean isTablet;
    public static String  NATIVE_ISO;

    public static boolean makeScreenshots = false;
	public static int blob = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		NATIVE_ISO = AssetsUtil.getLanguageKeyForItems(Locale.getDefault().getLanguage());

		ActiveAndroid.initialize(this);
		// The shipped content is imported on the first run only, while its table is still empty.
		if (new Select().from(ContentItem.class).executeSingle() == null) {
			ContentItem.parse(this);
			SpecificItem.parse(this);
			Category.parse(this);
		}
		// Cache accessors read preferences through the application stored here, so any Cache
		// getter or setter called before this line would dereference null.
		Cache.init(this);
		WebManager.init(this);
		AppRater.init(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}
}
