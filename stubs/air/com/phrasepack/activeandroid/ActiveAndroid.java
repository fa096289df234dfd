// Stand-in for the ActiveAndroid ORM library (served by no registry): a small replacement on
// Android's SQLite, written from the app's calls.
package air.com.phrasepack.activeandroid;

import air.com.phrasepack.activeandroid.annotation.Column;
import air.com.phrasepack.activeandroid.annotation.Table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the database. A model's table is created on the first use of its class, from its
 * {@link Column} fields plus an integer primary key "Id".
 */
public final class ActiveAndroid {
	private static final String DATABASE_NAME = "Application.db";

	private static SQLiteDatabase sDatabase;
	private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		dispose();
		sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	public static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
		}
		sDatabase = null;
		sCreated.clear();
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	/** The table name of a model class (its @Table name, else its simple name); creates the table on first use. */
	public static synchronized String getTableName(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		String name = table != null ? table.name() : type.getSimpleName();
		if (sCreated.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : getColumnFields(type)) {
				Class<?> t = field.getType();
				boolean isInteger = t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class;
				sql.append(", ").append(field.getAnnotation(Column.class).name()).append(isInteger ? " INTEGER" : " TEXT");
			}
			sDatabase.execSQL(sql.append(")").toString());
		}
		return name;
	}

	/** The @Column fields of a model class and its superclasses, made accessible. */
	public static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
