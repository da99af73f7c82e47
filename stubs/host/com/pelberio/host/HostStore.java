/*
 * Stand-in for the phone's own stores that the app queries and that Robolectric does not keep:
 * the SMS inbox (content://sms), the contacts' phone numbers (content://com.android.contacts)
 * and the media store (content://media). One small ContentProvider, registered for each
 * authority with register(); every path is a table of its authority, kept in SQLite, whose
 * columns are those the inserted rows bring (plus _id). Changes are announced to observers.
 */
package com.pelberio.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class HostStore extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the store for the SMS inbox, contacts and media authorities. */
	public static void register() {
		for (String authority : new String[] { "sms", "com.android.contacts", "media" })
			Robolectric.setupContentProvider(HostStore.class, authority);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	/** content://sms/inbox and content://sms share one table; other paths name their own. */
	private static String table(Uri uri) {
		String path = uri.getPath() == null ? "" : uri.getPath();
		if (uri.getAuthority().equals("sms"))
			return "sms";
		path = path.replaceAll("/[0-9]+$", "").replaceAll("[^A-Za-z0-9]", "_");
		return "t" + path;
	}

	private boolean exists(String table) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = table(uri);
		if (!exists(table))
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (!exists(table))
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		for (String column : values.keySet()) {
			// a cached "SELECT *" keeps the columns it was prepared with, so ask the schema itself
			Cursor c = db.rawQuery("SELECT name FROM pragma_table_info(?) WHERE name=?", new String[] { table, column });
			boolean known = c.moveToFirst();
			c.close();
			if (!known)
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
		}
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = table(uri);
		int n = exists(table) ? db.update(table, values, selection, args) : 0;
		if (n > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = table(uri);
		return exists(table) ? db.delete(table, selection, args) : 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
