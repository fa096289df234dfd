/*
 * Keeps user settings in one private SharedPreferences file named SHARED_NAME, with one key per
 * setting. Application.onCreate must call init before any accessor runs, because every getter and
 * setter opens the preferences through the stored application. Some setters are static and the
 * rest are reached through getInstance. Every write goes through commit, which writes to disk
 * before returning. Favorites are kept as one comma-joined string of ids.
 */
package air.com.phrasepack;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

public class Cache {
	public static final String KEY_DEVICE_KEY = "device_key";
	private static final String KEY_DIRECTION = "direction";
	private static final String KEY_SCRIPT = "script";
	private static final String KEY_ENG = "key_eng";
	private static final String KEY_AUTO_PLAY = "auto_play";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_SHOW_PHONETIC = "show_phonetic";
	private static final String KEY_FAVORITES = "favorites";
	private static final String LOGGED_IN = "logged_in";
	private static final String KEY_FORMAL = "formal";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_GENDER_SELECTED = "is_gender_selected";
	private static final String KEY_VERSION = "version";
	private static final String KEY_PRICE = "price";
	private static final String KEY_QUESTIONS = "questions";
	private static final String KEY_LOCALE = "locale";

	public static final String SHARED_NAME = "phrasepack";
	
	/**
	 * Set once by init; every accessor reads it, and it is null until then.
	 */
	private static android.app.Application smApplication;
	/**
	 * Created eagerly, so getInstance's null check does not fire for the code shown.
	 */
	private static Cache smCache = new Cache();

	private Cache() { }

	public static void init(android.app.Application context) {
		smApplication = context;
	}

	/**
	 * Returns the single shared instance; it does not check whether init has run, and the
	 * accessors need that.
	 */
	public static synchronized Cache getInstance() {
		if (smCache == null) {
			throw new IllegalStateException("not initialized");
		}

		return smCache;
	}

	/**
	 * Defaults to the formal radio id, as getFormalSettings does.
	 */
	public int getFormalSettingsId() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(KEY_FORMAL, R.id.environment_formal);
	}

	/**
	 * The formal radio id, stored or by default, gives "F"; any other stored id gives "I".
	 */
	public String getFormalSettings() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		if (prefs.getInt(KEY_FORMAL, R.id.environment_formal) == R.id.environment_formal) {
			return "F";
		}
		return "I";
	}

	public String getGender() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Gives "m" until setGender has stored a value.
		return prefs.getString(KEY_GENDER, "m");
	}

	/**
	 * Stores the radio id unchanged; getFormalSettings turns it into "F" or "I" by comparing it
	 * with R.id.environment_formal.
	 */
	public static void setFormalSettings(int checkId) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_FORMAL, checkId);
		editor.commit();
	}

	public static void setScriptSettings(int checkedId) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SCRIPT, checkedId);
		editor.commit();
	}

	public int getScriptSettingsId() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Gives 0 when no script choice has been saved.
		return prefs.getInt(KEY_SCRIPT, 0);
	}

	public static void setNumberQuestions(int checkedId) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_QUESTIONS, checkedId);
		editor.commit();
	}
	
	public int getNumberQuestions() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Gives 10 when setNumberQuestions has never run, and otherwise the stored value
		// unchanged.
		return prefs.getInt(KEY_QUESTIONS, 10);
	}

	public static void setDirection(int checkedId) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_DIRECTION, checkedId);
		editor.commit();
	}

	public int getDirection() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Gives 0 when no direction has been saved.
		return prefs.getInt(KEY_DIRECTION, 0);
	}

	public void saveforceEng(boolean isChecked) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ENG, isChecked);
		editor.commit();
	}

	public boolean getforceEng() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Defaults to false.
		return prefs.getBoolean(KEY_ENG, false);
	}

	public void setAutoPlaySettings(boolean isChecked) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_AUTO_PLAY, isChecked);
		editor.commit();
	}

	public boolean getAutoPlaySettings() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Auto-play is on by default.
		return prefs.getBoolean(KEY_AUTO_PLAY, true);
	}

	public void saveDeviceKey(String device_key) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DEVICE_KEY, device_key);
		editor.commit();
	}

	public String getDeviceKey() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_DEVICE_KEY, "");
	}

	public void setGender(String gender) {
		SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_GENDER, gender);
		// Written in the same commit as the gender. isGenderSelected therefore reports true only
		// after an explicit choice, even when that choice matches the "m" default.
		edit.putBoolean(KEY_GENDER_SELECTED, true);
		edit.commit();
	}
	
	public boolean isGenderSelected() {
		SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_GENDER_SELECTED, false);
	}

	public boolean getPhoneticFlag() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Phonetics are shown by default.
		return prefs.getBoolean(KEY_SHOW_PHONETIC, true);
	}

	public void setPhoneticFlag(boolean isShowPhonetic) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_SHOW_PHONETIC, isShowPhonetic);
		editor.commit();
	}
	
	public void setVersionFlag(boolean isFull) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_VERSION, isFull);
		editor.commit();
	}

	public boolean isFullVersion() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Reports false until setVersionFlag(true) has been committed.
		return prefs.getBoolean(KEY_VERSION, false);
	}
	
	public void savePrice(String price) {
		// Wraps the price in parentheses before storing it, so "1.99" is saved as "(1.99)". A null
		// argument becomes the text "(null)" through string concatenation.
		price = "("+price+")";
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_PRICE, price);
		editor.commit();
	}
	
	public String getPrice() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Returns the parenthesized string written by savePrice, or an empty string if nothing was
		// saved.
		return prefs.getString(KEY_PRICE, "");
	}

	public Collection<Long> getFavoritesIds() {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		String favorites = prefs.getString(KEY_FAVORITES, "");
		// StringTokenizer skips empty tokens, so the trailing comma from setFavouritesIds produces
		// no empty entry. For example, "3,17," yields [3, 17], and an unset value yields an empty
		// list.
		StringTokenizer s = new StringTokenizer(favorites, ",");
		Collection<Long> ids = new ArrayList<Long>();
		while (s.hasMoreElements()) {
			// A token that is not a valid long throws NumberFormatException. Duplicates are kept,
			// in stored order.
			ids.add(Long.parseLong(s.nextToken()));
		}
		return ids;
	}

	public void setFavouritesIds(Collection<Long> ids) {
		SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		StringBuilder sb = new StringBuilder();
		for (Long id : ids) {
			// Each id is followed by a comma, so [3, 17] is stored as "3,17," and an empty
			// collection is stored as an empty string.
			sb.append(id).append(",");
		}
		editor.putString(KEY_FAVORITES, sb.toString());
		editor.commit();
	}
}
