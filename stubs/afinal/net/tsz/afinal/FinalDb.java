// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: only the members this app calls.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Bean persistence in the SQLite file "afinal.db": one table per entity class, named after the class's full
 * name with dots as underscores, columns = the class's declared non-static fields; a field named "id" is the
 * auto-increment primary key. Where-strings are SQL conditions, used as given.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		List<T> list = new ArrayList<T>();
		try (Cursor c = db.query(table(clazz), null, where, null, null, null, "rowid")) {
			List<Field> fields = fields(clazz);
			while (c.moveToNext()) {
				T entity = clazz.getConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	/** Writes all non-id columns of the entity into the rows matching where. */
	public void update(Object entity, String where) {
		db.update(table(entity.getClass()), values(entity), where, null);
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	/** The table name, after creating the table if it does not exist yet. */
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		String sep = "";
		for (Field f : fields(clazz)) {
			sql.append(sep).append(f.getName()).append(' ').append(
					f.getName().equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type(f.getType()));
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
		return name;
	}

	/** Declared non-static fields of a supported type, made accessible. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && type(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Only String and the int, long, double and float types (boxed or not) get a column, and other
	 * fields are skipped. afinal's FinalDb also stores types such as boolean, char, short and
	 * Date.
	 */
	private static String type(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (f.getName().equals("id")) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					cv.putNull(f.getName());
				} else if (v instanceof String) {
					cv.put(f.getName(), (String) v);
				} else if (v instanceof Integer || v instanceof Long) {
					cv.put(f.getName(), ((Number) v).longValue());
				} else {
					cv.put(f.getName(), ((Number) v).doubleValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		return c.getFloat(i);
	}
}
