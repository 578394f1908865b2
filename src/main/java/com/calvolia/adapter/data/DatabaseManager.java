/*
 * Keeps at most one open SQLite database per instance, in a directory fixed at construction. open
 * first closes whatever was open, and every other call needs a database opened beforehand. query
 * hands out cursors that the instance tracks, so close can release them together with the
 * database. The transaction steps wrap the platform calls and turn failures into -1. Callers pair
 * beginTransaction with endTransaction and call commit in between for the changes to stay.
 */
package com.calvolia.adapter.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.Logger;
import com.calvolia.bridge.DomUtil;

/**
 * The scripts' SQLite databases: files in a folder, by default the application's jsdata/.
 */
public class DatabaseManager {
	/** The folder of the databases that DatabaseManager() opens; null: the application's jsdata/. */
	public static String _jsdataPath;
	/**
	 * Set only after openOrCreateDatabase returns, and cleared by close.
	 */
	public boolean opened;
	private final String dir;
	private SQLiteDatabase db;
	/** The cursors that query gave; closing the database closes them. */
	private final List<Cursor> cursors = new ArrayList<>();

	public DatabaseManager() {
		// _jsdataPath is read at construction, so changing it later does not move existing
		// instances.
		this(_jsdataPath != null ? _jsdataPath : DomUtil.resolvePath("jsdata/"));
	}

	public DatabaseManager(String dir) {
		this.dir = dir;
	}

	/** Opens, or makes, the database file; whether it is open. */
	public boolean open(String file) {
		try {
			// Closing first releases the previous database and its cursors, and leaves opened
			// false if the new open then fails.
			close();
			// Makes the folder beforehand so the file can be created in a folder that does not
			// exist yet.
			new File(dir).mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(new File(dir, file), null);
			opened = true;
		} catch (RuntimeException e) {
			Logger.log("database", e);
		}
		return opened;
	}

	public void close() {
		for (Cursor cursor : cursors) {
			cursor.close();
		}
		cursors.clear();
		if (db != null) {
			db.close();
			db = null;
		}
		opened = false;
	}

	public boolean tableExists(String table) {
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table})) {
			return c.moveToFirst();
		}
	}

	/** Runs sql; the rows it changed, or -1 when it fails. */
	public int execute(String sql) {
		try (android.database.sqlite.SQLiteStatement statement = db.compileStatement(sql)) {
			// executeUpdateDelete counts the rows an UPDATE or DELETE changed, so statements such
			// as CREATE TABLE give 0.
			return statement.executeUpdateDelete();
		} catch (RuntimeException e) {
			Logger.log("database", e);
			return -1;
		}
	}

	/** The rows of a query, open until the database is closed, or null when it fails. */
	public Cursor query(String sql) {
		try {
			Cursor cursor = db.rawQuery(sql, null);
			// Drops cursors the caller has already closed, so the list does not grow with every
			// query.
			cursors.removeIf(Cursor::isClosed);
			cursors.add(cursor);
			return cursor;
		} catch (RuntimeException e) {
			Logger.log("database", e);
			return null;
		}
	}

	/**
	 * Writes rows into table, replacing rows with the same key: rows are separated by ";", their
	 * values by ",", each as column=value. The number of rows written, or -1 on a failure.
	 */
	public int updateTable(String table, String rows) {
		int written = 0;
		// Example: "id=1,name=a;id=2" gives two rows, {id:1, name:a} and {id:2}. A pair with no =
		// or a leading = is skipped, and a row with no valid pair is not counted. Column names are
		// trimmed but values keep their spaces.
		for (String row : rows.split(";")) {
			ContentValues values = new ContentValues();
			for (String pair : row.split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
				}
			}
			if (values.size() > 0) {
				if (db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) < 0) {
					// Rows written before the failure stay written, since no transaction is opened
					// here.
					return -1;
				}
				written++;
			}
		}
		return written;
	}

	/** Adds a row for each key value that the table's key column does not hold yet; how many were added. */
	public int increUpdateTable(String table, String keyColumn, String[] keyValues) {
		int added = 0;
		for (String key : keyValues) {
			// Looks each key up before inserting, so a key given twice in keyValues is added only
			// once: the second lookup finds the first insert.
			try (Cursor c = db.query(table, new String[] {keyColumn}, keyColumn + " = ?", new String[] {key}, null, null, null)) {
				if (c.moveToFirst()) {
					continue;
				}
			}
			ContentValues values = new ContentValues();
			values.put(keyColumn, key);
			if (db.insert(table, null, values) < 0) {
				// Inserts made earlier in this call are kept, but the count is replaced by -1.
				return -1;
			}
			added++;
		}
		return added;
	}

	public int beginTransaction() {
		return transaction(() -> db.beginTransaction());
	}

	/** Marks the transaction to be kept when it ends. */
	public int commit() {
		return transaction(() -> db.setTransactionSuccessful());
	}

	public int endTransaction() {
		return transaction(() -> db.endTransaction());
	}

	/** Runs a step of a transaction: 0, or -1 when it fails (no transaction, or no database open). */
	private int transaction(Runnable step) {
		try {
			// With no database open, db is null and the step throws NullPointerException, which is
			// a RuntimeException and so also yields -1.
			step.run();
			return 0;
		} catch (RuntimeException e) {
			Logger.log("database", e);
			return -1;
		}
	}
}
