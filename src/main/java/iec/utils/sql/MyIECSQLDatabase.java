package iec.utils.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table per subclass, named getTableName(), in the database file getDatabaseName(): the key column
 * getMainProperty() (TEXT PRIMARY KEY) and one TEXT column per sub property. Several subclasses may share one
 * database file: they share one open helper for it, and each creates its table when it first opens the database.
 */
public abstract class MyIECSQLDatabase {
	public static final int DATABASE_VERSION = 1;

	/** One helper per database file path, shared by the subclasses that use that file. */
	private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();

	private final SQLiteOpenHelper helper;
	private boolean tableReady = false;

	public abstract String getDatabaseName();

	public abstract String getTableName();

	/** @return the key column */
	public abstract String getMainProperty();

	/** @return the name of column index (the key column not counted) */
	public abstract String getSubPropertyAt(int index);

	public abstract int getSubPropertyCount();

	public MyIECSQLDatabase(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath(getDatabaseName()).getPath();
		synchronized (helpers) {
			SQLiteOpenHelper h = helpers.get(path);
			if (h == null) {
				h = new SQLiteOpenHelper(app, getDatabaseName(), null, DATABASE_VERSION) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						// the tables are created by each user of the file (createTable)
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
				helpers.put(path, h);
			}
			helper = h;
		}
	}

	private void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
				.append(getMainProperty()).append(" TEXT PRIMARY KEY");
		for (int i = 0; i < getSubPropertyCount(); i++) {
			sb.append(", ").append(getSubPropertyAt(i)).append(" TEXT");
		}
		sb.append(")");
		db.execSQL(sb.toString());
	}

	protected synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (!tableReady) {
			createTable(db);
			tableReady = true;
		}
		return db;
	}

	private String[] getSubProperties() {
		String[] cols = new String[getSubPropertyCount()];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = getSubPropertyAt(i);
		}
		return cols;
	}

	/** @return the value of column in row id, null when there is no such row (or the value is not set) */
	public synchronized String getDataByMainPrpt(String id, String column) {
		Cursor c = getDatabase().query(getTableName(), new String[] { column }, getMainProperty() + "=?",
				new String[] { id }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** @return the sub properties of row id in column order (the key not included), null when there is no such row */
	public synchronized String[] getDataByMainPrpt(String id) {
		String[] cols = getSubProperties();
		Cursor c = getDatabase().query(getTableName(), cols, getMainProperty() + "=?", new String[] { id }, null,
				null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String[] datas = new String[cols.length];
			for (int i = 0; i < cols.length; i++) {
				datas[i] = c.getString(i);
			}
			return datas;
		} finally {
			c.close();
		}
	}

	/** Sets column of row id to value, inserting the row when it is missing. */
	public synchronized void updateDatas(String id, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		save(id, cv);
	}

	/** Sets the sub properties of row id, in column order, inserting the row when it is missing. */
	public synchronized void updateDatas(String id, String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < values.length && i < getSubPropertyCount(); i++) {
			cv.put(getSubPropertyAt(i), values[i]);
		}
		save(id, cv);
	}

	private void save(String id, ContentValues cv) {
		SQLiteDatabase db = getDatabase();
		if (db.update(getTableName(), cv, getMainProperty() + "=?", new String[] { id }) == 0) {
			cv.put(getMainProperty(), id);
			db.insert(getTableName(), null, cv);
		}
	}

	/**
	 * @param orderBy a column to sort by, or null
	 * @param desc sort descending
	 * @param where a selection with ? for each value, or null for all rows
	 * @param args the values of the ?s
	 * @return the keys of the matching rows (a list the caller may change)
	 */
	public synchronized List<String> getAllId(String orderBy, boolean desc, String where, String[] args) {
		List<String> ids = new ArrayList<String>();
		Cursor c = getDatabase().query(getTableName(), new String[] { getMainProperty() }, where, args, null, null,
				orderBy == null ? null : orderBy + (desc ? " DESC" : " ASC"));
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/** Deletes every row of this table. */
	public synchronized void resetDatabase() {
		getDatabase().delete(getTableName(), null, null);
	}
}
