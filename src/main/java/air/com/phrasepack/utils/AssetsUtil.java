/*
 * Helpers for bundled assets, phrase audio, locale keys and restoring user phrases. Audio clips
 * and the phrase database ship as .lgo assets: getFile reads an asset into memory and the RC4
 * class, built with the class key, decrypts it. Decrypted audio goes to a temporary cache file
 * played by a MediaPlayer (playAudio through playMp3); the decrypted database is kept as
 * Phrasepack.db in the cache directory and returned as a stream (getDB). Two static players are
 * kept: mediaPlayer for bundled clips, which stopAudio stops, and mPlayer for recordings in the
 * files directory. The isAppUpdated flag forces getDB and getXML to rebuild their cache copies,
 * and getXML clears it again.
 */
package air.com.phrasepack.utils;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.entities.ImportItem;
import air.com.phrasepack.entities.RC4;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsUtil {

	/**
	 * Passed to every RC4 instance in this class, for both audio clips and the database asset.
	 */
	private static String KEY = "TargetNativeIsoVSwitch22toLoopEnd";
	private static String TAG = "air.com.phrasepack.utils.AssetsUtil";
	private static final String ASSET_AUDIO_PATH = "audio";
	private static final String AUDIO_FILE_EXTENSION = ".zip";
	private static final String LGO_FILE_EXTENSION = ".lgo";
	private static final String AUDIO_FILE_NAME = "audio";
	/**
	 * Player for recordings from playOwnAudio; released and replaced on each call.
	 */
	private static MediaPlayer mPlayer = null;
	public static final String JSON_FILE_NAME = "own_phrases.json";

	/**
	 * Returns null when the asset cannot be opened or read, because the IOException is only
	 * logged; callers hand that result straight to RC4 or a stream write.
	 */
	@SuppressWarnings("resource")
	private static byte[] getFile(String path, Context mContext)
			throws FileNotFoundException {
		byte[] inarry = null;

		final AssetManager assetManager = mContext.getAssets();
		try {
			final InputStream inputStream = assetManager.open(path);
			/* Get the size of the file */
			int length = inputStream.available();
			/* Read bytes (#size#) from file and put them into bytes array */
			byte[] audio_data = new byte[length];
			final ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The buffer is sized from available(), and the loop copies chunks until read returns
			// -1, collecting them in the output stream.
			for (int len; (len = inputStream.read(audio_data)) != -1;) {
				output.write(audio_data, 0, len);
			}
			/* Assign bytes to input byte array */
			inarry = output.toByteArray();
			inputStream.close();
			output.close();
		} catch (IOException e) {

			Log.i(TAG, "Path: " + path);
			e.printStackTrace();
		}
		return inarry;
	}

	/**
	 * Always builds the "-c" variant. Example: id "12" with gender "f" from Cache gives
	 * "spa-12-f-c".
	 */
	public static String getFileName(String id) {
		String fileName = "spa-" + id + "-" + Cache.getInstance().getGender()
				+ "-c";
		return fileName;
	}

	/**
	 * Checks only the "-c" name under audio/ with the .lgo extension; the opened stream is closed
	 * at once.
	 */
	public static boolean fileExist(String id, Context mContext) {
		AssetManager assetManager = mContext.getAssets();
		String fileName = getFileName(id);
		try {
			assetManager.open(ASSET_AUDIO_PATH + "/" + fileName
					+ LGO_FILE_EXTENSION).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds "spa-<id>-<gender>", adds "-c" when formalPostFix is set, decrypts audio/<name>.lgo
	 * and plays it. Returns the clip length in milliseconds plus 1000; any failure leaves the
	 * length at 0, so the result is 1000. Example: a 2300 ms clip returns 3300.
	 */
	public static int playAudio(String id, final Context mContext,
			boolean formalPostFix, MediaPlayer.OnCompletionListener onCompletionListener) {
		int duration = 0;
		try {

			RC4 rc4 = new RC4(KEY);
			String fileName = "spa-" + id + "-" + Cache.getInstance().getGender();
			if (formalPostFix) {
				fileName = fileName + "-c";
			}
			Log.i(TAG, fileName);
			byte[] decrypted = rc4.decrypt(getFile(ASSET_AUDIO_PATH
					+ File.separator + fileName + LGO_FILE_EXTENSION, mContext));
			duration = playMp3(decrypted, mContext, onCompletionListener);

		} catch (Exception e) {
			Log.i(TAG, "error" + e.toString());
			e.printStackTrace();
		}

		return duration + 1000;
	}

	public static void playOwnAudio(String id, final Context mContext, MediaPlayer.OnCompletionListener onCompletionListener) {
		try {
			// Releases the previous recording player first, so only one instance is alive.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			mPlayer = new MediaPlayer();
			try {
				String mFilePath = mContext.getFilesDir()
						.getAbsolutePath();
				// Recordings are read from <id>.mp4 in the app's files directory.
				mFilePath = mFilePath + "/" + id + ".mp4";
				mPlayer.setDataSource(mFilePath);
				mPlayer.prepare();
				if (onCompletionListener != null) {
					mPlayer.setOnCompletionListener(onCompletionListener);
				}
				mPlayer.start();
			} catch (IOException e) {
				Log.i(TAG,"error playOwnAudio " + e.toString());
				// On a missing or unreadable file the listener still fires, with the unprepared
				// player, so callers waiting for completion can move on.
				if (onCompletionListener != null) onCompletionListener.onCompletion(mPlayer);
			}

		} catch (Exception e) {
			Log.i(TAG,"error playOwnAudio " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Player shared by playMp3 and stopAudio; created lazily and reused across clips.
	 */
	private static MediaPlayer mediaPlayer;

	/**
	 * Writes the decrypted bytes to a temporary .mp3 in the cache directory, plays it on the
	 * shared player and returns its duration, or 0 when it could not be prepared.
	 */
	private static int playMp3(byte[] binaryMp3, Context context, MediaPlayer.OnCompletionListener onCompletionListener) {

		int duration = 0;

		try {
			File tempMp3 = File.createTempFile("temp", ".mp3",context.getCacheDir());
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(binaryMp3);
			fos.close();

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			// stop throws IllegalStateException in states that do not allow it; the player is then
			// released and replaced by a fresh one.
			try{
				mediaPlayer.stop();
			} catch(Exception e){
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
			}

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
					 Log.i(TAG,"playMp3 3");
					// Returning false leaves the error unhandled, so MediaPlayer then calls the
					// completion listener.
					return false;
				}
			});

			try {

				FileInputStream fis = new FileInputStream(tempMp3);

				if (onCompletionListener!=null) mediaPlayer.setOnCompletionListener(onCompletionListener);
				// reset puts the player back into the idle state, which setDataSource requires
				// after an earlier clip.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
				mediaPlayer.start();
				// Read after prepare, when the duration is known; the input stream is closed once
				// the player has taken the descriptor.
				duration=mediaPlayer.getDuration();
				fis.close();

			} catch (Exception e) {

				// Fallback: plays the raw resource silence3ms on a separate player so the
				// completion listener still fires; the returned duration stays 0.
				MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.silence3ms);
				if (onCompletionListener !=null)mPlayer.setOnCompletionListener(onCompletionListener);

				mPlayer.start();
				Log.i(TAG,"playMp3 error"+e.toString());
			}
			// The player holds its own descriptor, so the temporary file can go now.
			tempMp3.delete();

		} catch (IOException ex) {
			// If the temporary file cannot be created or written, nothing plays, the listener is
			// never called and 0 is returned.
			Log.i(TAG,"playMp3 4 error");
			ex.printStackTrace();

		}

		return duration;

	}



	/**
	 * Stops only the bundled-clip player; the recording player mPlayer is left as is.
	 */
	public static void stopAudio() {

		if (mediaPlayer != null) {
			try{
				mediaPlayer.stop();
			}catch (Exception e){
				mediaPlayer.release();
			}
		}

	}

	/**
	 * Plays the raw lowbing sound on a new player that releases itself on completion.
	 */
	public static void playWrongAudio(Context context) {
		MediaPlayer mPlayer = MediaPlayer.create(context,
				R.raw.lowbing);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/**
	 * Returns null when no drawable has that name, because the failed lookup is caught.
	 */
	public static Drawable getDrawableResourseByName(Context context, String aString) {
		final String packageName = context.getPackageName();
	   	int resId;
	   	Drawable drawable;
	   	try{
	   		resId = context.getResources().getIdentifier(aString, "drawable", packageName);
	   		drawable = context.getResources().getDrawable(resId);
	   	}catch (Exception e){
	   		drawable = null;
	   	}
	   	return drawable;
	}

	/**
	 * Set true to make getDB and getXML rebuild their cache copies from assets; getXML resets it,
	 * getDB does not.
	 */
	public static boolean isAppUpdated=false;

	/**
	 * Reuses the cached Phrasepack.db unless it is missing or isAppUpdated is true; otherwise
	 * Phrasepack.lgo is decrypted and written over it. Returns null on any failure; the caller
	 * owns and closes the stream.
	 */
	public static InputStream getDB(Context context){

		FileInputStream fis;



		File mFile = new File(context.getCacheDir(), "Phrasepack.db");
		try {
			if (mFile.exists() && isAppUpdated==false) {
				fis = new FileInputStream(mFile);
			}else {

				if (mFile.exists()) {mFile.delete();}
				RC4 rc4 = new RC4(KEY);
				byte[] decrypted = rc4.decrypt(getFile("Phrasepack.lgo", context));
				File tempLogo = new File(context.getCacheDir(), "Phrasepack.db");
				tempLogo.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempLogo);
				fos.write(decrypted);
				fos.close();
				fis = new FileInputStream(tempLogo);

			}
		}catch (Exception e){
			fis=null;
			e.printStackTrace();
		}

		return fis;

	}

	public static void deleteDBfile(Context context){
		File mFile = new File(context.getCacheDir(), "Phrasepack.db");
		if (mFile.exists()) {mFile.delete();}
	}

	/**
	 * English is used when forceEng is set, otherwise a copy of the current default; NATIVE_ISO is
	 * then recomputed from it. Example: a default of fr_FR gives "fra", and forceEng gives "eus"
	 * because the new default is plain "en", not en_GB.
	 */
	public static void setLocale(Boolean forceEng, Context context){

		Locale locale;

		if (forceEng){
			locale = new Locale("EN");
		} else {
			locale = new Locale(Locale.getDefault().getLanguage(), Locale
					.getDefault().getCountry());
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context
				.getResources().getDisplayMetrics());

		Application.NATIVE_ISO = getLanguageKeyForItems(Locale
				.getDefault().getLanguage());

	}

	/**
	 * Same caching as getDB for xml/<name>.xml, but the asset is copied without decryption.
	 */
	public static InputStream getXML(String name, Context context){

		FileInputStream fis;
		File mFile = new File(context.getCacheDir(), name+".xml");
		try {


			if (mFile.exists() && isAppUpdated==false) {
				fis = new FileInputStream(mFile);
			}else {

				// Clearing the flag here means only the first rebuild after an update reads from
				// assets; later calls for other names reuse any cache files already present.
				isAppUpdated=false;
				if (mFile.exists()) {mFile.delete();}

				byte[] decrypted = getFile("xml/"+name+".xml", context);
				File tempLogo = new File(context.getCacheDir(), name+".xml");
				tempLogo.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempLogo);
				fos.write(decrypted);
				fos.close();
				fis = new FileInputStream(tempLogo);

			}
		}catch (Exception e){
			fis=null;
			e.printStackTrace();
		}

		return fis;

	}

	/**
	 * getIdentifier returns 0 when nothing matches, and the upper-cased name is used instead.
	 * Example: "hello" with no such string gives "HELLO".
	 */
	public static String getStringResourceByName(String aString, Context context ) {

		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		if (resId==0){
			return aString.toUpperCase();
		} else {
			return context.getString(resId);
		}

	}

	/**
	 * Maps a two-letter language code to a three-letter item key. For "en" the full default locale
	 * decides, not the argument: "en_GB" gives "euk", any other English "eus". Any code not listed
	 * gives "eng".
	 */
	public static String getLanguageKeyForItems(String key) {
		String myKey ="";
		Log.i(TAG, "getLanguageKeyForItems: "+key+ " and "+Locale
				.getDefault().toString());
		if (key.equals("en")){
			if (Locale.getDefault().toString().equals("en_GB")){
				Log.i(TAG, "getLanguageKeyForItems: euk");
				myKey="euk";
			}else{
				Log.i(TAG, "getLanguageKeyForItems: eus");
				myKey="eus";
			}
		}else {
			if(key.equals("de")){myKey="ger";}
			else if (key.equals("fr")) {myKey="fra";}
			else if (key.equals("es")) {myKey="spa";}
			else if (key.equals("ja")) {myKey="jpn";}
			else if (key.equals("ko")) {myKey="kor";}
			else if (key.equals("zh")) {myKey="cma";}
			else if (key.equals("it")) {myKey="ita";}
			else if (key.equals("ar")) {myKey="ara";}
			else if (key.equals("ru")) {myKey="rus";}
			else if (key.equals("pl")) {myKey="pol";}
			else if (key.equals("pt")) {myKey="por";}
			else {myKey="eng";}
		}
		return myKey;
	}

	/**
	 * True only for the listed keys; "ara" and any unlisted key give false.
	 */
	public static boolean hasLLingoApp(String key){

		boolean hasLingoApp = false;
		if (key.equals("ara"))hasLingoApp=false;
		else if (key.equals("mya"))hasLingoApp=true;
		else if (key.equals("cma"))hasLingoApp=true;
		else if (key.equals("eus"))hasLingoApp=true;
		else if (key.equals("euk"))hasLingoApp=true;
		else if (key.equals("fra"))hasLingoApp=true;
		else if (key.equals("ger"))hasLingoApp=true;
		else if (key.equals("hin"))hasLingoApp=true;
		else if (key.equals("ids"))hasLingoApp=true;
		else if (key.equals("ita"))hasLingoApp=true;
		else if (key.equals("jpn"))hasLingoApp=true;
		else if (key.equals("kor"))hasLingoApp=true;
		else if (key.equals("mly"))hasLingoApp=true;
		else if (key.equals("pol"))hasLingoApp=true;
		else if (key.equals("por"))hasLingoApp=true;
		else if (key.equals("rus"))hasLingoApp=true;
		else if (key.equals("srp"))hasLingoApp=true;
		else if (key.equals("spa"))hasLingoApp=true;
		else if (key.equals("tga"))hasLingoApp=true;
		else if (key.equals("tha"))hasLingoApp=true;
		else if (key.equals("ukr"))hasLingoApp=true;
		else if (key.equals("vie"))hasLingoApp=true;

		return hasLingoApp;
	}

    /**
     * True only for the listed keys; "ara" and any unlisted key give false.
     */
    public static boolean hasVocLabApp(String key){

		boolean hasVocLabApp = false;
		if (key.equals("ara"))hasVocLabApp=false;
		else if (key.equals("cca"))hasVocLabApp=true;
		else if (key.equals("cma"))hasVocLabApp=true;
		else if (key.equals("dan"))hasVocLabApp=true;
		else if (key.equals("dut"))hasVocLabApp=true;
		else if (key.equals("euk"))hasVocLabApp=true;
		else if (key.equals("eus"))hasVocLabApp=true;
		else if (key.equals("fin"))hasVocLabApp=true;
		else if (key.equals("fra"))hasVocLabApp=true;
		else if (key.equals("ger"))hasVocLabApp=true;
		else if (key.equals("ids"))hasVocLabApp=true;
		else if (key.equals("ita"))hasVocLabApp=true;
		else if (key.equals("jpn"))hasVocLabApp=true;
		else if (key.equals("kor"))hasVocLabApp=true;
		else if (key.equals("por"))hasVocLabApp=true;
		else if (key.equals("rus"))hasVocLabApp=true;
		else if (key.equals("spa"))hasVocLabApp=true;
		else if (key.equals("swe"))hasVocLabApp=true;
		else if (key.equals("tga"))hasVocLabApp=true;

		return hasVocLabApp;
	}

	/**
	 * Reads audio/audio.zip entry by entry, copying each into a fresh buffer in 1024-byte chunks,
	 * and stops once an entry name matches getFileName(id) plus ".lgo", ignoring case.
	 */
	@SuppressWarnings("resource")
	private static byte[] getByteArrayFromAudioArchive(String id, Context mContext) throws IOException {

		String audio_file_path = ""+ ASSET_AUDIO_PATH + File.separator + AUDIO_FILE_NAME + AUDIO_FILE_EXTENSION;
		InputStream asset =  mContext.getAssets().open(audio_file_path);
		ZipInputStream ziStream = null;
		ByteArrayOutputStream baos = null;
		try {
			ziStream = new ZipInputStream(new BufferedInputStream(asset));
			ZipEntry ze;
			while ((ze = ziStream.getNextEntry()) != null) {
				Log.w(TAG, "extracting file: '" + ze.getName() + "'...");
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = ziStream.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}
				if (ze.getName().equalsIgnoreCase(getFileName(id) + LGO_FILE_EXTENSION)) {
					Log.w(TAG, "Found file: '" + ze.getName());
					ziStream.closeEntry();
					ziStream.close();
					asset.close();
					baos.close();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			asset.close();
			baos.close();
		}
		return baos.toByteArray();

	}

	/**
	 * toFileName must contain a dot: the part before the first dot gets ".lgo" and is written to
	 * the external storage root. Example: "clip.mp3" becomes "clip.lgo".
	 */
	private static void saveOnSDcard(byte[] binaryMp3, String toFileName) throws IOException {
		final String myfileName = toFileName.substring(0, toFileName.indexOf("."));
		String fileName = myfileName + LGO_FILE_EXTENSION;
		File tempMp3 = new File(Environment.getExternalStorageDirectory(), fileName);
		tempMp3.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(tempMp3);
		fos.write(binaryMp3);
		fos.close();
	}

	/**
	 * Restores user phrases from own_phrases.json in the files directory. Each entry of the
	 * "phrases" array becomes a ContentItem unless a row with the same native and target text
	 * already exists. The toast reports the number of entries in the file, not the number
	 * inserted.
	 */
	public static void parseOwnJson(Context context) {
		File yourFile = new File(context.getFilesDir(), JSON_FILE_NAME);
		try {
			final FileInputStream stream = new FileInputStream(yourFile);
			String jsonStr = null;
			try  {
					final FileChannel fc = stream.getChannel();
					// Maps the whole file read-only and decodes it with the platform default
					// charset.
					final MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					jsonStr = Charset.defaultCharset().decode(bb).toString();
			}
			finally {
					stream.close();
			}
			Log.v(TAG,"json string " + jsonStr);
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Getting JSON Array node
				JSONArray phrases = jsonObj.getJSONArray("phrases");
				// looping through all phrases
				int count = phrases.length();
				for (int i = 0; i < count; i++) {
					JSONObject c = phrases.getJSONObject(i);
					ImportItem imp = new ImportItem();
					imp.file_id = c.get("file_id").toString();
					imp.target_text = c.get("target").toString();
					imp.native_text = c.get("native").toString();
					imp.phonetic_text = c.get("phonetic").toString();
					// The cast throws if is_favourite is not a JSON boolean, which ends the import
					// at that entry; rows saved before it stay.
					imp.is_favourite = (Boolean) c.get("is_favourite");
					// The duplicate check on own_native and own_target means importing the same
					// file twice adds no rows.
					ContentItem db = new Select().from(ContentItem.class).where("own_native = ? and own_target = ?", c.get("native").toString(), c.get("target").toString()).executeSingle();
					if (db == null) {
						saveToDB(imp);
					}
				}
				Toast.makeText(context, count+" own phrases restored", Toast.LENGTH_LONG).show();
			} catch (final Exception e) {

			}
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG,"IOException " + e);
		}
	}

	/**
	 * Wraps the imported texts in a ContentItem with fixed defaults (group 0, main_cat 99, locale
	 * "common", formal "c", subfield "none", active, shown and trial set to 1, essential 0) and
	 * saves it.
	 */
	private static void saveToDB(ImportItem imp) {
		final ContentItem phrase = new ContentItem();
		phrase.own_phonetics = imp.phonetic_text;
		phrase.own_native = imp.native_text;
		phrase.own_target = imp.target_text;
		phrase.file_id = imp.file_id;
		phrase.isFavorite = imp.is_favourite;
		phrase.active_spa = 1;
		phrase.active_ger = 1;
		phrase.group_key = 0;
		phrase.locale = "common";
		phrase.formal = "c";
		phrase.subfield_key = "none";
		phrase.main_cat = 99;
		phrase.show_key = 1;
		phrase.trial = 1;
		phrase.essential = 0;
		phrase.save();
	}

}
