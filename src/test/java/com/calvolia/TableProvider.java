/*
 * Backs a content provider with an in-memory SQLite database. table creates the table named by the
 * uri's first path segment on first use and adds a column for each value key it does not yet have,
 * so tests need no schema. query gives an empty cursor with the requested columns when SQLite
 * rejects the query, and a delete on a uri with an id segment removes just that row.
 */
package com.calvolia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/** A content provider for tests: each uri's first path segment is a table, its columns made as values come. */
public class TableProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) gives an in-memory database, so the data lasts only as long as this
		// provider.
		db = SQLiteDatabase.create(null);
		return true;
	}

	private String table(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
		for (String column : values == null ? new java.util.HashSet<String>() : values.keySet()) {
			try {
				// ALTER TABLE fails when the column already exists, and that exception is taken as
				// that case; the columns get no declared type.
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
			} catch (SQLiteException exists) {
				// the column is there
			}
		}
		return table;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// db.insert returns the new row id, or -1 on failure, and that id is appended to uri, so
		// the first insert into notes gives a uri ending in notes/1.
		return ContentUris.withAppendedId(uri, db.insert(table(uri, values), "_id", values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		try {
			return db.query(table(uri, null), projection, selection, args, null, null, sort);
		} catch (SQLiteException noColumn) {
			// For example, querying a column that was never inserted gives an empty result rather
			// than an error.
			return new MatrixCursor(projection);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (uri.getPathSegments().size() > 1) {
			// With two segments, such as notes/5, the last one is taken as _id and selection is
			// ignored.
			return db.delete(table(uri, null), "_id = ?", new String[] {uri.getLastPathSegment()});
		}
		return db.delete(table(uri, null), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri, values), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
