/*
 * Counts app launches per installed version in a private SharedPreferences file and decides when
 * the rate feature should be offered. The host calls init with the Application first, because
 * every preference read and package lookup goes through that stored reference. performRateSettings
 * runs once per launch: it records the version code, resets the rate state after an update and
 * raises the counter. handleRate then compares the stored counter and flags with two fixed
 * thresholds and tells the registered RateActionListener whether rating is enabled or disabled.
 * setRateDisabled writes the flag that makes later handleRate calls report disabled.
 */
package air.com.phrasepack.utils;

import air.com.phrasepack.Cache;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * AppRater handles the rate feature
 *
 * */
public class AppRater {

	/**
	 * Name of the preferences file used by every read and write below; the static block assigns it
	 * after Cache is touched.
	 */
	private static final String SHARED_NAME;

	static {
		// Cache is set up together with this class
		Cache.getInstance();
		SHARED_NAME = "phrasepack";
	}

	private static final String PLAY_MARKET_URI = "market://details?id=";
	private static final String KEY_IS_NEW_VERSION_LAUNCH = "is_new_version";
	private static final String KEY_RATE_DISABLED = "rate_disabled";
	private static final String KEY_LAUNCH_COUNTER = "launch_counter";
	private static final String KEY_APP_VERSION = "app_version";
	/**
	 * Launch thresholds: 2 launches are enough when the new-version flag is set, otherwise 4 are
	 * needed.
	 */
	private static final int APP_LAUNCH_FIRST_VERSION = 4;
	private static final int APP_LAUNCH_NEXT_VERSION = 2;
	private RateActionListener mRateActionListener;
	/**
	 * Eager singleton created at class load; it does not hold the Application, which init supplies
	 * separately through a static field.
	 */
	private static AppRater mAppRater = new AppRater();
	private static Application smApplication;

	private AppRater() {
	}

	/**
	 * Must run before any instance method that touches preferences or the package, or
	 * smApplication is still null.
	 */
	public static void init(Application application) {
		smApplication = application;
	}

	public synchronized static AppRater getInstanse() {

		if (mAppRater == null)
			throw new IllegalStateException("not initialized");
		return mAppRater;
	}

	private void increaseAppLaunchCounter() {

		int counter = getLaunchCounter();
		counter++;
		setApplicationLaunchCounter(counter);
	}

	/**
	 * Stores the application version on the first launch, resets the rate state when the version has changed and
	 * counts the current launch.
	 */
	public void performRateSettings() {

		// On a fresh install both stored values are 0, so the current version code is saved and
		// the next check sees no change. Example: the first launch of version 7 stores 7, skips
		// the reset block and the counter goes from 0 to 1.
		if (getLaunchCounter() == 0 && getSavedApplicationVersion() == 0)
			setApplicationVersion(getCurrentAppVersion());

		// After an update (stored 7, current 8) the new-version flag is set, a previous disable is
		// cleared and the counter restarts at 0 before the increment below makes it 1.
		if (getSavedApplicationVersion() != getCurrentAppVersion()) {
			setKeyIsNewVersionLaunch(true);
			setRateDisabled(false);
			setApplicationLaunchCounter(0);
			setApplicationVersion(getCurrentAppVersion());
		}

		increaseAppLaunchCounter();

	}

	/**
	 * Method set rate action listener. This listener handles disabling and enabling of rate feature.
	 * 
	 * @param rateListener
	 */
	public void setRateListener(RateActionListener rateListener) {

		mRateActionListener = rateListener;
	}

	/**
	 * Method check rate disabled flag and launch counters to call {@link #enableRate()} or {@link #disableRate()} .
	 */
	public void handleRate() {

		try {
			// && binds tighter than ||, so rate is enabled when the counter is at least 2 with the
			// new-version flag set, or at least 4 in any case. Example: a counter of 3 with the
			// flag enables; 3 without it calls no listener method.
			if (!isRateDisabled()) {
				if (getLaunchCounter() >= APP_LAUNCH_NEXT_VERSION
						&& isNewVersionLaunching() || getLaunchCounter() >= APP_LAUNCH_FIRST_VERSION)
					enableRate();
			} else {
				disableRate();
			}
		} catch (IllegalStateException e) {
			// An IllegalStateException during the checks is logged rather than passed to the
			// caller.
			Log.e("PhrasePack", "not initialized");
		}
	}

	/**
	 * Navigate to market place to rate of application
	 */
	public void rateApplication(Context context) {

		// Builds a market details URI from the application's package name; init must already have
		// run.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_MARKET_URI + smApplication.getPackageName())));
	}

	/**
	 * Call method from {@link RateActionListener} if rate enabled.
	 */
	public void enableRate() {

		// With no listener registered, enableRate and disableRate do nothing.
		if (mRateActionListener != null)
			mRateActionListener.rateEnabled();
	}

	/**
	 * Call method from {@link RateActionListener} if rate disabled.
	 */
	public void disableRate() {

		if (mRateActionListener != null)
			mRateActionListener.rateDisabled();
	}

	private int getCurrentAppVersion() {

		try {
			PackageInfo packageInfo = smApplication.getPackageManager().getPackageInfo(smApplication.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked lookup failure in an unchecked exception, so performRateSettings
			// passes it on to its caller.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private int getSavedApplicationVersion() {

		// Yields 0 until a version has been stored, which performRateSettings reads as a first
		// launch.
		return smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getInt(KEY_APP_VERSION, 0);
	}

	private void setApplicationVersion(int version) {

		final SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_APP_VERSION, version);
		// commit writes synchronously, so the next read in performRateSettings already sees the
		// new value.
		editor.commit();
	}

	private boolean isRateDisabled() {

		return smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RATE_DISABLED, false);
	}

	/**
	 * Public so callers can turn rating off; performRateSettings clears the flag again when the
	 * version code changes.
	 */
	public void setRateDisabled(boolean isRateDisabled) {

		final SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_RATE_DISABLED, isRateDisabled);
		editor.commit();
	}

	private void setApplicationLaunchCounter(int value) {

		final SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_LAUNCH_COUNTER, value);
		editor.commit();
	}

	private int getLaunchCounter() {

		// 0 until the first performRateSettings call and after each version change.
		return smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getInt(KEY_LAUNCH_COUNTER, 0);
	}

	private boolean isNewVersionLaunching() {

		// Only performRateSettings sets this, and within this class it is only ever written as
		// true.
		return smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_NEW_VERSION_LAUNCH, false);
	}

	private void setKeyIsNewVersionLaunch(Boolean isNewVersionLaunch) {

		final SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_IS_NEW_VERSION_LAUNCH, isNewVersionLaunch);
		editor.commit();
	}

	/**
	 * Callbacks for the UI; each handleRate call invokes at most one of them.
	 */
	public interface RateActionListener {
		void rateDisabled();

		void rateEnabled();
	}
}
