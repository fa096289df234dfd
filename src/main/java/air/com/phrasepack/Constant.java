/*
 * Holds app-wide values: the target language key, a phonetics flag and a billing key.
 */
package air.com.phrasepack;

public class Constant extends android.app.Application {
    public static final String KEY_TARGET_WORLD = "spa";
    public static boolean hasPhonetics = false;
    public static final String BILLING_KEY = "YOUR_BILLING_PUBLIC_KEY";

}
