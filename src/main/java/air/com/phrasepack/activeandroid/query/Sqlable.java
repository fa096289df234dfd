/*
 * Implemented by query pieces that can render themselves as SQL text.
 */
package air.com.phrasepack.activeandroid.query;

public interface Sqlable {
	public String toSql();
}
