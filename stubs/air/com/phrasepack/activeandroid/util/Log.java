// Stand-in for the ActiveAndroid ORM library (served by no registry): its logging helper.
package air.com.phrasepack.activeandroid.util;

public final class Log {
	private Log() {
	}

	public static int e(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag, msg, tr);
	}
}
