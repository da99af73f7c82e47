/*
 * Logs device records in SQLite, one row per MyRecode: a time that sdf formats as epoch
 * milliseconds, a device id, name, type, level and an autoincrement id stored as the last column.
 * insert updates the existing row when the record's id is already present, and otherwise lets
 * SQLite assign a new id. Readers either rebuild a MyRecode or turn each row into a map of strings
 * for list display, with the time passed through sdf. Every reader uses column positions 0–5 in
 * creation order, so a new column in onCreate must go at the end or every getter must be
 * renumbered.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.Device.MyRecode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecodedbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "MyRecode_db";
    public static final String FIELD_TIME   = "time";
    public static final String FIELD_DEVICEID   = "deviceid";
    public static final String FIELD_DEVICENAME   = "devicename";
    public static final String FIELD_DEVICETYPE   = "devicetype";
    public static final String FIELD_LEVEL   = "level";
    public static final String FIELDid   = "id";
    private static final String TABLE_NAME  = "MyRecode_pwd";
    /**
     * The pattern contains a newline, so each formatted time shows the date and the clock time on
     * two lines.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd \nHH:mm:ss");
	
    public RecodedbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public void onCreate(SQLiteDatabase db) {
    	String sql = "Create table " + TABLE_NAME + "("
    	+ FIELD_TIME+" long,"+ FIELD_DEVICEID+" int,"+ FIELD_DEVICENAME + " text,"
        + FIELD_DEVICETYPE+" int,"+ FIELD_LEVEL+" int,"+FIELDid+" integer primary key autoincrement);";
        db.execSQL(sql);
    }
    /**
     * Drops and recreates the table, so raising DATABASE_VERSION wipes the whole log.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVision, int newVision) {
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        this.onCreate(db);
   }
    /*
     * 按id降序查询全部记录
     */
    public Cursor select() {
        // Because the id is AUTOINCREMENT, descending id order puts the most recently added row
        // first; the caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, null, null, null, null," "+FIELDid+" desc");
    }
 
    /*
     * 将记录添加到数据库中, id已存在时更新该记录
     */
    public long insert(MyRecode value)
    {
    	// Returns value.id after an update, or the row id from SQLiteDatabase.insert, which is -1
    	// on failure. A record whose id matches no row is stored under the next autoincrement id,
    	// not under value.id, so callers need the returned value to find it again.
    	long row;
    	SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv=new ContentValues();
		cv.put(FIELD_TIME,value.time);
		cv.put(FIELD_DEVICEID,value.deviceid); 
		cv.put(FIELD_DEVICENAME,value.devicename); 
		cv.put(FIELD_DEVICETYPE,value.devicetype); 
		cv.put(FIELD_LEVEL,value.level);
		if(getValue(value.id)!=null){
			update(value.id,value);
			row = value.id ;
		}
		else
			row = db.insert(TABLE_NAME,null ,cv);  	
    	return row;
    }
    /*
     * 根据id值来删除数据库中指定的数据
     */
    public void delete(int id)
    {
    	SQLiteDatabase db=this.getWritableDatabase();  
    	String where=FIELDid+"=?";  
    	String[] whereValue={Integer.toString(id)};
    	db.delete(TABLE_NAME, where, whereValue);
    }
    /*
     * 根据id值来更新数据库中的数据
     */
    public void update(int id, MyRecode value)
    {
        SQLiteDatabase db = this.getWritableDatabase(); 
        String where=FIELDid+"=?";  
        String[] whereValue={Integer.toString(id)}; 
        ContentValues cv = new ContentValues();  
        cv.put(FIELD_TIME,value.time); 
		cv.put(FIELD_DEVICEID,value.deviceid); 
		cv.put(FIELD_DEVICENAME,value.devicename); 
		cv.put(FIELD_DEVICETYPE,value.devicetype); 
		cv.put(FIELD_LEVEL,value.level);
        db.update(TABLE_NAME,cv, where, whereValue);
    }
    /*
     * 根据id值来查询数据库中数据
     */
    public MyRecode getValue(int id)
    {
    	// Returns null when no row matches; otherwise fills every MyRecode field from columns 0–5.
    	MyRecode item = null; 
    	SQLiteDatabase db=this.getReadableDatabase();  
    	String where=FIELDid+"=?"; 
    	String[] whereValue={Integer.toString(id)} ;
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELDid+" asc"); 
    	int count = cur.getCount(); 
    	if(count >= 1){ 
    		item = new MyRecode();
    		cur.moveToFirst();
    		item.time = cur.getLong(0) ;
    		item.deviceid = cur.getInt(1) ;
    		item.devicename = cur.getString(2) ;
    		item.devicetype = cur.getInt(3) ;
    		item.level = cur.getInt(4) ;
    		item.id= cur.getInt(5) ;
    	} 
    	cur.close();
    	return item;
    }
    /*
     * 根据id值来查询数据库中数据//returnmap
     */
    public Map<String, Object> getValueMap(int id)
    {
    	// Does the same lookup as getValue but returns display strings: "time" is formatted by sdf
    	// and the numbers are turned to text with ""+value. Returns null when the id is absent.
    	Map<String, Object> map =null;
    	SQLiteDatabase db=this.getReadableDatabase();  
    	String where=FIELDid+"=?"; 
    	String[] whereValue={Integer.toString(id)} ;
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELDid+" asc"); 
    	int count = cur.getCount(); 
    	if(count >= 1){ 
    		MyRecode item = new MyRecode();
    		cur.moveToFirst();
    		item.time = cur.getLong(0) ;
    		item.deviceid = cur.getInt(1) ;
    		item.devicename = cur.getString(2) ;
    		item.devicetype = cur.getInt(3) ;
    		item.level = cur.getInt(4) ;
    		item.id= cur.getInt(5) ;
    		map = new HashMap<String, Object>();
			map.put("time",sdf.format(item.time));
			map.put("deviceid",""+item.deviceid);
			map.put("devicename",item.devicename);
			map.put("devicetype",""+item.devicetype);
			map.put("level",""+item.level);
			map.put("id",""+item.id);
    	} 
    	return map;
    }
    /*
     * 按roomname判断map是否在列表mylist中存在
     */
    public boolean IsExistMapInList(Map<String, Object> mymap,List<Map<String, Object>> mylist){
    	boolean isextent = false;
    	for(int i=0;i<mylist.size();i++){
    		if((mylist.get(i).get("roomname").equals(mymap.get("roomname")))){
    			isextent = true;
    			break;
    		}
    	}
    	return isextent;
    }
    /*
     * 读取数据库中所有数据
     */
    public List<Map<String, Object>> getAll()
    {
    	// Rows come back in ascending id order, so the oldest is first; an empty table gives an
    	// empty list, not null.
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	SQLiteDatabase db=this.getReadableDatabase();  
    	Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELDid+" asc"); 
    	cur.moveToFirst();
    	int count = cur.getCount(); 
    	for(int i=0; i<count ; i++){ 
//        	查询出的数据依次为：time,deviceid,devicename,devicetype,level,id
    		MyRecode item = new MyRecode();
    		item.time = cur.getLong(0) ;
    		item.deviceid = cur.getInt(1) ;
    		item.devicename = cur.getString(2) ;
    		item.devicetype = cur.getInt(3) ;
    		item.level = cur.getInt(4) ;
    		item.id= cur.getInt(5) ;
    		Map<String, Object> map = new HashMap<String, Object>();
    		sdf.format(item.time);
			map.put("time",sdf.format(item.time));
			map.put("deviceid",""+item.deviceid);
			map.put("devicename",item.devicename);
			map.put("devicetype",""+item.devicetype);
			map.put("level",""+item.level);
			map.put("id",""+item.id);
			list.add(map);
			cur.moveToNext();
    	} 
    	return list;
    }
    /*
     * 读取数据库中时间段时间mintime-maxtime中数据
     */
    public List<Map<String, Object>> getAllBetween(Long mintime,Long maxtime)
    {
    	// Both bounds are inclusive and are compared against the stored time column. Unlike
    	// getAll, no match returns null rather than an empty list, so callers must check for null.
    	List<Map<String, Object>> list;
    	list = new ArrayList<Map<String, Object>>();
    	SQLiteDatabase db=this.getReadableDatabase();  
    	String where = FIELD_TIME+">=? AND "+FIELD_TIME+"<=?";
    	String[] whereValue={Long.toString(mintime),Long.toString(maxtime)};
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELDid+" asc"); 
    	int count = cur.getCount(); 
    	if(count < 1){
    		list = null;
    	} 
    	else{
    		cur.moveToFirst();
    		for(int i=0;i<count;i++){
//    			查询出的数据依次为：time,deviceid,devicename,devicetype,level,id
    			MyRecode item = new MyRecode();
    			item.time = cur.getLong(0) ;
        		item.deviceid = cur.getInt(1) ;
        		item.devicename = cur.getString(2) ;
        		item.devicetype = cur.getInt(3) ;
        		item.level = cur.getInt(4) ;
        		item.id= cur.getInt(5) ;
        		Map<String, Object> map = new HashMap<String, Object>();
    			map.put("time", sdf.format(item.time));
    			map.put("deviceid",""+item.deviceid);
    			map.put("devicename",item.devicename);
    			map.put("devicetype",""+item.devicetype);
    			map.put("level",""+item.level);
    			map.put("id",""+item.id);
    			list.add(map);
    			cur.moveToNext();
    		} 
    	}
    	return list;
    }
    /*
     * 清理数据库中所有数据
     */
    public void ClearAll()
    {
    	// Deletes every row; AUTOINCREMENT does not reset its counter, so later records get ids
    	// above the largest one ever used.
    	SQLiteDatabase db=this.getWritableDatabase();  
    	String[] whereValue = null;
    	db.delete(TABLE_NAME, null , whereValue);
    }
	
}
