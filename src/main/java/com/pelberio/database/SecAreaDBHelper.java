/*
 * Stores SecArea records in one SQLite table and converts between records and rows. Lookups,
 * deletes and updates find a record by the pair of its id and group number. The num column is an
 * autoincrement primary key that this code never writes or reads. Writers build their values
 * through Class2ContentValues. Readers query all columns and map them by position through
 * Cur2Class. The bulk methods walk a group's rows with a cursor and rewrite each row through
 * update, so an id must be unique within its group for each rewrite to touch only that row.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.group.SecArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecAreaDBHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "mySecArea_pwd";
    public static final String FIELD_ID = "id";
	 public static final String FIELD_NAME = "name";
	 public static final String FIELD_DEVICE_COUNT = "devicecount";
	 public static final String FIELD_DEVICE_ID = "deviceid";
	 public static final String FIELD_WIREDEVICE_COUNT = "wiredevicecount";
	 public static final String FIELD_WIREDEVICE_ID = "wiredeviceid";
	 public static final String FIELD_STATUS = "status";
	 public static final String FIELD_GROUPNUMB = "groupnumb";
	 public static final String FIELD_TYPE = "type";
	 public static final String FIELD_ISFOUND = "isfound";
	 public static final String FIELD_NUM = "num";
    private static final String DATABASE_NAME = "mySecArea_db";
    /**
     * Raising this number makes onUpgrade run, which drops the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1;


    public SecAreaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
			// This column order fixes the positions Cur2Class reads: id is 0, isfound is 9 and num
			// is 10. id is a plain integer column, so SQLite accepts repeated ids, and uniqueness
			// within a group comes only from addnew's probing.
			String  sql = "Create table " +
						TABLE_NAME + "(" +
						FIELD_ID + " integer," +
						FIELD_NAME + " text," +
						FIELD_DEVICE_COUNT + " integer," +
						FIELD_DEVICE_ID + " text," +
						FIELD_WIREDEVICE_COUNT + " integer," +
						FIELD_WIREDEVICE_ID + " text," +
						FIELD_STATUS + " integer," +
						FIELD_GROUPNUMB + " integer," +
						FIELD_TYPE + " integer," +
						FIELD_ISFOUND + " integer," +
						FIELD_NUM + " integer primary key autoincrement);";
			db.execSQL(sql);
    }

	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table is dropped and rebuilt empty, so all data is lost on upgrade.
			String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
	 }

	 public Cursor select() {
			SQLiteDatabase db = this.getReadableDatabase();
			// Returns an open cursor over every row, ordered by id, and the caller owns it.
			return db.query(TABLE_NAME, null, null, null, null, null, " id asc");
	 }

	 /**
	  * Copies every field except num. insert therefore gets a fresh num and update leaves num as
	  * it was. update also writes id and groupnumb from value, so passing different ones moves the
	  * row to another key.
	  */
	 private ContentValues Class2ContentValues(SecArea value){
			ContentValues cv = new ContentValues();
			cv.put(FIELD_ID,value.getID());
			cv.put(FIELD_NAME,value.getName());
			cv.put(FIELD_DEVICE_COUNT,value.getDevicecount());
			cv.put(FIELD_DEVICE_ID, value.getDeviceid());
			cv.put(FIELD_WIREDEVICE_COUNT,value.getWireDevicecount());
			cv.put(FIELD_WIREDEVICE_ID, value.getWireDeviceid());
			cv.put(FIELD_STATUS,value.getStatus());
			cv.put(FIELD_GROUPNUMB,value.getGroupnumb());
			cv.put(FIELD_TYPE,value.getType());
			cv.put(FIELD_ISFOUND,value.getIsfound());

			return cv;
	 }

	 /**
	  * Reads columns by position, so the query must return all columns in onCreate order.
	  */
	 private SecArea Cur2Class(Cursor cur){
			SecArea item = new SecArea();
			item.setID(cur.getInt(0));
			item.setName(cur.getString(1));
			item.setDevicecount(cur.getInt(2));
			item.setDeviceid(cur.getString(3));
			item.setWireDevicecount(cur.getInt(4));
			item.setWireDeviceid(cur.getString(5));
			item.setStatus(cur.getInt(6));
			item.setGroupnumb(cur.getInt(7));
			item.setType(cur.getInt(8));
			item.setIsfound(cur.getInt(9));
			return item;
	 }

	 /**
	  * The returned row id equals num, because num is the integer primary key. It is -1 if the
	  * insert fails.
	  */
	 public long insert(SecArea value) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = Class2ContentValues(value);
			return db.insert(TABLE_NAME, null, cv);
	 }

	 /**
	  * Probes ids upward from 0 with one getValue query each, until the group has no row with that
	  * id. For example, if ids 0, 1 and 2 exist, the result is 3. This variant has no upper bound
	  * on the id.
	  */
	 public int addnew(SecArea value) {
			int id = 0;

			// first free id in the group, skipping 0x7e and 0x7a
			while(getValue(value.getGroupnumb(),id) != null) {
				 id++;
				 // A reserved value is skipped only when the increment lands on it, and only by
				 // one step. If 0x79 is taken, id goes to 0x7a and then straight to 0x7b.
				 if((id == 0x7e)||(id == 0x7a)){
						id++;
				 }
			}
			value.setID(id);
			insert(value);

			return id;
	 }

	 public void delete(int groupnumb, int id) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB + "=?";
			// The order of these values must match the order of the placeholders: id first, then
			// groupnumb.
			String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};
			db.delete(TABLE_NAME, where, whereValue);
	 }

	 public void update(int groupnumb, int id, SecArea value) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};
			ContentValues cv = Class2ContentValues(value);
			db.update(TABLE_NAME, cv, where, whereValue);
	 }

		public SecArea getValue(int groupnumb, int id) {
			SecArea item = null;

			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};
			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");

			// If there are several rows with the same key, the row with the lowest id comes first
			// and is the one returned. If there are none, the result is null.
			cur.moveToFirst();
			int count = cur.getCount();
			if(count >= 1) {
				 item = Cur2Class(cur);
			}

			return item;
	 }

		/**
		 * Returns the group's rows whose status equals ienable, ordered by id.
		 */
		public List<SecArea> getAllEnable(int groupnumb, int ienable) {
			List<SecArea> list = new ArrayList<SecArea>();

			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_STATUS + "=? AND "+FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(ienable) ,Integer.toString(groupnumb)};
			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 SecArea item = Cur2Class(cur);

				 list.add(item);
				 cur.moveToNext();
			}
			return list;
	 }

		/**
		 * Sets status to ienable on every row of the group, whatever its current value.
		 */
		public void setAllEnable(int groupnumb, int ienable) {
			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(groupnumb)};
			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 SecArea item = Cur2Class(cur);

				 item.setStatus(ienable);

				 // Each row is written back in full through its own update call, keyed by its own
				 // id and group.
				 update(item.getGroupnumb(), item.getID(), item);

				 cur.moveToNext();
			}
	 }

	 /**
	  * Sets isfound on every row of the group in the same row-by-row way as setAllEnable.
	  */
	 public void setAllFound(int groupnumb, int isfound) {
			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(groupnumb)};
			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 SecArea item = Cur2Class(cur);

				 item.setIsfound(isfound);

				 update(item.getGroupnumb(), item.getID(), item);

				 cur.moveToNext();
			}

	 }

		/**
		 * Builds display maps keyed by the column names. Numeric fields become strings through
		 * concatenation with an empty string. name, deviceid and wiredeviceid keep their stored
		 * strings, which may be null. groupnumb and num are left out of the map.
		 */
		public List<Map<String, Object>> getAllInGroup(int groupnumb){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(groupnumb)};
			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 SecArea item = Cur2Class(cur);
				 Map<String, Object> map = new HashMap<String, Object>();

				 map.put("id", ""+item.getID());
				 map.put("name", item.getName());
				 map.put("devicecount", ""+item.getDevicecount());
				 map.put("deviceid", item.getDeviceid());
				 map.put("wiredevicecount", ""+item.getWireDevicecount());
				 map.put("wiredeviceid", item.getWireDeviceid());
				 map.put("status", ""+item.getStatus());
				 map.put("type", ""+item.getType());
				 map.put("isfound", ""+item.getIsfound());

				 list.add(map);

				 cur.moveToNext();
			}

			return list;
	 }

	 /**
	  * Same map shape as getAllInGroup, restricted to rows whose isfound equals found.
	  */
	 public List<Map<String, Object>> getAllInGroupFound(int groupnumb, int found){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_GROUPNUMB + "=? AND "+FIELD_ISFOUND + "=?";
			String[] whereValue = { Integer.toString(groupnumb),Integer.toString(found)};
			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 SecArea item = Cur2Class(cur);
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("id", ""+item.getID());
				 map.put("name", item.getName());
				 map.put("devicecount", ""+item.getDevicecount());
				 map.put("deviceid", item.getDeviceid());
				 map.put("wiredevicecount", ""+item.getWireDevicecount());
				 map.put("wiredeviceid", item.getWireDeviceid());
				 map.put("status", ""+item.getStatus());
				 map.put("type", ""+item.getType());
				 map.put("isfound", ""+item.getIsfound());

				 list.add(map);

				 cur.moveToNext();
			}

			return list;
	 }

	 /**
	  * Removes device number num from the comma-separated deviceid list of each row in the group.
	  * It lowers devicecount when num was present, saves each row and returns the rewritten
	  * records.
	  */
	 public List<SecArea> DeleAllNumSwitichAllInGroup(int groupnumb, int num) {
			List<SecArea> list = new ArrayList<SecArea>();

			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(groupnumb)};

			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 // The new count starts from the stored devicecount. It is not recomputed from the
				 // list.
				 int new_count = cur.getInt(2);

				 // remove num from the comma separated device id list
				 String deviceid = cur.getString(3);
				 if(deviceid != null && !deviceid.equals("")) {
						// Wrapping the list in commas lets the first and last entries match the
						// same ",num," pattern as middle ones. For example, "3,5,7" with num 5
						// becomes ",3,5,7,", then ",3,7,", then "3,7", and the count drops by one.
						deviceid = ","+deviceid+",";
						if(deviceid.indexOf(","+num+",") != -1) {
							 new_count--;
							 deviceid = deviceid.replace(","+num+",",",");
						}
						// A list that held only num, such as "5", ends up as ",", so it is stored
						// as an empty string.
						if(deviceid.length() <= 2) {
							 deviceid = "";
						} else {
							 deviceid = deviceid.substring(1, deviceid.length() - 1);
						}
						SecArea item = Cur2Class(cur);

						item.setDevicecount(new_count);
						item.setDeviceid(deviceid);

						update(item.getGroupnumb(), item.getID(), item);
						// Every row with a non-empty list is rewritten and returned, even when num
						// was not in it. Rows with an empty or null list are neither changed nor
						// returned.
						list.add(item);
				 }

				 cur.moveToNext();
			}

			return list;
	 }


	 /**
	  * Returns every record in the group as SecArea objects, ordered by id.
	  */
	 public List<SecArea> getAll(int groupnumb) {
			List<SecArea> list = new ArrayList<SecArea>();

			SQLiteDatabase db = this.getReadableDatabase();
			String where = FIELD_GROUPNUMB + "=?";
			String[] whereValue = { Integer.toString(groupnumb)};

			Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
			cur.moveToFirst();

			int count = cur.getCount();
			for (int i = 0; i < count; ++i) {
				 SecArea item = Cur2Class(cur);

				 list.add(item);

				 cur.moveToNext();
			}

			return list;
	 }

	 /**
	  * Deletes every row in every group but keeps the table.
	  */
	 public void ClearAll() {

			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
	 }



}
