package air.com.phrasepack.billing;

/**
 * Base64 decoding, handed on to the platform's android.util.Base64.
 */
public class Base64 {

    public static byte[] decode(String source) {
        return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
    }
}
