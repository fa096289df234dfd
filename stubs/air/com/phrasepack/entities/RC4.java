/*
 * Stand-in for the RC4 cipher that hides the bundled audio and database assets (.lgo). It decodes
 * nothing: by the project's rules no working decoder is written and no .lgo is shipped. decrypt
 * always yields no bytes, for a missing asset (null) too, so bundled audio fails to play and the
 * caller's fallback sound and completion callbacks run.
 */
package air.com.phrasepack.entities;

public class RC4 {

	public RC4(String key) {
	}

	public byte[] decrypt(byte[] data) {
		return new byte[0];
	}
}
