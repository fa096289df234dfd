// Stand-in for the ActiveAndroid ORM library (served by no registry): a SELECT of whole rows.
package air.com.phrasepack.activeandroid.query;

import air.com.phrasepack.activeandroid.Model;

public final class Select implements Sqlable {

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}

	@Override
	public String toSql() {
		return "SELECT * ";
	}
}
