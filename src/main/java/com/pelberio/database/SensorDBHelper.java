/*
 * Stores sensor device records in one SQLite table and converts each row to and from a
 * SensorDevice object, or to a string-keyed map for list display. Rows are addressed by the pair
 * of the _id column and the group number, and insert looks that pair up through getValue so that
 * it updates an existing row instead of adding a second one. Every reader turns a row into an
 * object through Cur2Class, which reads columns by position, so the column order written in
 * onCreate is a contract for all queries. The bulk setters read the matching rows first and then
 * write each one back through update, one statement per row.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.pelberio.Device.SensorDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
	 * table, so every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private Context ctx;
	private Handler mHandler;
	private static final String TABLE_NAME = "mySensor_pwd";
	private static final String DATABASE_NAME = "mySensor_db";
 
	/**
	 * _id is declared as a plain int column, not as a key, so the schema does not stop duplicate
	 * ids; lookups, updates and deletes pair it with groupnumb instead.
	 */
	public static final String FIELD_ID = "_id";
	public static final String FIELD_NAME = "name";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STATUS   = "status";
    public static final String FIELD_TIMED   = "Timed";
    public static final String FIELD_ISFOUND   = "isfound";
    public static final String FIELD_CODE   = "code";
    public static final String FIELD_LEVEL   = "level";
    public static final String FIELD_GROUPNUMB = "groupnumb";
    public static final String FIELD_ROOMNAME   = "roomname";
    public static final String FIELD_ROOMNUMB   = "roomnumb";
    public static final String FIELD_ROOMICON   = "roomicon";
    public static final String FIELD_RINGMUSIC   = "ringmusic";
    public static final String FIELD_MUSICID   = "musicid";
    /**
     * num is the only primary key, declared last as integer autoincrement, so it sits at cursor
     * index 14; it is never written by Class2ContentValues nor read by Cur2Class.
     */
    public static final String FIELD_NUM   = "num";

	/**
	 * No database is opened here; SQLiteOpenHelper creates or opens the file on the first
	 * getReadableDatabase or getWritableDatabase call, and that is when onCreate runs.
	 */
	public SensorDBHelper(Context context,Handler mHandler)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = context;
		this.mHandler = mHandler;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the indexes Cur2Class reads, _id at 0 through musicid at 13;
		// for example roomname is index 9, so adding a column anywhere but after musicid would
		// shift every later read.
		String sql ="Create table "+TABLE_NAME+"("+FIELD_ID+" int"+","+
				FIELD_NAME + " text"+","+FIELD_TYPE + " int"+","+FIELD_STATUS+" int"+","+FIELD_TIMED+" int"+","
                            +FIELD_ISFOUND+" int"+","+FIELD_CODE+" int"+","+FIELD_LEVEL+" int"+","
                            +FIELD_GROUPNUMB+" int"+","+FIELD_ROOMNAME+" text"+","+FIELD_ROOMNUMB+" int"+","+FIELD_ROOMICON
                            +" int"+","+FIELD_RINGMUSIC+" text"+","+FIELD_MUSICID+" text"+","
                            +FIELD_NUM+" integer primary key autoincrement);";
		
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade path does not migrate data: it drops the table and rebuilds the version-1
		// schema through onCreate.
		String sql =" DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	/**
	 * Returns an open cursor over every row, newest _id first; the caller owns it and must close
	 * it.
	 */
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, null, null, null, null, " _id desc");
	}

    /**
     * Fills 14 columns, leaving num out, so an insert lets SQLite assign the next num and an
     * update leaves the existing num as it is.
     */
    private ContentValues Class2ContentValues(SensorDevice value){
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID,value.getID());
        cv.put(FIELD_NAME,value.getName());
        cv.put(FIELD_TYPE,value.getType());
        cv.put(FIELD_STATUS,value.getStatus());
        cv.put(FIELD_TIMED,value.getTimed());
        cv.put(FIELD_ISFOUND,value.getIsfound());
        cv.put(FIELD_CODE,value.getCode());
        cv.put(FIELD_LEVEL,value.getLevel());
        cv.put(FIELD_GROUPNUMB,value.getGroupnumb());
        cv.put(FIELD_ROOMNAME,value.getRoomname());
        cv.put(FIELD_ROOMNUMB,value.getRoomnumb());
        cv.put(FIELD_ROOMICON,value.getRoomicon());
        cv.put(FIELD_RINGMUSIC,value.getRingmusic());
        cv.put(FIELD_MUSICID,value.getMusicid());
        return cv;
    }
    /**
     * The cursor must already sit on a row, and it must come from a query with a null column list
     * so that the columns arrive in table order; index 14 (num) is skipped.
     */
    private SensorDevice Cur2Class(Cursor cur){
        SensorDevice item = new SensorDevice();
        item.setID(cur.getInt(0));
        item.setName(cur.getString(1));
        item.setType(cur.getInt(2));
        item.setStatus(cur.getInt(3));
        item.setTimed(cur.getInt(4));
        item.setIsfound(cur.getInt(5));
        item.setCode(cur.getInt(6));
        item.setLevel(cur.getInt(7));
        item.setGroupnumb(cur.getInt(8));
        item.setRoomname(cur.getString(9));
        item.setRoomnumb(cur.getInt(10));
        item.setRoomicon(cur.getInt(11));
        item.setRingmusic(cur.getString(12));
        item.setMusicid(cur.getString(13));
        return item;
    }

	/**
	 * Works as an upsert keyed on (ID, groupnumb): if that pair exists, the row is overwritten and
	 * the device's ID is returned; otherwise db.insert returns the new rowid, which equals num
	 * because num is an integer primary key, or -1 if the insert fails. For example, with device 5
	 * in group 2 already stored, the result is 5, not the row's num.
	 */
	public long insert(SensorDevice value){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = Class2ContentValues(value);
        long row=0;
		if(getValue(value.getGroupnumb(),value.getID())!=null)
		{
		    update(value.getGroupnumb(), value.getID(), value);
            row = value.getID();
		}else {
            row = db.insert(TABLE_NAME, null, cv);
        }
		return row;
    }
	/**
	 * Removes every row matching both id and group, so a device with the same id in another group
	 * stays; the argument array lists id first to match the order of the placeholders.
	 */
	public void delete(int groupnumb,int id){
		SQLiteDatabase db = this.getWritableDatabase();
        String where=FIELD_ID+"=? AND "+FIELD_GROUPNUMB+"=?";
        String[] whereValue={Integer.toString(id),Integer.toString(groupnumb)};
		db.delete(TABLE_NAME, where, whereValue);
	}
    /**
     * Overwrites all 14 mapped columns, including _id and groupnumb taken from value, so if value
     * carries a different ID or group than the arguments, the matched row ends up under the new
     * key.
     */
    public void update(int groupnumb,int id,SensorDevice value){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID+"=? AND "+FIELD_GROUPNUMB+"=?";
        String[] whereValue ={Integer.toString(id),Integer.toString(groupnumb)};
        ContentValues cv = Class2ContentValues(value);
        db.update(TABLE_NAME, cv, where, whereValue);
    }
    /**
     * Returns null when no row matches; when several rows share the pair, only the one with the
     * lowest _id in ascending order is used.
     */
    public SensorDevice getValue(int groupnumb,int id){
        SensorDevice item=null;
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_ID+"=? AND "+FIELD_GROUPNUMB+"=?";
        String[] whereValue={Integer.toString(id),Integer.toString(groupnumb)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " _id asc");
        int count=cur.getCount();
        if(count>=1){
            cur.moveToFirst();//移动到首位
            item =Cur2Class(cur);
        }
        cur.close();
        return item;
    }

    /**
     * Does the same lookup as getValue but returns a display map: most values become Strings
     * through ""+ concatenation, so a null roomname becomes the text "null", while status, timed,
     * isfound and groupnumb stay as boxed Integers; "info" repeats the id and "img" carries the
     * type.
     */
    public Map<String, Object> getValueMap(int groupnumb,int id){
        Map<String, Object> map=null;
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_ID+"=? AND "+FIELD_GROUPNUMB+"=?";
        String[] whereValue={Integer.toString(id),Integer.toString(groupnumb)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " _id asc");
        int count=cur.getCount();
        if(count>=1){
            cur.moveToFirst();//移动到首位
            SensorDevice item =Cur2Class(cur);
            map = new HashMap<String, Object>();
            map.put("id", ""+item.getID());
            map.put("title", item.getName());
            map.put("info", ""+item.getID());
            map.put("img", ""+item.getType());
            map.put("status",item.getStatus());
            map.put("timed",item.getTimed());
            map.put("isfound",item.getIsfound());
            map.put("code",""+item.getCode());
            map.put("level",""+item.getLevel());
            map.put("groupnumb",item.getGroupnumb());
            map.put("roomname",""+item.getRoomname());
            map.put("roomnumb",""+item.getRoomnumb());
            map.put("roomicon",""+item.getRoomicon());
            map.put("ringmusic",""+item.getRingmusic());
            map.put("musicid",""+item.getMusicid());
        }
        cur.close();
        return map;
    }
    /**
     * Matches on code alone, across all groups, and returns the row with the lowest _id, or null
     * when the code is absent.
     */
    public SensorDevice getValueByCode(int code){
        SensorDevice item=null;
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_CODE+"=?";
        String[] whereValue={Integer.toString(code)};
        Cursor cur = db. query(TABLE_NAME, null, where, whereValue, null, null, " _id asc");
        int count=cur.getCount();
        if(count>=1){
            cur.moveToFirst();//移动到首位
            item =Cur2Class(cur);
        }
        cur.close();
        return item;
    }
    /**
     * Rewrites the isfound flag of every row. The read goes through the readable handle and each
     * write goes through update, which takes its own writable handle; on an empty table count is 0
     * and the loop body never runs.
     */
    public void setAllFound(int isfound){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query(TABLE_NAME, null,null,null,null,null, " _id desc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        // The loop is bounded by the row count taken up front rather than by the result of
        // moveToNext, so it visits each row of the cursor exactly once.
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            item.setIsfound(isfound);
            update(item.getGroupnumb(),item.getID(),item);
            cur.moveToNext();
        }
        cur.close();

    }
    /**
     * Same read-then-rewrite pattern as setAllFound, but it sets the status column on every row.
     */
    public void setAllOn(int isOn){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query(TABLE_NAME, null,null,null,null,null, " _id desc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            item.setStatus(isOn);
            update(item.getGroupnumb(), item.getID(), item);
            cur.moveToNext();
        }
        cur.close();

    }

    /**
     * Lists the rows of one group that have the given isfound value, in ascending _id order, each
     * in the same map shape as getValueMap; if nothing matches, the list is empty, not null.
     */
    public List<Map<String, Object>> getAllFound(int groupnumb,int isfound){
        List<Map<String, Object>>list=new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_ISFOUND+"=? AND "+FIELD_GROUPNUMB+"=?";
        // Argument order follows the placeholders: isfound first, then groupnumb.
        String[] whereValue={Integer.toString(isfound),Integer.toString(groupnumb)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ""+item.getID());
            map.put("title", item.getName());
            map.put("info", ""+item.getID());
            map.put("img", ""+item.getType());
            map.put("status",item.getStatus());
            map.put("timed",item.getTimed());
            map.put("isfound",item.getIsfound());
            map.put("code",""+item.getCode());
            map.put("level",""+item.getLevel());
            map.put("groupnumb",item.getGroupnumb());
            map.put("roomname",""+item.getRoomname());
            map.put("roomnumb",""+item.getRoomnumb());
            map.put("roomicon",""+item.getRoomicon());
            map.put("ringmusic",""+item.getRingmusic());
            map.put("musicid",""+item.getMusicid());
            list.add(map);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }
    /**
     * Lists every row in one group as display maps, in ascending _id order.
     */
    public List<Map<String, Object>> getAllInGroup(int groupnumb){
        List<Map<String, Object>>list=new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_GROUPNUMB+"=?";
        String[] whereValue={Integer.toString(groupnumb)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ""+item.getID());
            map.put("title", item.getName());
            map.put("info", ""+item.getID());
            map.put("img", ""+item.getType());
            map.put("status",item.getStatus());
            map.put("timed",item.getTimed());
            map.put("isfound",item.getIsfound());
            map.put("code",""+item.getCode());
            map.put("level",""+item.getLevel());
            map.put("groupnumb",item.getGroupnumb());
            map.put("roomname",""+item.getRoomname());
            map.put("roomnumb",""+item.getRoomnumb());
            map.put("roomicon",""+item.getRoomicon());
            map.put("ringmusic",""+item.getRingmusic());
            map.put("musicid",""+item.getMusicid());
            list.add(map);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }
    /**
     * Filters on group and room number together; rows with the same room number in another group
     * are left out.
     */
    public List<Map<String, Object>> getAllInRoom(int groupnumb,int room){
        List<Map<String, Object>>list=new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_GROUPNUMB+"=? AND "+FIELD_ROOMNUMB+"=?";
        String[] whereValue={Integer.toString(groupnumb),Integer.toString(room)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ""+item.getID());
            map.put("title", item.getName());
            map.put("info", ""+item.getID());
            map.put("img", ""+item.getType());
            map.put("status",item.getStatus());
            map.put("timed",item.getTimed());
            map.put("isfound",item.getIsfound());
            map.put("code",""+item.getCode());
            map.put("level",""+item.getLevel());
            map.put("groupnumb",item.getGroupnumb());
            map.put("roomname",""+item.getRoomname());
            map.put("roomnumb",""+item.getRoomnumb());
            map.put("roomicon",""+item.getRoomicon());
            map.put("ringmusic",""+item.getRingmusic());
            map.put("musicid",""+item.getMusicid());
            list.add(map);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }
    /**
     * Uses the same group-and-room filter as getAllInRoom but returns SensorDevice objects instead
     * of maps.
     */
    public List<SensorDevice> getAllDevInRoom(int groupnumb,int room){
        List<SensorDevice>list=new ArrayList<SensorDevice>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_GROUPNUMB+"=? AND "+FIELD_ROOMNUMB+"=?";
        String[] whereValue={Integer.toString(groupnumb),Integer.toString(room)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            list.add(item);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }

    /**
     * Renames and re-icons every device in one room of a group and leaves their other columns as
     * they were; roomnumb is not changed, so the rows still match this filter afterwards.
     */
    public void SetInfoAllDevInRoom(int groupnumb,int roomnumb,String roomname,int roomicon){
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_GROUPNUMB+"=? AND "+FIELD_ROOMNUMB+"=?";
        String[] whereValue={Integer.toString(groupnumb),Integer.toString(roomnumb)};
        Cursor cur = db.query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            item.setRoomname(roomname);
            item.setRoomicon(roomicon);
            update(item.getGroupnumb(),item.getID(),item);
            cur.moveToNext();
        }
        cur.close();
    }

    /**
     * Builds one map per distinct room name in the group, in first-seen ascending _id order, and
     * each map holds the fields of the first device seen with that name. For example, rows _id 1
     * "Kitchen", 2 "Hall", 3 "Kitchen" give two maps, taken from ids 1 and 2.
     */
    public List<Map<String, Object>> getAllRoomsInGroup(int groupnumb){
        List<Map<String, Object>>list=new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_GROUPNUMB+"=?";
        String[] whereValue={Integer.toString(groupnumb)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);

            map = new HashMap<String, Object>();
            map.put("id", ""+item.getID());
            map.put("title", item.getName());
            map.put("info", ""+item.getID());
            map.put("img", ""+item.getType());
            map.put("status",item.getStatus());
            map.put("timed",item.getTimed());
            map.put("isfound",item.getIsfound());
            map.put("code",""+item.getCode());
            map.put("level",""+item.getLevel());
            map.put("groupnumb",item.getGroupnumb());
            map.put("roomname",""+item.getRoomname());
            map.put("roomnumb",""+item.getRoomnumb());
            map.put("roomicon",""+item.getRoomicon());
            map.put("ringmusic",""+item.getRingmusic());
            map.put("musicid",""+item.getMusicid());
            // one entry per room name
            if(!IsExistMapInList(map,list))
                list.add(map);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }
    /**
     * Scans the list linearly and stops at the first map whose "roomname" equals the candidate's;
     * an empty list gives false. Because it is called once per row, grouping n rows costs up to n²
     * comparisons.
     */
    public boolean IsExistMapInList(Map<String, Object> mymap,List<Map<String, Object>> mylist)
    {
        boolean ret=false;
        for(int i=0;i<mylist.size();i++)
        {
            // The values compared are the Strings built with ""+ concatenation, so rows with a
            // null room name are grouped together under the text "null".
            if(mylist.get(i).get("roomname").equals(mymap.get("roomname")))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }
    /**
     * Counts rows with the given isfound value across all groups; only the cursor's count is used,
     * no row data is read.
     */
    public int getAllFoundCount(int isfound){
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_ISFOUND+"=?";
        String[] whereValue={Integer.toString(isfound)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        cur.close();
        return count;
    }
	/**
	 * Returns every row as a display map in ascending _id order, in the same shape as getValueMap.
	 */
	public List<Map<String, Object>> getAll(){
		List<Map<String, Object>>list=new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db. query(TABLE_NAME, null, null, null, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
        	SensorDevice item =Cur2Class(cur);
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("id", ""+item.getID());
            map.put("title", item.getName());
            map.put("info", ""+item.getID());
            map.put("img", ""+item.getType());
            map.put("status",item.getStatus());
            map.put("timed",item.getTimed());
            map.put("isfound",item.getIsfound());
            map.put("code",""+item.getCode());
            map.put("level",""+item.getLevel());
            map.put("groupnumb",item.getGroupnumb());
            map.put("roomname",""+item.getRoomname());
            map.put("roomnumb",""+item.getRoomnumb());
            map.put("roomicon",""+item.getRoomicon());
            map.put("ringmusic",""+item.getRingmusic());
            map.put("musicid",""+item.getMusicid());
            list.add(map);
            cur.moveToNext();
        }
		cur.close();
		return list;
	}
    /**
     * Returns every row as a SensorDevice object in ascending _id order; an empty table gives an
     * empty list.
     */
    public List<SensorDevice> getAllClass(){
        List<SensorDevice>list=new ArrayList<SensorDevice>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db. query(TABLE_NAME, null, null, null, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            list.add(item);
            cur.moveToNext();
        }
        cur.close();
        return list;
    }
    /**
     * Filters on group and isfound together; the arguments follow the placeholder order, groupnumb
     * first.
     */
    public List<SensorDevice> getAllClass(int groupnumb,int isfound){
        List<SensorDevice>list=new ArrayList<SensorDevice>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where=FIELD_GROUPNUMB+"=? AND "+FIELD_ISFOUND+"=?";
        String[] whereValue={Integer.toString(groupnumb),Integer.toString(isfound)};
        Cursor cur = db. query(TABLE_NAME, null,
                where, whereValue, null, null, " _id asc");
        cur.moveToFirst();//移动到首位
        int count=cur.getCount();
        for(int i=0;i<count;i++){
            SensorDevice item =Cur2Class(cur);
            list.add(item);
            cur.moveToNext();
        }
        return list;
    }

    /**
     * A null where clause deletes every row but keeps the table; with AUTOINCREMENT, SQLite keeps
     * the last num it handed out, so new rows do not start again from 1.
     */
    public void ClearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,null,null);
    }
}
