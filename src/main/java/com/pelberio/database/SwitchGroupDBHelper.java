/*
 * Keeps switch groups in a local SQLite table, where code finds a row by the pair of its id and
 * its groupnumb while the autoincrement num column is the real primary key. Rows pass between
 * SwitchGroup objects and the database through Class2ContentValues on the way in and Cur2Class on
 * the way out, and both depend on the column order set in onCreate. addnew finds the first free id
 * in a group through getValue before inserting, and the bulk methods read a group's rows, change
 * them in memory and write each one back through update.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.group.SwitchGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchGroupDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "SwitchGroup_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "SwitchGroup_pwd";

	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_DEVICE_COUNT = "devicecount";
	public static final String FIELD_DEVICEID = "deviceid";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_GROUPNUMB = "groupnumb";
	public static final String FIELD_TYPE = "type";
	//primary key
	public static final String FIELD_NUM = "num";
	

	public SwitchGroupDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the cursor indexes Cur2Class reads: id at 0 through type at 6,
		// with num last at 7 and never read back. Since id and groupnumb carry no unique
		// constraint, the same pair can appear in more than one row.
		String sql = "Create table " + TABLE_NAME + "("
				+ FIELD_ID + " integer,"
				+ FIELD_NAME + " text,"
				+ FIELD_DEVICE_COUNT + " integer,"
				+ FIELD_DEVICEID + " text,"
				+ FIELD_STATUS + " integer,"
				+ FIELD_GROUPNUMB + " integer,"
				+ FIELD_TYPE + " integer,"
				+ FIELD_NUM + " integer primary key autoincrement);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored group on any version change.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns an open cursor over all rows of all groups ordered by id; closing it is left to the
	 * caller.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, null, null, null, null,
				" id asc");
	}

	/**
	 * Copies every column except num, so SQLite assigns num on insert and update leaves it as it
	 * was; update does overwrite id and groupnumb with those of value.
	 */
	private ContentValues Class2ContentValues(SwitchGroup value) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.getID());
		cv.put(FIELD_NAME, value.getName());
		cv.put(FIELD_DEVICE_COUNT, value.getDeviceCount());
		cv.put(FIELD_DEVICEID, value.getDeviceID());
		cv.put(FIELD_STATUS, value.getStatus());
		cv.put(FIELD_GROUPNUMB, value.getGroupnumb());
		cv.put(FIELD_TYPE, value.getType());
		
		return cv;
	}

	/**
	 * Reads by position, so it only works on a cursor from a query with a null projection that is
	 * already on a row.
	 */
	private SwitchGroup Cur2Class(Cursor cur) {
		SwitchGroup item = new SwitchGroup();
		item.setID(cur.getInt(0));
		item.setName(cur.getString(1));
		item.setDeviceCount(cur.getInt(2));
		item.setDeviceID(cur.getString(3));
		item.setStatus(cur.getInt(4));
		item.setGroupnumb(cur.getInt(5));
		item.setType(cur.getInt(6));
		

		return item;
	}

	public long insert(SwitchGroup value) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = Class2ContentValues(value);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Probes ids upward from 0 until getValue finds no row in value's group, and inserts only if
	 * that free id is below 50. The probed id is returned either way, so a result of 50 or more
	 * means nothing was stored. Example: ids 0 and 1 in use give 2, which is set on value and
	 * inserted.
	 */
	public int addnew(SwitchGroup value) {
		int id = 0;
		while (getValue(value.getGroupnumb(), id) != null) {
			id++;
			// The skip applies only when a step lands on one of these values: with ids through 121
			// in use, the step to 122 is bumped to 123, so 122 is never probed.
			if (id == 126 || id == 122) {
				id++;
			}
		}
		if (id < 50) {
			value.setID(id);
			insert(value);
		}
		return id;
	}

	/**
	 * Removes every row whose id and groupnumb both match; with no match nothing is deleted.
	 */
	public void delete(int groupnumb,int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
		// Arguments follow the placeholder order in where, id first and then groupnumb, which is
		// the reverse of the parameter order.
		String[] whereValue = { Integer.toString(id), Integer.toString(groupnumb)};
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Every row matching the pair gets all of value's columns.
	 */
	public void update(int groupnumb,int id, SwitchGroup value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(id), Integer.toString(groupnumb)};
		ContentValues cv = Class2ContentValues(value);
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	public SwitchGroup getValue(int groupnumb,int id) {
		SwitchGroup item = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(id), Integer.toString(groupnumb) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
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
	 * Returns the group's rows whose status equals ienable in ascending id order, or an empty list
	 * when none match.
	 */
	public List<SwitchGroup> getAllEnable(int groupnumb,int ienable) {
		List<SwitchGroup> list = new ArrayList<SwitchGroup>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_STATUS + "=? AND " + FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(ienable), Integer.toString(groupnumb) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			SwitchGroup item = Cur2Class(cur);
			list.add(item);
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * Each row is rewritten by its own id and groupnumb, so rows sharing that pair all receive the
	 * values of whichever one is processed last.
	 */
	public void setAllEnable(int groupnumb,int ienable) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=?";
		String[] whereValue = {  Integer.toString(groupnumb) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			SwitchGroup item = Cur2Class(cur);
			
			// Every row of the group is written back with status ienable.
			item.setStatus(ienable);
			update(item.getGroupnumb(),item.getID(), item);
			cur.moveToNext();
		}
		cur.close();
	}

	/**
	 * Builds one map per row, with the numbers turned into strings by joining them to an empty
	 * string; name and deviceidon hold the stored strings, which may be null.
	 */
	public List<Map<String, Object>> getAllInGroup(int groupnumb) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(groupnumb) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			SwitchGroup item = Cur2Class(cur);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + item.getID());
			map.put("name", item.getName());
			map.put("devicecounton", "" + item.getDeviceCount());
			map.put("deviceidon", item.getDeviceID());
			map.put("status", "" + item.getStatus());
			map.put("type", "" + item.getType());
			list.add(map);
			cur.moveToNext();
		}
		return list;
	}
	
	/**
	 * Removes device number num from the comma-separated deviceid list of every row in the group
	 * and lowers devicecount by one where it was found; every row is written back whether it
	 * changed or not.
	 */
	public void DeleAllNumSwitichAllInGroup(int groupnumb,int num) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(groupnumb) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int devicecounton = cur.getInt(2);
			String deviceidon = cur.getString(3);
			if((deviceidon != null)&&(!deviceidon.equals("")))
			{
				// Wrapping in commas makes the match test whole entries: "3,5,7" becomes
				// ",3,5,7,", where num 5 matches ",5,", but num 1 would not match inside ",15,".
				deviceidon = "," + deviceidon + ",";
				if(deviceidon.indexOf("," + num + ",") != -1)
				{
					devicecounton -= 1;
					// Example: ",3,5,7," with num 5 becomes ",3,7," and the count drops by one.
					deviceidon = deviceidon.replace("," + num + ",", ",");
				}
				// A list whose only entry was removed is left as "," and stored as empty;
				// otherwise the wrapping commas are stripped again, so ",3,7," becomes "3,7".
				if(deviceidon.length()<=2)
				{
					deviceidon = "";
				}
				else
				{
					deviceidon = deviceidon.substring(1, deviceidon.length() - 1);
				}
			}
			
			// Cur2Class reads the row's stored values, so the count and list worked out above
			// replace them before the write.
			SwitchGroup item = Cur2Class(cur);

			item.setDeviceCount(devicecounton);
			item.setDeviceID(deviceidon);
			update(item.getGroupnumb(),item.getID(), item);
			cur.moveToNext();
			
		}
		
	}

	/**
	 * Returns the group's rows as objects in ascending id order, or an empty list.
	 */
	public List<SwitchGroup> getAll(int groupnumb) {
		List<SwitchGroup> list = new ArrayList<SwitchGroup>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(groupnumb) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			SwitchGroup item = Cur2Class(cur);
			list.add(item);
			cur.moveToNext();
		}
		return list;
	}

	/**
	 * Deletes every row in every group; under SQLite's AUTOINCREMENT rules later num values keep
	 * rising and do not restart.
	 */
	public void ClearAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
}
