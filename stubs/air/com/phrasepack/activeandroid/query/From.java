// Stand-in for the ActiveAndroid ORM library (served by no registry): the FROM part of a query
// and its execution.
package air.com.phrasepack.activeandroid.query;

import air.com.phrasepack.activeandroid.ActiveAndroid;
import air.com.phrasepack.activeandroid.Model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The where clause is used as given; its "?" take the arguments as bound parameters (booleans as
 * 1/0).
 */
public final class From implements Sqlable {
	private final Class<? extends Model> mType;
	private final Sqlable mQueryBase;
	private String mWhere;
	private String[] mArgs = new String[0];
	private String mGroupBy;
	private String mOrderBy;

	public From(Class<? extends Model> table, Sqlable queryBase) {
		mType = table;
		mQueryBase = queryBase;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			mArgs[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
		}
		return this;
	}

	public From groupBy(String groupBy) {
		mGroupBy = groupBy;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	@Override
	public String toSql() {
		StringBuilder sql = new StringBuilder(mQueryBase.toSql()).append("FROM ").append(ActiveAndroid.getTableName(mType));
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mGroupBy != null) {
			sql.append(" GROUP BY ").append(mGroupBy);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		return sql.toString();
	}

	/** The rows of a Select; a Delete removes its rows and gives null. */
	public <T extends Model> List<T> execute() {
		return query(toSql());
	}

	/** The first row of a Select, or null when there is none. */
	public <T extends Model> T executeSingle() {
		List<T> items = query(toSql() + " LIMIT 1");
		return items == null || items.isEmpty() ? null : items.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String sql) {
		if (mQueryBase instanceof Delete) {
			ActiveAndroid.getDatabase().execSQL(toSql(), mArgs);
			return null;
		}
		List<T> items = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, mArgs);
		try {
			while (cursor.moveToNext()) {
				items.add((T) Model.load(mType, cursor));
			}
		} finally {
			cursor.close();
		}
		return items;
	}
}
