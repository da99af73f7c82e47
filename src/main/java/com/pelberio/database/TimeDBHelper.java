/*
 * Keeps switch timers in a local SQLite table keyed by an integer id primary key, and converts
 * between SwitchTimer objects and rows with Class2ContentValues and Cur2Class, both of which
 * depend on the column order set in onCreate. addnew picks the lowest free id through getValue
 * before inserting. The list and bulk methods select rows by status, changed flag, device or
 * reservation number, and their loops pass over any row whose status is above 1; the update path
 * rewrites a whole row keyed by id.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.Timer.SwitchTimer;

import java.util.ArrayList;
import java.util.List;

public class TimeDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "mytimedb_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "mytimedb_pwd";

	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_DEVICE_ID = "deviceid";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_WEEKDAY = "weekday";
	public static final String FIELD_ACTION = "action";
	public static final String FIELD_CHANGED = "changed";
	public static final String FIELD_CODE = "code";
	public static final String FIELD_CODEWIDTH = "codewidth";
	public static final String FIELD_RESER_NUMB = "resernumb";
	public static final String FIELD_COUNTDOWN = "countdown";

	public TimeDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the indexes Cur2Class reads, from 0 for id to 12 for countdown,
		// and the status checks elsewhere read index 3. id is a plain integer primary key, so
		// inserting an id that already exists fails and adds no row.
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID
				+ " integer primary key," + FIELD_NAME + " text,"
				+ FIELD_DEVICE_ID + " integer," + FIELD_STATUS + " integer,"
				+ FIELD_TIME + " integer," + FIELD_DATE + " integer,"
				+ FIELD_WEEKDAY + " integer," + FIELD_ACTION + " integer,"
				+ FIELD_CHANGED + " integer," + FIELD_CODE + " integer,"
				+ FIELD_CODEWIDTH + " integer," + FIELD_RESER_NUMB
				+ " integer," + FIELD_COUNTDOWN + " integer);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored timer on any version change.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns an open cursor over every row, including those with status above 1, ordered by time;
	 * the caller closes it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, null, null, null, null,
				" time asc");
	}

	/**
	 * Copies every column including id, so update writes value's id into the matched row and can
	 * move it to a new key.
	 */
	private ContentValues Class2ContentValues(SwitchTimer value) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.getID());
		cv.put(FIELD_NAME, value.getName());
		cv.put(FIELD_DEVICE_ID, value.getDeviceid());
		cv.put(FIELD_STATUS, value.getStatus());
		cv.put(FIELD_TIME, value.getTime());
		cv.put(FIELD_DATE, value.getDate());
		cv.put(FIELD_WEEKDAY, value.getWeekday());
		cv.put(FIELD_ACTION, value.getAction());
		cv.put(FIELD_CHANGED, value.getChanged());
		cv.put(FIELD_CODE, value.getCode());
		cv.put(FIELD_CODEWIDTH, value.getCodewidth());
		cv.put(FIELD_RESER_NUMB, value.getReserNumb());
		cv.put(FIELD_COUNTDOWN, value.getCountdown());

		return cv;
	}

	/**
	 * Reads by position, so the cursor must come from a null-projection query and already be on a
	 * row.
	 */
	private SwitchTimer Cur2Class(Cursor cur) {
		SwitchTimer item = new SwitchTimer();
		item.setID(cur.getInt(0));
		item.setName(cur.getString(1));
		item.setDeviceid(cur.getInt(2));
		item.setStatus(cur.getInt(3));
		item.setTime(cur.getInt(4));
		item.setDate(cur.getInt(5));
		item.setWeekday(cur.getInt(6));
		item.setAction(cur.getInt(7));
		item.setChanged(cur.getInt(8));
		item.setCode(cur.getInt(9));
		item.setCodewidth(cur.getInt(10));
		item.setReserNumb(cur.getInt(11));
		item.setCountdown(cur.getInt(12));

		return item;
	}

	public long insert(SwitchTimer value) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = Class2ContentValues(value);
		// Returns the new row id, or -1 when the insert fails, as it does on a duplicate id.
		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Probes ids upward from 0 until getValue finds no row, and inserts only below 100. setID runs
	 * before that check, so value carries the probed id even when nothing is stored; callers can
	 * tell from a returned id of 100 or more. Example: ids 0, 1 and 3 in use give 2.
	 */
	public int addnew(SwitchTimer value) {
		int id = 0;
		while (getValue(id) != null) {
			id++;
			// A value is skipped only when a step lands on it: the step from 121 to 122 goes on to
			// 123, and likewise 126 becomes 127.
			if (id == 126 || id == 122) {
				id++;
			}
		}
		value.setID(id);
		if (id < 100) {
			insert(value);
		}
		return id;
	}

	/**
	 * Removes the row with this id; with no such row nothing changes.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}

	public void update(int id, SwitchTimer value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = Class2ContentValues(value);
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * Because id is the primary key, at most one row can match, so the time ordering has no effect
	 * here.
	 */
	public SwitchTimer getValue(int id) {
		SwitchTimer item = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				"time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count >= 1) {
			// only the first matching row is used
			item = Cur2Class(cur);
		}
		cur.close();
		return item;
	}

	/**
	 * Sets status to ienable on every row whose status is at most 1 and writes each one back by
	 * id; rows above 1 keep their status.
	 */
	public void setAllFound(int ienable) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
				" time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			// Index 3 is status; the same test guards the loop of each method below, so rows above
			// 1 are never listed or rewritten by them.
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			SwitchTimer item = Cur2Class(cur);
			item.setStatus(ienable);
			update(item.getID(), item);
			cur.moveToNext();
		}

	}

	/**
	 * Returns rows whose status equals ienable, ordered by time; because rows above 1 are skipped,
	 * an ienable of 2 or more always yields an empty list.
	 */
	public List<SwitchTimer> getAllFound(int ienable) {
		List<SwitchTimer> list = new ArrayList<SwitchTimer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_STATUS + "=?";
		String[] whereValue = { Integer.toString(ienable) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			list.add(Cur2Class(cur));
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * Returns rows whose changed flag equals ichanged and whose status is at most 1, ordered by
	 * time.
	 */
	public List<SwitchTimer> getAllChanged(int ichanged) {
		List<SwitchTimer> list = new ArrayList<SwitchTimer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_CHANGED + "=?";
		String[] whereValue = { Integer.toString(ichanged) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			list.add(Cur2Class(cur));
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * Returns the device's rows with status at most 1 in ascending id order, or an empty list.
	 */
	public List<SwitchTimer> getAllInDevice(int device_id) {
		List<SwitchTimer> list = new ArrayList<SwitchTimer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=?";
		String[] whereValue = { Integer.toString(device_id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			list.add(Cur2Class(cur));
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * For each of the device's rows with status at most 1, sets changed to 1 where action equals
	 * type, then writes the row back; rows with another action are rewritten as they were.
	 */
	public void setCodeInDevice(int device_id, int type) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=?";
		String[] whereValue = { Integer.toString(device_id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			SwitchTimer item = Cur2Class(cur);
			// The status test repeats the skip above, so only the action comparison decides here.
			if ((item.getAction() == type) && (item.getStatus() < 2)) {
				item.setChanged(1);
			}
			update(item.getID(), item);
			cur.moveToNext();
		}
	}

	/**
	 * Deletes every row for the device whatever its status, unlike the loops that skip status
	 * above 1.
	 */
	public void DeleItemInDevice(int device_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=?";
		String[] whereValue = { Integer.toString(device_id) };
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Returns every row with status at most 1 in ascending id order.
	 */
	public List<SwitchTimer> getAll() {
		List<SwitchTimer> list = new ArrayList<SwitchTimer>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			list.add(Cur2Class(cur));
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * Returns the rows whose resernumb equals reser_id and whose status is at most 1, in ascending
	 * id order.
	 */
	public List<SwitchTimer> getAllInReser(int reser_id) {
		List<SwitchTimer> list = new ArrayList<SwitchTimer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_RESER_NUMB + "=?";
		String[] whereValue = { Integer.toString(reser_id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int status = cur.getInt(3);
			if (status > 1) {
				cur.moveToNext();
				continue;
			}
			list.add(Cur2Class(cur));
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * Deletes every row, including those with status above 1.
	 */
	public void ClearAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
}
