// Stand-in for the ActiveAndroid ORM library (served by no registry): the base class of stored
// entities.
package air.com.phrasepack.activeandroid;

import air.com.phrasepack.activeandroid.annotation.Column;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * A row of its class's table. save() inserts the row the first time and updates it afterwards;
 * booleans are stored as 0/1.
 */
public abstract class Model {
	private Long mId;

	public final Long getId() {
		return mId;
	}

	public final void save() {
		String table = ActiveAndroid.getTableName(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : ActiveAndroid.getColumnFields(getClass())) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value ? 1 : 0);
				} else if (value instanceof Number) {
					values.put(name, ((Number) value).longValue());
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insert(table, null, values);
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[] { mId.toString() });
		}
	}

	/** A new instance of type filled from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T item = type.getDeclaredConstructor().newInstance();
			((Model) item).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : ActiveAndroid.getColumnFields(type)) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				Class<?> t = field.getType();
				if (cursor.isNull(index)) {
					if (!t.isPrimitive()) {
						field.set(item, null);
					}
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(item, cursor.getInt(index) != 0);
				} else if (t == int.class || t == Integer.class) {
					field.set(item, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(item, cursor.getLong(index));
				} else {
					field.set(item, cursor.getString(index));
				}
			}
			return item;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
